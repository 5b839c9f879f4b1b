/*
 * Fills a ListView with vehicle trips, or with a single message row when the adapter is built to
 * disallow row clicks. In that mode getCount reports one row, and getItem makes a trip whose end
 * address is the no-results string, which getView then shows alone. Otherwise getView shows each
 * trip's alert count, start address and friendly start date. The trip-type button toggles business
 * and private and reports the change through the main view, the info button opens a detail dialog,
 * and a tap draws the trip when its business flag is known. refresh swaps the list but keeps the
 * click mode.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.component.TripDetailDialog;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleTrip;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class TripSearchListAdapter extends BaseAdapter {

    public static final String TAG = "TripSearchListAdapter";

    private final Activity mActivity;
    private final IMainView mMainActivity;

    private ArrayList<VehicleTrip> mCurrentTripList;
    /**
     * False puts the adapter in message mode: one synthetic row and no trip handlers.
     */
    private boolean mAllowRowClick;

    public TripSearchListAdapter(Activity activity, IMainView mainActivity, ArrayList<VehicleTrip> currentTripList, boolean allowRowClick) {

        this.mActivity = activity;
        this.mMainActivity = mainActivity;
        this.mCurrentTripList = currentTripList;
        this.mAllowRowClick = allowRowClick;
    }

    @Override
    public int getCount() {
        if (!mAllowRowClick) { return 1; }
        return mCurrentTripList.size();
    }

    @Override
    public Object getItem(int position) {
        // Builds a new placeholder trip on each call; its only content is the no-results text,
        // stored as the end address.
        if (!mAllowRowClick) {

            VehicleTrip vehicleTrip = new VehicleTrip();

            VehicleLocation tripEnd = new VehicleLocation();
            tripEnd.setGeoAddress(mActivity.getString(R.string.no_trip_search_results));

            vehicleTrip.setTripEnd(tripEnd);

            return vehicleTrip;
        }
        return mCurrentTripList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Falls back to the position when the list is empty or the entry or its id is missing;
        // otherwise the id is rounded to a whole number. In message mode with an empty list this
        // yields 0 for the single row.
        if (mCurrentTripList != null && mCurrentTripList.size() > 0 && mCurrentTripList.get(position) != null && mCurrentTripList.get(position).getId() != null) {
            return Math.round(mCurrentTripList.get(position).getId());
        }
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // get layout

        TripSearchItemViewHolder tripSearchItemViewHolder;

        if (convertView == null) {

            convertView = mActivity.getLayoutInflater().inflate(R.layout.triplist_item, null, true);
            tripSearchItemViewHolder = new TripSearchItemViewHolder();

            tripSearchItemViewHolder.txtAlerts = convertView.findViewById(R.id.AlertsTextView);
            tripSearchItemViewHolder.txtStartPoint = convertView.findViewById(R.id.DestinationTextView);
            tripSearchItemViewHolder.txtStartDate = convertView.findViewById(R.id.DateTextView);
            tripSearchItemViewHolder.tripTypeButton = convertView.findViewById(R.id.TripTypeButton);
            tripSearchItemViewHolder.tripInfoButton = convertView.findViewById(R.id.TripInfoButton);

            convertView.setTag(tripSearchItemViewHolder);
        } else {
            tripSearchItemViewHolder = (TripSearchItemViewHolder)convertView.getTag();
            // A recycled row may carry the previous trip's click listener; clearing it keeps a row
            // without a business flag from opening another trip.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }

        // check if logbook menu is enabled
        if (!mMainActivity.checkMenu("SHOW_TAX_LOGBOOK")) {
            // The info button can still be made visible again further down when the trip has a
            // business flag.
            tripSearchItemViewHolder.tripTypeButton.setVisibility(View.GONE);
            tripSearchItemViewHolder.tripInfoButton.setVisibility(View.GONE);
        }

        // Message row case: the item has a non-empty end address and either the adapter is in
        // message mode or the trip id is -1. For example, with row clicks disallowed getItem
        // returns the placeholder, so this branch shows the no-results text and blanks the other
        // fields.
        if ((getItem(position) != null && ((VehicleTrip)getItem(position)).getTripEnd() != null && !TextUtils.isEmpty(((VehicleTrip)getItem(position)).getTripEnd().getGeoAddress())) && (!mAllowRowClick || ((VehicleTrip)getItem(position)).getId() == -1)) {

            tripSearchItemViewHolder.txtStartPoint.setText(((VehicleTrip)getItem(position)).getTripEnd().getGeoAddress());
            tripSearchItemViewHolder.txtAlerts.setText("");
            tripSearchItemViewHolder.txtStartDate.setText("");
            // Clearing the icon and listener stops a recycled row from keeping a trip-type toggle.
            tripSearchItemViewHolder.tripTypeButton.setImageDrawable(null);
            tripSearchItemViewHolder.tripTypeButton.setOnClickListener(null);
            tripSearchItemViewHolder.tripInfoButton.setVisibility(View.GONE);

        } else if (mCurrentTripList.get(position) != null) {

            // handle business trip change
            tripSearchItemViewHolder.tripTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // update trip
                    VehicleTrip currentTrip = mCurrentTripList.get(position);
                    // A trip with no business flag cannot be toggled.
                    if (currentTrip.getIsBusiness() == null) { return; }
                    currentTrip.setIsBusiness(!currentTrip.getIsBusiness());

                    // update UI
                    if (currentTrip.getIsBusiness()) {
                        tripSearchItemViewHolder.tripTypeButton.setImageResource(R.drawable.trip_business);
                    } else {
                        tripSearchItemViewHolder.tripTypeButton.setImageResource(R.drawable.trip_private);
                    }

                    // The id and new flag are passed on only after the local trip and the icon
                    // have already changed.
                    mMainActivity.UpdateVehicleTripInfo(currentTrip.getId(), currentTrip.getIsBusiness());
                }
            });

            tripSearchItemViewHolder.txtAlerts.setText(String.valueOf(mCurrentTripList.get(position).getNotificationCount()));
            tripSearchItemViewHolder.txtStartPoint.setText(mCurrentTripList.get(position).getTripStart().getGeoAddress());

            // A missing or unparsable start date leaves the date empty.
            // The exception is only logged.
            tripSearchItemViewHolder.txtStartDate.setText("");
            try {
                String startDate = mCurrentTripList.get(position).getTripStart().getDateTime();
                if (!TextUtils.isEmpty(startDate)) {
                    tripSearchItemViewHolder.txtStartDate.setText(DateTimeUtility.GetFriendlyDateTimeString(DateTimeUtility.getDate(startDate)));
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            // The row click and the visible info button are set only when the business flag is
            // known, matching the toggle's requirement.
            if (mCurrentTripList.get(position).getIsBusiness() != null) {

                int resId = mCurrentTripList.get(position).getIsBusiness() ? R.drawable.trip_business : R.drawable.trip_private;
                tripSearchItemViewHolder.tripTypeButton.setImageResource(resId);

                tripSearchItemViewHolder.tripInfoButton.setVisibility(View.VISIBLE);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The busy state is set before the trip is drawn for the currently active
                        // vehicle.
                        mMainActivity.SetBusyProcessing();

                        VehicleTrip vehicleTrip = mCurrentTripList.get(position);
                        mMainActivity.DrawSelectedTrip(mMainActivity.GetActiveVehicle(), vehicleTrip);
                    }
                });

            }

            tripSearchItemViewHolder.tripInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the whole list and the position, not just one trip.
                    TripDetailDialog tripDetailDialog = new TripDetailDialog(mActivity, mMainActivity, mCurrentTripList, position);
                }
            });
        }

        return convertView;
    }

    /**
     * Only the list changes; the click mode from the constructor stays, so a message-mode adapter
     * still shows one row.
     */
    public void refresh(ArrayList<VehicleTrip> filteredTripList) {
        mCurrentTripList = filteredTripList;
        notifyDataSetChanged();
    }

    public static class TripSearchItemViewHolder {
        TextView txtAlerts;
        TextView txtStartPoint;
        TextView txtStartDate;
        ImageButton tripTypeButton;
        ImageView tripInfoButton;
    }
}
