/*
 * Fetches the terms and conditions text for its view and reports it back.
 * RetrieveTermsAndConditions starts a TermsAndConditionsManager request with this presenter as the
 * callback. The reply for the termsandconditions endpoint is unpacked from its "Content" field, or
 * turned into a failure callback. The view's busy state is set when the request starts and cleared
 * once the request queue is empty.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.infrastructure.TermsAndConditionsManager;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.ITermsAndConditionsPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.ITermsAndConditionsView;

import java.net.HttpURLConnection;

public class TermsAndConditionsPresenter implements ITermsAndConditionsPresenter, IWebRequest {
    private static final String TAG = TermsAndConditionsPresenter.class.getSimpleName();

    /**
     * Set once in the constructor; every callback goes to this view.
     */
    ITermsAndConditionsView mTermsAndConditionsView;

    public TermsAndConditionsPresenter(ITermsAndConditionsView termsAndConditionsView){
        mTermsAndConditionsView = termsAndConditionsView;
    }

    @Override
    public void RetrieveTermsAndConditions() {
        new TermsAndConditionsManager().GetTermsAndConditions( this, mTermsAndConditionsView.getSafeAndSoundApplication() );
        // The busy state is set after the request is queued, and onRequestFinished clears it
        // later.
        mTermsAndConditionsView.SetBusyProcessing();
    }

    @Override
    public void OnResponseCompleted(String endpoint, String response) {
        switch (endpoint){
            case "Registration/termsandconditions":
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // get() accepts any JSON type and toString() turns it into text, so a numeric
                    // Content of 5 becomes "5". A missing key throws and is reported as a failure
                    // with the generic text and code 408.
                    mTermsAndConditionsView.RetrieveTermsAndConditionsSuccessful(jsonResponse.get("Content").toString());
                } catch (JSONException e) {
                    if(DebugConstants.showLogMessages) { e.printStackTrace(); }
                    mTermsAndConditionsView.RetrieveTermsAndConditionsUnsuccessful(mTermsAndConditionsView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String endpoint, String errorMessage, int errorCode) {
        switch (endpoint){
            case "Registration/termsandconditions":
                // Only this endpoint reaches the view; errors for any other endpoint are ignored.
                mTermsAndConditionsView.RetrieveTermsAndConditionsUnsuccessful(errorMessage, errorCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String endpoint, IWebRequest context, int requestQueueSize) {
        if(DebugConstants.showLogMessages) { Log.d(TAG, "Request Queue Size: "+ requestQueueSize); }
        // Disable progressing after last response
        if (requestQueueSize <= 0) {
            mTermsAndConditionsView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Returns this class's own tag rather than MainPresenter's.
        return TAG;
    }
}
