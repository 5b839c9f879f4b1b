/*
 * Lists vehicles other users have shared with the current user, numbering each row and showing the
 * vehicle's registration. The fragment and list sit in static fields that the static holder's
 * listeners read, so creating another adapter or calling refresh changes them for all holders. The
 * delete button confirms through the fragment's main view and passes the vehicle's id to the
 * fragment. Tapping a row or the view button opens the vehicle info screen with the shared entry.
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
import za.co.sylario.netstar.safeandsound.fragment.SharedWithUserFragment;
import za.co.sylario.netstar.safeandsound.model.SharedVehicle;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.view.ViewVehicleInfoActivity;

public class VehiclesSharedWithUserListAdapter extends RecyclerView.Adapter<VehiclesSharedWithUserListAdapter.ItemViewHolder> {

    /**
     * Static so ItemViewHolder, a static nested class, can reach the fragment for strings, the
     * dialog and starting activities.
     */
    private static SharedWithUserFragment mSharedWithUserFragment;
    private static List<SharedVehicle> mSharedVehicles;

    public VehiclesSharedWithUserListAdapter(SharedWithUserFragment sharedWithUserFragment, List<SharedVehicle> sharedVehicles) {
        mSharedWithUserFragment = sharedWithUserFragment;
        mSharedVehicles = sharedVehicles;
    }

    public View getLayout(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_with_me_item, parent, false);
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View layout = getLayout(parent);
        ItemViewHolder itemViewHolder = new ItemViewHolder(layout);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull VehiclesSharedWithUserListAdapter.ItemViewHolder viewHolder, int position) {

        // Each entry is unwrapped to its vehicle; only the registration is shown.
        Vehicle vehicle = mSharedVehicles.get(position).getVehicle();

        // Numbering starts at one: position 2 shows "3.".
        viewHolder.sharedWithMeItemNumberTextView.setText(String.valueOf(position + 1) + ".");
        viewHolder.sharedWithMeItemNameTextView.setText(vehicle.getRegistration());
    }

    @Override
    public int getItemCount() {
        // Counts the static list, so it reflects the latest constructor or refresh call of any
        // instance.
        return mSharedVehicles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Swaps the static list shared by all holders and redraws every row.
     */
    public void refresh(List<SharedVehicle> sharedVehicles) {

        mSharedVehicles = sharedVehicles;
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView sharedWithMeItemNumberTextView;
        TextView sharedWithMeItemNameTextView;
        ImageButton deleteVehicleButton;
        ImageButton viewVehicleInfoButton;

        ItemViewHolder(View itemView) {
            super(itemView);

            // A tap anywhere on the row goes to onClick below, the same as the view button.
            itemView.setOnClickListener(this);

            sharedWithMeItemNumberTextView = itemView.findViewById(R.id.SharedWithMeManagementItemNumberTextView);
            sharedWithMeItemNameTextView = itemView.findViewById(R.id.SharedWithMeManagementItemNameTextView);
            deleteVehicleButton = itemView.findViewById(R.id.DeleteVehicleButton);
            viewVehicleInfoButton = itemView.findViewById(R.id.ViewVehicleButton);

            deleteVehicleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewClicked) {

                    String title = mSharedWithUserFragment.getString(R.string.title_confirm_delete_vehicle);
                    String cancel = mSharedWithUserFragment.getString(R.string.cancel);
                    String proceed = mSharedWithUserFragment.getString(R.string.proceed);
                    String message = mSharedWithUserFragment.getString(R.string.message_proceed);

                    DialogInterface.OnClickListener proceedButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // get vehicle from list
                            SharedVehicle sharedVehicle = mSharedVehicles.get(getLayoutPosition());
                            // The row is looked up by its layout position when Proceed is tapped,
                            // and only the vehicle's id reaches the fragment, not the shared
                            // entry.
                            Vehicle vehicle = sharedVehicle.getVehicle();

                            // delete vehicle and dismiss
                            mSharedWithUserFragment.DeleteVehicleSharedWithUser(vehicle.getId());
                            dialog.dismiss();
                        }
                    };

                    DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    };

                    // Only Proceed deletes; Cancel closes the dialog and leaves the list as it is.
                    mSharedWithUserFragment.getMainView().ShowAlertDialog(title, message, proceed, cancel, proceedButtonListener, cancelButtonListener);

                }
            });

            viewVehicleInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewVehicleInfoButtonClick();
                }
            });

        }

        @Override
        public void onClick(View v) {
            // open view vehicle info
            viewVehicleInfoButtonClick();
        }

        /**
         * Used by both the row click and the view button; the whole shared entry, not just its
         * vehicle, goes to the info activity under "SHARED_VEHICLE".
         */
        private void viewVehicleInfoButtonClick() {

            // get item from vehicle list
            SharedVehicle sharedVehicle = mSharedVehicles.get(getLayoutPosition());
            // The fragment's activity is used both as the intent's context and to start the
            // screen.
            Intent intent = new Intent(mSharedWithUserFragment.getActivity(), ViewVehicleInfoActivity.class);

            // pass shared vehicle to the activity
            intent.putExtra("SHARED_VEHICLE", sharedVehicle);
            mSharedWithUserFragment.getActivity().startActivity(intent);


           }

    }
}
