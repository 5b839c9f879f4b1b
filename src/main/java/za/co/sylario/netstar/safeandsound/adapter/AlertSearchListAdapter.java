/*
 * Lists a vehicle's alerts: each row shows the message with the category name and address
 * appended, a friendly timestamp and a type icon. Tapping a row or its icon asks the main view to
 * draw that alert on the map for the active vehicle. When row clicks are disabled, the adapter
 * reports exactly one row holding a placeholder alert whose message is the no-results string.
 * refresh keeps a reference to the caller's new list and redraws.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.utility.AlertUtility;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * A custom ListAdapter used by the ListView in 'Safety Alert Center' and
 * 'Driver Management' Views, and displays a user's selectable Vehicle's
 * retrieved alerts.
 */
@SuppressWarnings("deprecation")
public class AlertSearchListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    public static final String TAG = "AlertSearchFragment";
    /**
     * Holds a row's three child views, found once at inflation and stored as the row's tag, so a
     * recycled row skips findViewById.
     */
    public static class AlertSearchItemViewHolder {
        TextView txtDescription;
        TextView txtDate;
        ImageButton alertTypeButton;
    }
    private final Activity mActivity;
    private final IMainView mMainActivity;
    /**
     * False switches the adapter into single-message mode: one row, a placeholder alert, and taps
     * that draw nothing.
     */
    private final boolean mAllowRowClick;
    private ArrayList<VehicleAlert> mCurrentAlertList;

    public AlertSearchListAdapter(Activity activity, IMainView mainActivity,
                                  ArrayList<VehicleAlert> currentAlertList, boolean allowRowClick) {
        mActivity = activity;
        mMainActivity = mainActivity;
        mCurrentAlertList = currentAlertList;
        mAllowRowClick = allowRowClick;
    }

    public int getCount() {
        // IF clicking on an alert is disabled i.e. mAllowRowClick = false, return a single message
        if (!mAllowRowClick)
            return 1;
        else return mCurrentAlertList.size();
    }

    public Object getItem(int position) {
        // IF clicking on an alert is disabled i.e. mAllowRowClick = false, return a single message
        if (!mAllowRowClick) {
            // A new placeholder is built on every call, so repeated calls never return the same
            // object.
            VehicleAlert placeHolderAlert = new VehicleAlert();
            placeHolderAlert.setMessage(mActivity
                    .getString(R.string.no_alert_search_results));
            return placeHolderAlert;
        } else
            return mCurrentAlertList.get(position);
    }

    /**
     * Falls back to the position when the list is null or empty, the entry is null or it has no
     * id. Otherwise the id goes through Math.round, so an id of 42 gives 42. In single-message
     * mode with an empty list, the lone row gets id 0.
     */
    public long getItemId(int position) {
        if (mCurrentAlertList == null || mCurrentAlertList.size() <= 0)
            return position;

        if (mCurrentAlertList.get(position) == null)
            return position;

        if (mCurrentAlertList.get(position).getId() == null)
            return position;

        return Math.round(mCurrentAlertList.get(position).getId());
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final AlertSearchItemViewHolder holder;

        if(view == null){
            view = mActivity.getLayoutInflater().inflate(R.layout.alert_search_list_item, null, true);

            holder= new AlertSearchItemViewHolder();
            holder.txtDescription = view.findViewById(R.id.DescriptionTextView);
            holder.txtDate = view.findViewById(R.id.DateTextView);
            holder.alertTypeButton = view.findViewById(R.id.AlertTypeButton);

            view.setTag(holder);

        } else{
            holder = (AlertSearchItemViewHolder) view.getTag();
        }

        // IF an alert was not retrieved during the search, display the message that was returned
        if (getItem(position) != null && !TextUtils.isEmpty(((VehicleAlert) getItem(position)).getMessage())
                && (!mAllowRowClick || (!TextUtils.isEmpty(((VehicleAlert) getItem(position)).getName()) && ((VehicleAlert) getItem(position)).getName().equals("HIDDEN")))) {
            // This message-only branch runs when the item has a message and either clicks are
            // disabled or its name is exactly "HIDDEN". The date and icon are cleared so a
            // recycled row shows nothing from its previous alert.
            holder.txtDescription.setText(((VehicleAlert) getItem(position))
                    .getMessage());
            holder.txtDate.setText("");
            holder.alertTypeButton.setImageDrawable(null);

            // The listener draws only when row clicks are allowed, so in placeholder mode a tap
            // does nothing, while a "HIDDEN" alert still draws the alert at this position.
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mAllowRowClick)
                        mMainActivity.DrawSelectedAlert(mMainActivity.GetActiveVehicle(), mCurrentAlertList.get(position));
                }
            });

        } else if (mCurrentAlertList.get(position) != null) {

            holder.alertTypeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Show the chosen alert on the map
                    mMainActivity.DrawSelectedAlert(mMainActivity.GetActiveVehicle(),
                            mCurrentAlertList.get(position));
                }
            });

            // Append the category name to the alert description's text
            String alertDescription = mCurrentAlertList.get(position)
                    .getMessage();
            // Builds multi-line text: a message "Speeding" with name "Zone A" and address "Main
            // Rd" gives "Speeding\nZone A\nMain Rd". An empty name or address adds no line.
            if(!TextUtils.isEmpty(mCurrentAlertList.get(position).getName()))
                alertDescription += "\n" + mCurrentAlertList.get(position).getName();

            // Append the location description's text to the text for
            // listview display
            if (mCurrentAlertList.get(position).getLocation() != null && !TextUtils.isEmpty(mCurrentAlertList.get(position).getLocation().getGeoAddress()))
                alertDescription += "\n"
                        + mCurrentAlertList.get(position).getLocation().getGeoAddress();

            holder.txtDescription.setText(alertDescription);

            // Any exception from an unparsable date is caught and shown as a
            // toast, so the row still renders.
            holder.txtDate.setText("");
            try {
                // A missing location or an empty date string leaves the field blank. Otherwise
                // DateTimeUtility.getDate parses the string and GetFriendlyDateTimeString formats
                // the result.
                String dateTime = mCurrentAlertList.get(position).getLocation() != null
                        ? mCurrentAlertList.get(position).getLocation().getDateTime() : null;

                if (!TextUtils.isEmpty(dateTime)) {
                    holder.txtDate.setText(DateTimeUtility.GetFriendlyDateTimeString(DateTimeUtility
                            .getDate(dateTime)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Only alerts with a category get an icon and a row click. Without one, the icon and
            // the row listener are both cleared so a recycled row keeps neither, though the icon
            // button's listener set above stays.
            if(mCurrentAlertList.get(position).getCategory() != null) {
                int alertTypeIcon = AlertUtility.getAlertTypeIcon(mCurrentAlertList.get(position));
                holder.alertTypeButton.setImageResource(alertTypeIcon);

                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        try {
                            mMainActivity.DrawSelectedAlert(mMainActivity.GetActiveVehicle(),
                                    mCurrentAlertList.get(position));
                        } catch (Exception e) {
                            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                holder.alertTypeButton.setImageDrawable(null);
                view.setOnClickListener(null);
            }

        }

        return view;
    }

    /**
     * Update the ListView's Adapter with a new Vehicle Alert list.
     *
     * @param newAlerts
     */
    public void refresh(ArrayList<VehicleAlert> newAlerts) {

        // Copy the new items into the existing list
        mCurrentAlertList = newAlerts;

        // Notify ListView Adapter
        notifyDataSetChanged();
    }
}
