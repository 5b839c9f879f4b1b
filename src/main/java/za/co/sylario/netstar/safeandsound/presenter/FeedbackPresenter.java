/*
 * Loads the feedback assistance types and submits feedback for a fragment through FeedbackManager,
 * parsing the JSON replies with Gson. SubmitFeedback validates first and sends nothing if the
 * message is empty. The IWebRequest callbacks match each reply's action path to the fragment's
 * success or failure method for that request. The busy state ends on MainPresenter's main view
 * once the request queue is empty, and MainPresenter.TAG is reported as the request presenter.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IFeedbackFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.FeedbackManager;
import za.co.sylario.netstar.safeandsound.model.TraceInfo;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IFeedbackPresenter;
import za.co.sylario.netstar.safeandsound.utility.StringUtility;

public class FeedbackPresenter implements IFeedbackPresenter, IWebRequest {
    private static final String TAG = FeedbackPresenter.class.getSimpleName();

    private Gson mGson = new GsonBuilder().create();

    IFeedbackFragment mFeedbackFragment;

    public FeedbackPresenter(IFeedbackFragment feedbackFragment) {
        mFeedbackFragment = feedbackFragment;
    }

    @Override
    public void RetrieveFeedbackAssistanceTypes() {
        // Called with no input. The reply arrives under the action
        // "AppDiagnostics/assistancetypes".
        FeedbackManager feedbackManager = new FeedbackManager();
        feedbackManager.GetFeedbackAssistanceTypes(this, mFeedbackFragment.getSafeAndSoundApplication());
    }

    @Override
    public void SubmitFeedback(TraceInfo requestAssistanceInput) {
        // The TraceInfo object carries the feedback, and only its message is checked before the
        // request is sent.
        if (IsValidCredentials(requestAssistanceInput)) {
            FeedbackManager feedbackManager = new FeedbackManager();
            feedbackManager.SubmitFeedback(requestAssistanceInput, this, mFeedbackFragment.getSafeAndSoundApplication());
        }
    }

    /**
     * The only rule is that the message must be non-empty. Errors are cleared first so a corrected
     * message loses its old error.
     */
    private boolean IsValidCredentials(TraceInfo requestAssistanceInput) {
        boolean isValid = true;

        mFeedbackFragment.ClearAllErrors();

        if (StringUtility.IsNullOrEmpty(requestAssistanceInput.getMessage())) {
            mFeedbackFragment.SetFeedbackMessageError(mFeedbackFragment.getSafeAndSoundApplication().getString(R.string.missing_feedback_message));

            isValid = false;
        }

        return isValid;
    }

    @Override
    public void OnResponseCompleted(String action, String success) {
        switch (action) {
            case "AppDiagnostics/requestassistance":
                try {
                    // The reply must be a JSON object with a string "Response" field. If the field
                    // is missing, get returns null and the call after it throws, which the catch
                    // below handles.
                    JsonObject returnSt = mGson.fromJson(success, JsonObject.class);
                    String message = returnSt.get("Response").getAsString();
                    mFeedbackFragment.SubmitFeedbackSuccessful(message);
                } catch (Exception e) {
                    if (DebugConstants.showLogMessages) {
                        e.printStackTrace();
                    }

                    // Any parse failure is reported as a generic failure with HTTP_CLIENT_TIMEOUT
                    // as the code.
                    mFeedbackFragment.SubmitFeedbackUnsuccessful(mFeedbackFragment.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }

                break;
            case "AppDiagnostics/assistancetypes":
                try {
                    // The TypeToken keeps the element type String so Gson can decode a JSON array
                    // of strings, for example ["A","B"] becomes a two-item list.
                    TypeToken<List<String>> type = new TypeToken<List<String>>() {
                    };
                    ArrayList<String> typeArrayList = mGson.fromJson(success, type.getType());
                    mFeedbackFragment.RetrieveFeedbackAssistanceTypesSuccessful(typeArrayList);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages) {
                        ex.printStackTrace();
                    }

                    mFeedbackFragment.RetrieveFeedbackAssistanceTypesUnsuccessful(mFeedbackFragment.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }

                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String action, String message, int responseCode) {
        switch (action) {
            case "AppDiagnostics/requestassistance":
                mFeedbackFragment.SubmitFeedbackUnsuccessful(message, responseCode);
                break;

            case "AppDiagnostics/assistancetypes":
                // Server errors go to the matching fragment method with the message and code
                // unchanged.
                mFeedbackFragment.RetrieveFeedbackAssistanceTypesUnsuccessful(message, responseCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestPresenter, IWebRequest callBackView, int totalNumberOfRequests) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Request Queue Size: " + totalNumberOfRequests);
        }

        // Multiple requests can be in flight, for example assistance types and a submission. The
        // main view stays busy until the reported count reaches zero.
        if (totalNumberOfRequests <= 0) {
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        return MainPresenter.TAG;
    }
}
