/*
 * Binds a list of Geozone objects to RecyclerView rows that show each zone's name. The activity
 * and the list live in static fields, which the static view holder reads when its buttons are
 * tapped. A tap on the row or on the edit button starts ZoneMapActivity in edit mode with the zone
 * at the holder's layout position. Delete shows a confirmation dialog through the activity and, on
 * Proceed, asks the activity to delete that zone. refresh swaps the list and redraws all rows.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.view.ZoneManagementActivity;
import za.co.sylario.netstar.safeandsound.view.ZoneMapActivity;

/**
 * Lists the subscriber's geozones by name, each with edit and delete actions.
 */
public class ZoneManagementListAdapter extends RecyclerView.Adapter<ZoneManagementListAdapter.ItemViewHolder> {

    /**
     * Static so the static ItemViewHolder and its listeners can reach them; the last constructor
     * or refresh call sets them for every instance.
     */
    private static ZoneManagementActivity mActivity;
    private static List<Geozone> mGeozoneList;

    public ZoneManagementListAdapter(ZoneManagementActivity activity, List<Geozone> geozoneList) {
        mActivity = activity;
        mGeozoneList = geozoneList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // Inflated against parent without attaching, so the row gets its layout params from parent
        // while RecyclerView adds the view itself.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_zone_management, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int position) {
        // Only the name is bound here; the holder's listeners look the zone up by position when
        // tapped.
        viewHolder.zoneNameTextView.setText(mGeozoneList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The count comes from the current static list, so it matches whatever the latest
        // constructor or refresh set.
        return mGeozoneList.size();
    }

    public void refresh(List<Geozone> geozoneList) {
        // The list is replaced, not copied, and every row is rebound; later changes to this list
        // by the caller show only after another notify.
        mGeozoneList = geozoneList;
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView zoneNameTextView;
        ImageButton editZoneButton;
        ImageButton deleteZoneButton;

        /**
         * Listeners are set once per holder, and the zone is looked up by position at tap time, so
         * a reused holder needs no new listeners.
         */
        ItemViewHolder(View itemView) {
            super(itemView);

            // Tapping the row itself opens the same edit screen as the edit button.
            itemView.setOnClickListener(this);

            zoneNameTextView = itemView.findViewById(R.id.ZoneNameTextView);
            editZoneButton = itemView.findViewById(R.id.EditZoneButton);
            deleteZoneButton = itemView.findViewById(R.id.DeleteZoneButton);

            // Shares the holder's onClick with the row, so both open the edit screen.
            editZoneButton.setOnClickListener(this);
            deleteZoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewClicked) {
                    DialogInterface.OnClickListener proceedButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is read when Proceed is tapped, as in the other lists.
                            mActivity.DeleteGeoZone(mGeozoneList.get(getLayoutPosition()));
                            dialog.dismiss();
                        }
                    };
                    DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    // The activity builds the dialog; the button texts and then the listeners are
                    // passed in Proceed, Cancel order.
                    mActivity.ShowAlertDialog(mActivity.getString(R.string.title_delete_zone), mActivity.getString(R.string.message_proceed),
                            mActivity.getString(R.string.proceed), mActivity.getString(R.string.cancel), proceedButtonListener, cancelButtonListener);
                }
            });
        }

        /**
         * Opens the zone map in edit mode with the selected zone.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, ZoneMapActivity.class);
            intent.putExtra("ACTION", "EDIT");
            // getLayoutPosition gives the row's current place in the list; for example, tapping
            // the third row sends mGeozoneList.get(2) under GEO_ZONE_ITEM.
            intent.putExtra("GEO_ZONE_ITEM", mGeozoneList.get(getLayoutPosition()));
            mActivity.startActivity(intent);
        }
    }
}
