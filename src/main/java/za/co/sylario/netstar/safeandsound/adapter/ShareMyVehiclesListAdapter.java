/*
 * Lists the users a vehicle is shared with, numbering each row and colouring it by whether the
 * access is active, and lets each row be deleted or edited. The fragment and list are held in
 * static fields, so the holders' listeners can read them without an adapter reference;
 * constructing another adapter replaces both for every existing holder. Delete asks for
 * confirmation through the fragment's main view and hands the chosen entry to the fragment. A row
 * tap or the edit button opens the add/edit screen for that entry.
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.fragment.ShareMyVehiclesFragment;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.view.UserAddEditActivity;

public class ShareMyVehiclesListAdapter extends RecyclerView.Adapter<ShareMyVehiclesListAdapter.ItemViewHolder> {

    /**
     * Static so the static ItemViewHolder can reach the fragment for strings, dialogs and starting
     * activities.
     */
    private static ShareMyVehiclesFragment mFragment;
    private static List<SharedVehicleAccess> mSharedVehicleAccessList;

    public ShareMyVehiclesListAdapter(ShareMyVehiclesFragment fragment, List<SharedVehicleAccess> sharedVehicleAccessList) {
        mFragment = fragment;
        mSharedVehicleAccessList = sharedVehicleAccessList;
    }

    public View getLayout(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.share_my_vehicles_item, parent, false);
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View layout = getLayout(parent);
        ItemViewHolder itemViewHolder = new ItemViewHolder(layout);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareMyVehiclesListAdapter.ItemViewHolder viewHolder, int position) {

        SharedVehicleAccess sharedVehicleAccess = mSharedVehicleAccessList.get(position);

        // Rows are numbered from one: position 0 shows "1." and position 4 shows "5.".
        viewHolder.userManagementItemNumberTextView.setText(String.valueOf(position + 1) + ".");

        // With no entry or no owner, the name and colours keep whatever the recycled holder last
        // showed.
        if (sharedVehicleAccess != null && sharedVehicleAccess.getOwner() != null) {

            viewHolder.userManagementItemNameTextView.setText(sharedVehicleAccess.getOwner().getName() + " " + sharedVehicleAccess.getOwner().getSurname());

            // Both branches set both colours because a holder reused from an inactive row would
            // otherwise keep the hint colour; inactive rows use the hint colour and active ones
            // the primary colour.
            if (!sharedVehicleAccess.getActive()) {
                viewHolder.userManagementItemNameTextView.setTextColor(ContextCompat.getColor(mFragment.getActivity().getApplicationContext(), R.color.text_color_hint));
                viewHolder.userManagementItemNumberTextView.setTextColor(ContextCompat.getColor(mFragment.getActivity().getApplicationContext(), R.color.text_color_hint));
            } else {
                viewHolder.userManagementItemNameTextView.setTextColor(ContextCompat.getColor(mFragment.getActivity().getApplicationContext(), R.color.primary));
                viewHolder.userManagementItemNumberTextView.setTextColor(ContextCompat.getColor(mFragment.getActivity().getApplicationContext(), R.color.primary));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the static list, which the most recent constructor or refresh call set.
        return mSharedVehicleAccessList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Swaps the static list, so holders from any instance see the new list, then redraws all rows.
     */
    public void refresh(List<SharedVehicleAccess> sharedVehicleAccessList) {
        mSharedVehicleAccessList = sharedVehicleAccessList;
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView userManagementItemNumberTextView;
        TextView userManagementItemNameTextView;
        ImageButton deleteUserButton;
        ImageButton editUserButton;

        ItemViewHolder(View itemView) {
            super(itemView);

            // The whole row acts as an edit shortcut through onClick below.
            itemView.setOnClickListener(this);

            userManagementItemNumberTextView = itemView.findViewById(R.id.UserManagementItemNumberTextView);
            userManagementItemNameTextView = itemView.findViewById(R.id.UserManagementItemNameTextView);
            deleteUserButton = itemView.findViewById(R.id.DeleteUserButton);
            editUserButton = itemView.findViewById(R.id.EditUserButton);

            deleteUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewClicked) {

                    String title = mFragment.getString(R.string.title_delete_user);
                    String message = mFragment.getString(R.string.message_proceed);
                    String proceed = mFragment.getString(R.string.proceed);
                    String cancel = mFragment.getString(R.string.cancel);

                    DialogInterface.OnClickListener proceedButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is read when Proceed is tapped, so it reflects the
                            // row's place in the layout at that moment rather than when the holder
                            // was bound.
                            SharedVehicleAccess sharedVehicleAccess = mSharedVehicleAccessList.get(getLayoutPosition());
                            mFragment.DeleteUser(sharedVehicleAccess);
                            dialog.dismiss();
                        }
                    };

                    DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };

                    // The dialog is shown by the main view; only the Proceed listener deletes, and
                    // Cancel just closes it.
                    mFragment.getMainView().ShowAlertDialog(title, message, proceed, cancel, proceedButtonListener, cancelButtonListener);
                }
            });

            editUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editZoneButtonClick();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // open user edit
            editZoneButtonClick();
        }

        /**
         * Shared by the edit button and the row click; opens the add/edit activity in edit mode
         * with the selected entry as an extra under "SHARED_VEHICLE_ACCESS_ITEM".
         */
        private void editZoneButtonClick() {

            SharedVehicleAccess sharedVehicleAccessItem = mSharedVehicleAccessList.get(getLayoutPosition());

            Intent intent = new Intent(mFragment.getActivity(), UserAddEditActivity.class);
            intent.putExtra("ACTION", "EDIT");
            intent.putExtra("SHARED_VEHICLE_ACCESS_ITEM", sharedVehicleAccessItem);
            mFragment.getActivity().startActivity(intent);
        }
    }
}
