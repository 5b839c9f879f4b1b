/*
 * Handles a one-time password request in two steps. RequestCode checks that an account number is
 * present and, if so, fetches the terms and conditions for the view to show.
 * AcceptTermsAndConditions then sends the OTP request. Nothing in this class forces that order,
 * since AcceptTermsAndConditions can be called directly. Both responses are parsed with org.json:
 * "Content" for the terms, "Response" for the OTP result. Failures from either request are
 * reported through RequestOtpUnsuccessful. Each action sets busy first, and it is cleared either
 * on failed validation or once the queue size reaches zero or less.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.infrastructure.CreateNewAccountManager;
import za.co.sylario.netstar.safeandsound.infrastructure.TermsAndConditionsManager;
import za.co.sylario.netstar.safeandsound.modelInterface.IRequestCodeInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IRequestOtpPresenter;
import za.co.sylario.netstar.safeandsound.utility.StringUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IRequestOtpView;

import java.net.HttpURLConnection;

public class RequestOtpPresenter implements IRequestOtpPresenter, IWebRequest {
    private static final String TAG = RequestOtpPresenter.class.getSimpleName();
    /**
     * Set once in the constructor; receives validation errors, results and busy state.
     */
    IRequestOtpView mRequestOtpView;

    public RequestOtpPresenter(IRequestOtpView view) {
        mRequestOtpView = view;
    }

    @Override
    public void AcceptTermsAndConditions(IRequestCodeInput requestCodeInput) {
        // No validation happens here; the input goes straight to CreateNewAccountManager.
        mRequestOtpView.SetBusyProcessing();
        new CreateNewAccountManager().RequestOtp(requestCodeInput, this, mRequestOtpView.getSafeAndSoundApplication());
    }

    @Override
    public String getRequestPresenter() {
        return TAG;
    }

    /**
     * Private; it is called only from RequestCode after the account number has passed validation.
     */
    private void GetTermsAndConditions() {
        new TermsAndConditionsManager().GetTermsAndConditions(this,
                mRequestOtpView.getSafeAndSoundApplication());
    }

    @Override
    public void RequestCode(IRequestCodeInput requestCodeInput) {
        mRequestOtpView.SetBusyProcessing();
        // When validation fails no request is started, so the busy state set above is cleared on
        // the spot.
        if (IsValidCredentials(requestCodeInput))
            GetTermsAndConditions();
        else
            mRequestOtpView.SetFinishProcessing();
    }

    private boolean IsValidCredentials(IRequestCodeInput requestCodeInput) {
        // Clears any earlier account error first, so an error left from a previous attempt
        // disappears once the input is valid.
        mRequestOtpView.ClearAccountNumberError();
        boolean isOk = true;
        // Only the account number is checked; both null and empty fail.
        if (StringUtility.IsNullOrEmpty(requestCodeInput.getAccountNumber())) {
            mRequestOtpView.SetInvalidAccountNumber(mRequestOtpView.getSafeAndSoundApplication().getString(R.string.missing_account_number));
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void OnResponseCompleted(String requestName, String response) {
        switch (requestName) {
            case "Registration/termsandconditions":
                try {
                    JSONObject obj = new JSONObject(response);
                    // get throws JSONException when "Content" is absent, and the value's
                    // toString() is what the view displays.
                    mRequestOtpView.ShowTermsAndConditions(obj.get("Content").toString());
                } catch (JSONException ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    // A terms parse failure is reported through the OTP failure callback with the
                    // generic message and status 408.
                    mRequestOtpView.RequestOtpUnsuccessful(mRequestOtpView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "Registration/requestonetimepassword":
                try {
                    JSONObject obj = new JSONObject(response);
                    // The "Response" value is passed through GetFriendlyResponseMessage, which
                    // currently returns it unchanged.
                    mRequestOtpView.RequestOtpSuccessful(GetFriendlyResponseMessage(obj.get("Response").toString()));
                } catch (JSONException ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mRequestOtpView.RequestOtpUnsuccessful(mRequestOtpView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String requestName, String response, int statusCode) {
        switch (requestName) {
            // The two cases share one branch, so the view cannot tell from this call which request
            // failed.
            case "Registration/termsandconditions":
            case "Registration/requestonetimepassword":
                mRequestOtpView.RequestOtpUnsuccessful(response, statusCode);
                break;
        }
    }

    private String GetFriendlyResponseMessage(String responseMessage) {
        // Returns its argument unchanged.
        return responseMessage;
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest webRequest, int queueSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + queueSize);
        // Clears busy state only when the reported queue size is zero or less.
        if (queueSize <= 0)
            mRequestOtpView.SetFinishProcessing();
    }
}
