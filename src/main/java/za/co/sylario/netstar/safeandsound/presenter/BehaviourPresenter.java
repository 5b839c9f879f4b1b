/*
 * Serves a behaviour fragment by requesting a driver score and reading or updating behaviour goals
 * through BehaviourManager, using the stored API token. The fragment is held in a static field set
 * by the constructor, so every instance and the static accessor share whichever fragment was
 * passed most recently. Replies are routed by uuid. Goal lists and driver scores are parsed with
 * Gson, while a goal update needs only the uuid. As with the alert management presenter, queue
 * completion is signalled on MainPresenter's main view, and MainPresenter's TAG is reported as the
 * identity.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IBehaviourFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.BehaviourManager;
import za.co.sylario.netstar.safeandsound.model.BehaviourGoal;
import za.co.sylario.netstar.safeandsound.model.DriverScore;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IBehaviourPresenter;

public class BehaviourPresenter implements IBehaviourPresenter, IWebRequest {

    private static final String TAG = "BehaviourPresenter";
    private Gson mGson = new GsonBuilder().create();
    /**
     * Static, so creating a second presenter replaces the fragment that the first one reports to.
     */
    private static IBehaviourFragment mBehaviourFragment;

    public BehaviourPresenter(IBehaviourFragment pBehaviourFragment){
        // Assigning to the static field means earlier instances also start delivering results to
        // this fragment.
        BehaviourPresenter.mBehaviourFragment = pBehaviourFragment;
    }

    /**
     * Gives static access to the fragment most recently passed to a constructor, or null if none
     * has been.
     */
    public static IBehaviourFragment getBehaviourView(){
        return mBehaviourFragment;
    }

    //request

    @Override
    public void RetrieveDriverScore(Long driverid) {
        // The driver id is passed through as given, and the token is read from settings at call
        // time.
        new BehaviourManager().GetDriverScore(SettingsConfiguration.getApiToken(), driverid, this, mBehaviourFragment.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveBehaviourGoal() {
        new BehaviourManager().GetBehaviourGoal(SettingsConfiguration.getApiToken(), this, mBehaviourFragment.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateBehaviourGoal(BehaviourGoal newBehaviourGoal) {
        new BehaviourManager().SetBehaviourGoal(SettingsConfiguration.getApiToken(), newBehaviourGoal, this, mBehaviourFragment.getSafeAndSoundApplication());
    }

    //response
    @Override
    public void OnResponseCompleted(String uuid, String response) {
        switch (uuid)
        {
            case "SafeAndSound/getbehaviourgoals":
            {
                ArrayList<BehaviourGoal> lBehaviourGoales = null;
                try {
                    Type type = new TypeToken<List<BehaviourGoal>>(){}.getType();
                    // A null or empty body yields a null list, which is handed to the fragment as
                    // a successful result.
                    lBehaviourGoales = mGson.fromJson(response, type);
                    mBehaviourFragment.RetrieveBehaviourGoalSuccessful(lBehaviourGoales);
                } catch (Exception pException) {
                    if (DebugConstants.showLogMessages) {
                        pException.printStackTrace();
                    }
                    // Parse failures reuse the generic message with the 408 reference, matching
                    // the other presenters.
                    mBehaviourFragment.RetrieveBehaviourGoalUnsuccessful(getBehaviourView().getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }

            }
                break;
            case "SafeAndSound/setbehaviourgoal":
            {
                // A goal update is treated as successful on the uuid alone, and the reply body is
                // not examined.
                mBehaviourFragment.UpdateBehaviourGoalSuccessful();
            }
            break;
            case "SafeAndSound/driverscore":
            {
                DriverScore driverScore = null;
                try {
                    // The try also covers the fragment callback, so an exception thrown there is
                    // reported as an unsuccessful score retrieval.
                    driverScore = mGson.fromJson(response, DriverScore.class);
                    mBehaviourFragment.RetrieveDriverScoreSuccessful(driverScore);
                } catch (Exception pException) {
                    if (DebugConstants.showLogMessages) {
                        pException.printStackTrace();
                    }
                    mBehaviourFragment.RetrieveDriverScoreUnsuccessful(getBehaviourView().getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }

            }
            break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String uuid, String description, int reference) {
        // Server failures forward their description and reference unchanged. Unknown uuids are
        // ignored.
        switch (uuid){
            case "SafeAndSound/getbehaviourgoals":
                mBehaviourFragment.RetrieveBehaviourGoalUnsuccessful(description,reference);
                break;
            case "SafeAndSound/setbehaviourgoal":
                mBehaviourFragment.UpdateBehaviourGoalUnsuccessful(description,reference);
                break;
            case "SafeAndSound/driverscore":
                mBehaviourFragment.RetrieveDriverScoreUnsuccessful(description,reference);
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
            // Clears the main view's busy state, not the fragment's, once no requests remain.
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Reports MainPresenter's TAG as this presenter's identity to the request layer.
        return MainPresenter.TAG;
    }
}
