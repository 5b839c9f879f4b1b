/*
 * Shows a confirmation dialog that lists the owner details of a SharedVehicleAccess before a user
 * is created. The constructor stores its arguments, and SetControls then inflates the layout,
 * fills the four text views, attaches the button handlers and shows the dialog. Create hands the
 * same SharedVehicleAccess object back to the view through SubmitConfirmUser and then closes.
 * Cancel only closes, with no callback.
 */
package za.co.sylario.netstar.safeandsound.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.viewInterface.IUserAddEditView;

public class ConfirmUserDialog
{
    private Context mContext;
    private static IUserAddEditView mUserAddEditView;
    private SharedVehicleAccess mSharedVehicleAccess;

    private Dialog mDialog;
    private TextView mNameSurnameTextView;
    private TextView mAccountNumberTextView;
    private TextView mEmailTextView;
    private TextView mCellNumberTextView;
    private Button mCancelButton;
    private Button mCreateButton;

    public ConfirmUserDialog(Context context, IUserAddEditView userAddEditView, SharedVehicleAccess sharedVehicleAccess)
    {
        mContext = context;
        mUserAddEditView = userAddEditView;
        mSharedVehicleAccess = sharedVehicleAccess;

        SetControls();
    }

    private void SetControls()
    {
        // The dialog is built and shown inside the constructor, so the caller needs no further
        // call to display it.
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.share_vehicles_confirm_user_dialog);

        mNameSurnameTextView = mDialog.findViewById(R.id.ConfirmUserNameSurnameTextView);
        mAccountNumberTextView = mDialog.findViewById(R.id.ConfirmAccountNumberTextView);
        mEmailTextView = mDialog.findViewById(R.id.ConfirmEmailTextView);
        mCellNumberTextView = mDialog.findViewById(R.id.ConfirmCellNumberTextView);

        mCancelButton = mDialog.findViewById(R.id.CancelConfirmUserButton);
        mCreateButton = mDialog.findViewById(R.id.CreateUserButton);

        populateDetails();
        SetHandlers();

        mDialog.show();
    }

    private void populateDetails()
    {
        // getOwner is called for every field, so the access object and its owner must both be
        // non-null before the dialog is built. The name line joins name and surname with a single
        // space, so "A" and "B" give "A B".
        mNameSurnameTextView.setText(mSharedVehicleAccess.getOwner().getName() + " " + mSharedVehicleAccess.getOwner().getSurname());
        mAccountNumberTextView.setText(mSharedVehicleAccess.getOwner().getSubscriberId());
        mEmailTextView.setText(mSharedVehicleAccess.getOwner().getEmail());
        mCellNumberTextView.setText(mSharedVehicleAccess.getOwner().getCellNo());
    }

    private void SetHandlers()
    {
        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });

        mCreateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback runs before dismiss, so the view receives the object while this
                // dialog is still showing.
                mUserAddEditView.SubmitConfirmUser(mSharedVehicleAccess);

                mDialog.dismiss();
            }
        });
    }
}
