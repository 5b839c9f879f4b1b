/*
 * Shows a dialog asking whether account details should go by SMS or by email, then calls the
 * matching send method on the view and closes. The constructor shows the dialog at once. The edit
 * flag decides only whether a cancel button is offered. When the flag is false, that button is set
 * to GONE, which also frees its space in the layout.
 */
package za.co.sylario.netstar.safeandsound.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.viewInterface.IUserAddEditView;

public class SendDetailsDialog
{
    private Context mContext;
    private static IUserAddEditView mUserAddEditView;
    private Boolean mIsEditAction = false;

    private Dialog mDialog;
    private RadioButton mSmsRadioButton;
    private RadioButton mEmailRadioButton;
    private RadioGroup mRadioGroup;
    private Button mSendButton;
    private Button mCancelButton;

    public SendDetailsDialog(Context context, IUserAddEditView userAddEditView, Boolean isEdit)
    {
        mContext = context;
        mUserAddEditView = userAddEditView;
        mIsEditAction = isEdit;
        SetControls();
    }

    private void SetControls()
    {
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.send_account_details_dialog);

        mRadioGroup = mDialog.findViewById(R.id.SendAccountDetailsRadioGroup);
        mSmsRadioButton = mDialog.findViewById(R.id.smsRadioButton);
        mEmailRadioButton = mDialog.findViewById(R.id.emailRadioButton);
        mSendButton = mDialog.findViewById(R.id.SendButton);
        mCancelButton = mDialog.findViewById(R.id.CancelButton);

        // isEdit is a boxed Boolean, so passing null makes this test throw a NullPointerException
        // when it is unboxed.
        if(mIsEditAction)
        {
            mCancelButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mCancelButton.setVisibility(View.GONE);
        }

        SetHandlers();

        mDialog.show();
    }

    private void SetHandlers()
    {
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the SMS button is compared. Any other state takes the email path, including
                // no selection, where getCheckedRadioButtonId returns -1.
                if(mRadioGroup.getCheckedRadioButtonId() == mSmsRadioButton.getId())
                {
                    mUserAddEditView.SendAccountDetailsSMS();
                    mDialog.dismiss();
                }
                else
                {
                   mUserAddEditView.SendAccountDetailsEmail();
                   mDialog.dismiss();
                }
            }
        });

        // The cancel handler is attached even when the button is hidden, and it closes the dialog
        // without calling the view.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
}
