/*
 * Recovers a username, or a username and password, for the user. Each of the three actions checks
 * that the hint is non-empty and then calls SignInManager for a plain lookup, an email or an SMS.
 * On success all three end in RetrieveUsernameSuccessful: the plain lookup passes the raw body,
 * and the other two pass the "Response" value parsed with org.json. Every error goes to
 * RetrieveUsernameUnsuccessful. Only the email and SMS paths mark the view busy, and they do so
 * after the request is issued. onRequestFinished clears busy when the queue size is zero or less.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.infrastructure.SignInManager;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IRetrieveUsernamePresenter;
import za.co.sylario.netstar.safeandsound.utility.StringUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IRetrieveUsernameView;

import java.net.HttpURLConnection;

public class RetrieveUsernamePresenter implements IRetrieveUsernamePresenter, IWebRequest{
    private static final String TAG = RetrieveUsernamePresenter.class.getSimpleName();
    /**
     * Set once in the constructor; receives validation errors, results and busy state.
     */
    IRetrieveUsernameView mRetrieveUsernameView;

    public RetrieveUsernamePresenter(IRetrieveUsernameView view) {
        mRetrieveUsernameView = view;
    }

    @Override
    public void RetrieveUsername(String accountNumber, String hint) {
        // Only the hint is validated; accountNumber is passed through unchecked. This path never
        // calls SetBusyProcessing.
        if(IsValidCredentials(hint))
            new SignInManager().RetrieveUsername(accountNumber, hint, this,
                    mRetrieveUsernameView.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveUsernameAndPasswordByEmail(String hint) {
        if(IsValidCredentials(hint)) {
            new SignInManager().RetrieveUsernamePasswordEmail(hint, this,
                    mRetrieveUsernameView.getSafeAndSoundApplication());
            // Busy is set after the request is handed to SignInManager, not before as in the other
            // presenters.
            mRetrieveUsernameView.SetBusyProcessing();
        }
    }

    @Override
    public void RetrieveUsernameAndPasswordBySMS(String hint) {
        if(IsValidCredentials(hint)) {
            new SignInManager().RetrieveUsernamePasswordSMS(hint, this,
                    mRetrieveUsernameView.getSafeAndSoundApplication());
            // Same ordering as the email path: request first, then busy.
            mRetrieveUsernameView.SetBusyProcessing();
        }
    }

    /**
     * Shared by all three actions; it shows the missing-value error on the view as a side effect.
     */
    private boolean IsValidCredentials(String hint) {
        boolean isOk = true;
        // Clears earlier errors before checking, so a stale message does not outlive a corrected
        // entry.
        mRetrieveUsernameView.ClearErrors();
        // A null or empty hint fails, and the request is then never sent.
        if (StringUtility.IsNullOrEmpty(hint)) {
            mRetrieveUsernameView.SetCommunicationValueError(mRetrieveUsernameView.getSafeAndSoundApplication().getString(R.string.missing_communication_value));
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void OnResponseCompleted(String requestName, String response) {
        switch (requestName) {
            case "Registration/retrieveusername":
                // The raw response body is passed on without parsing, unlike the two
                // forgot-password cases below.
                mRetrieveUsernameView.RetrieveUsernameSuccessful(response);
                break;
            case "Registration/forgotpasswordsms":
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws JSONException when "Response" is missing or the body is not
                    // a JSON object. That failure is caught below.
                    mRetrieveUsernameView.RetrieveUsernameSuccessful(obj.getString("Response"));
                } catch (JSONException ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    // Parse failures report the generic message with status 408
                    // (HTTP_CLIENT_TIMEOUT).
                    mRetrieveUsernameView.RetrieveUsernameUnsuccessful(mRetrieveUsernameView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "Registration/forgotpasswordemail":
                try {
                    JSONObject obj = new JSONObject(response);
                    mRetrieveUsernameView.RetrieveUsernameSuccessful(obj.getString("Response"));
                } catch (JSONException ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    // Identical handling to the SMS case.
                    mRetrieveUsernameView.RetrieveUsernameUnsuccessful(mRetrieveUsernameView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String requestName, String response, int statusCode) {
        switch (requestName) {
            // All three request names fail the same way, so the view cannot tell which recovery
            // method failed.
            case "Registration/retrieveusername":
                mRetrieveUsernameView.RetrieveUsernameUnsuccessful(response, statusCode);
                break;
            case "Registration/forgotpasswordsms":
                mRetrieveUsernameView.RetrieveUsernameUnsuccessful(response, statusCode);
                break;
            case "Registration/forgotpasswordemail":
                mRetrieveUsernameView.RetrieveUsernameUnsuccessful(response, statusCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest webRequest, int queueSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + queueSize);
        // Clears busy state only when the reported queue size is zero or less.
        if(queueSize <=0)
            mRetrieveUsernameView.SetFinishProcessing();
    }

    @Override
    public String getRequestPresenter() {
        // Returns this class's own simple name.
        return TAG;
    }
}
