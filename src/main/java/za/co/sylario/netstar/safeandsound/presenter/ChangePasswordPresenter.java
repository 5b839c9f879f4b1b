/*
 * Validates a change-password form and, only if it passes, sends the change through
 * ChangePasswordManager with the stored API token. The view shows the busy state afterwards.
 * Validation clears old errors first and then checks every field, so all problems appear together.
 * The single reply uuid is routed either to the success callback with the raw body or to the
 * failure callback. The busy state ends in onRequestFinished when the queue is empty.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.infrastructure.ChangePasswordManager;
import za.co.sylario.netstar.safeandsound.modelInterface.IChangePasswordInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IChangePasswordPresenter;
import za.co.sylario.netstar.safeandsound.utility.StringUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IChangePasswordView;

public class ChangePasswordPresenter implements IChangePasswordPresenter, IWebRequest {

    private static final String TAG = "ChangePasswordPresenter";
    /**
     * Shows field errors, busy state and results, and supplies the application object used for
     * strings and manager calls.
     */
    IChangePasswordView mChangePasswordView;

    public ChangePasswordPresenter(IChangePasswordView pChangePasswordView)
    {
        this.mChangePasswordView = pChangePasswordView;
    }

    //request
    @Override
    public void ChangePassword(IChangePasswordInput pChangePasswordInput) {

        // When validation fails, no request is sent and busy is never set. The field errors set
        // during validation are the only feedback.
        boolean lIsvalidCredentials = IsValidCredentials(pChangePasswordInput);
        if (lIsvalidCredentials) {
            // The request is started before busy is set. If the request layer reported completion
            // synchronously, busy would be set after it had already been cleared.
            new ChangePasswordManager().ChangePassword(SettingsConfiguration.getApiToken(), pChangePasswordInput, this, mChangePasswordView.getSafeAndSoundApplication());
            mChangePasswordView.SetBusyProcessing();
        }
    }

    /**
     * Returns true only when all three fields are non-empty and the confirmation equals the new
     * password. The current password is checked for presence only, never compared.
     */
    private boolean IsValidCredentials(IChangePasswordInput pConfirmInput) {
        //Password
        boolean lIsValidCredentials = true;
        // Clearing first ensures errors from an earlier attempt do not linger next to fields that
        // are now valid.
        mChangePasswordView.ClearAllErrors();

        if (StringUtility.IsNullOrEmpty(pConfirmInput.getCurrentPassword())) {
            //Password cannot be empty
            mChangePasswordView.SetCurrentPasswordError(mChangePasswordView.getSafeAndSoundApplication().getString(R.string.missing_password));
            lIsValidCredentials = false;
        }

        if (StringUtility.IsNullOrEmpty(pConfirmInput.getNewPassword())) {
            //Password cannot be empty
            mChangePasswordView.SetNewPasswordError(mChangePasswordView.getSafeAndSoundApplication().getString(R.string.missing_password));
            lIsValidCredentials = false;
        }

        // The mismatch check runs only when the confirmation is non-empty. For example, new "abc"
        // with confirmation "abd" reports a confirm error, while an empty confirmation reports
        // only the missing-password error.
        if (StringUtility.IsNullOrEmpty(pConfirmInput.getConfirmNewPassword())) {
            //Password cannot be empty
            mChangePasswordView.SetConfirmNewPasswordError(mChangePasswordView.getSafeAndSoundApplication().getString(R.string.missing_password));
            lIsValidCredentials = false;
        } else if (!pConfirmInput.getConfirmNewPassword().equals(pConfirmInput.getNewPassword())) {
            //Confirmed password does not match password
            mChangePasswordView.SetConfirmError(mChangePasswordView.getSafeAndSoundApplication().getString(R.string.password_does_not_match));
            lIsValidCredentials = false;
        }

        return lIsValidCredentials;
    }


    //response
    @Override
    public void OnResponseCompleted(String uuid, String response) {
        switch (uuid)
        {
            case "SafeAndSound/changepassword":
                // The raw response string is handed to the view without parsing.
                mChangePasswordView.ChangePasswordSuccessful(response);
                break;

        }
    }

    @Override
    public void onErrorResponseCompleted(String uuid, String description, int reference) {
        // Server failures pass their description and reference through. Other uuids are ignored.
        switch (uuid){
            case "SafeAndSound/changepassword":
                mChangePasswordView.ChangePasswordUnsuccessful(description,reference);
                break;
        }
    }

    @Override
    public void onRequestFinished(String uuid, IWebRequest response, int numinqueue) {
        if (DebugConstants.showLogMessages) {
            //Log request queue size
            Log.d(TAG, "Request Queue Size: " + numinqueue);
        }
        //if request queue is empty and loading view is being displayed, set finished processing
        if (numinqueue <= 0) {
            mChangePasswordView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        return TAG;
    }

}
