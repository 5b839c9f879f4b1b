/*
 * Presenter for the create-account screen: it checks the entered account details, sends
 * account-creation and one-time-password requests through CreateNewAccountManager, and passes the
 * replies back to the view. It also acts as the IWebRequest callback for those requests.
 * OnResponseCompleted and onErrorResponseCompleted route each reply by its action path to the
 * matching view method, and unknown actions are ignored. The view is marked busy when a request is
 * sent. onRequestFinished clears that state once the reported queue count reaches zero.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.infrastructure.CreateNewAccountManager;
import za.co.sylario.netstar.safeandsound.modelInterface.ICreateAccountInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IRequestCodeInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.ICreateNewAccountPresenter;
import za.co.sylario.netstar.safeandsound.utility.StringUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.ICreateNewAccountView;

import java.net.HttpURLConnection;

public class CreateNewAccountPresenter implements ICreateNewAccountPresenter, IWebRequest {
    private static final String TAG = CreateNewAccountPresenter.class.getSimpleName();

    /**
     * The view that owns this presenter. It supplies the application context for requests and
     * string lookups, and it receives every result.
     */
    ICreateNewAccountView mCreateNewAccountView;

    public CreateNewAccountPresenter(ICreateNewAccountView createNewAccountView) {
        mCreateNewAccountView = createNewAccountView;
    }

    @Override
    public void CreateAccount(ICreateAccountInput createAccountInput) {
        // An invalid form sends no request and leaves the view not busy. The field errors set
        // during validation are the only feedback.
        if (IsValidCredentials(createAccountInput)) {
            CreateNewAccountManager createNewAccountManager = new CreateNewAccountManager();
            // This presenter is passed in as the callback, so the reply comes back through
            // OnResponseCompleted or onErrorResponseCompleted with the action
            // "Registration/registeruser".
            createNewAccountManager.CreateUserAccount(createAccountInput, this, mCreateNewAccountView.getSafeAndSoundApplication());

            mCreateNewAccountView.SetBusyProcessing();
        }
    }

    @Override
    public void ResendOtp(IRequestCodeInput requestCodeInput) {
        // Unlike CreateAccount, this request is sent without any validation of the input.
        CreateNewAccountManager createNewAccountManager = new CreateNewAccountManager();
        createNewAccountManager.RequestOtp(requestCodeInput, this, mCreateNewAccountView.getSafeAndSoundApplication());

        mCreateNewAccountView.SetBusyProcessing();
    }

    /**
     * Every check runs, so all field errors show at once instead of stopping at the first failure.
     * Returns true only when no check failed.
     */
    private boolean IsValidCredentials(ICreateAccountInput createAccountInput) {
        boolean isValid = true;

        // Clearing first means errors left over from an earlier attempt do not stay on fields that
        // are now correct.
        mCreateNewAccountView.ClearAllErrors();

        if (StringUtility.IsNullOrEmpty(createAccountInput.getUsername())) {
            mCreateNewAccountView.SetUsernameError(mCreateNewAccountView.getSafeAndSoundApplication().getString(R.string.missing_username));

            isValid = false;
        }

        if (StringUtility.IsNullOrEmpty(createAccountInput.getConfirmPassword())) {
            mCreateNewAccountView.SetConfirmError(mCreateNewAccountView.getSafeAndSoundApplication().getString(R.string.missing_confirm_password));

            isValid = false;
        }

        if (StringUtility.IsNullOrEmpty(createAccountInput.getPassword())) {
            mCreateNewAccountView.SetPasswordError(mCreateNewAccountView.getSafeAndSoundApplication().getString(R.string.missing_password));

            isValid = false;
        }

        if (!createAccountInput.getPassword().equals(createAccountInput.getConfirmPassword())) {
            mCreateNewAccountView.SetConfirmError(mCreateNewAccountView.getSafeAndSoundApplication().getString(R.string.password_does_not_match));

            isValid = false;
        } else if (StringUtility.IsNullOrEmpty(createAccountInput.getOtp())) {
            mCreateNewAccountView.SetOtpError(mCreateNewAccountView.getSafeAndSoundApplication().getString(R.string.missing_registration_code_missing));

            isValid = false;
        }

        return isValid;
    }

    @Override
    public void OnResponseCompleted(String action, String success) {
        switch (action) {
            case "Registration/registeruser":
                mCreateNewAccountView.CreateAccountSuccessful(success);
                break;

            case "Registration/requestonetimepassword":
                try {
                    JSONObject responseObject = new JSONObject(success);
                    // The reply is expected to be a JSON object with a "Response" field, and its
                    // text is passed to the view. A missing field or a body that is not JSON
                    // throws JSONException.
                    mCreateNewAccountView.ResendOtpSuccessful(GetFriendlyResponseMessage(responseObject.get("Response").toString()));
                } catch (JSONException ex) {
                    if (DebugConstants.showLogMessages) {
                        ex.printStackTrace();
                    }

                    // A reply that cannot be parsed is reported as a failure using
                    // HttpURLConnection.HTTP_CLIENT_TIMEOUT (408) as the code.
                    mCreateNewAccountView.ResendOtpUnsuccessful(mCreateNewAccountView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String action, String message, int responseCode) {
        switch (action) {
            case "Registration/registeruser":
                // The server message and HTTP code are passed through unchanged.
                mCreateNewAccountView.CreateAccountUnsuccessful(message, responseCode);
                break;

            case "Registration/requestonetimepassword":
                mCreateNewAccountView.ResendOtpUnsuccessful(message, responseCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestPresenter, IWebRequest callBackView, int totalNumberOfRequests) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Request Queue Size: " + totalNumberOfRequests);
        }
        // The count is how many requests are still queued. The busy state ends only when it drops
        // to zero or below, so several requests in flight keep the view busy.
        if (totalNumberOfRequests <= 0) {
            mCreateNewAccountView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // This presenter identifies itself by its own class name.
        return TAG;
    }

    /**
     * Returns the server text unchanged.
     */
    private String GetFriendlyResponseMessage(String responseString) {
        return responseString;
    }
}
