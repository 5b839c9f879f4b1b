/*
 * Serves an alert management fragment by fetching and deleting alert notifications through
 * AlertNotificationManager, with itself as the IWebRequest callback. Replies are routed by uuid.
 * The list reply is parsed into AlertNotification objects, while the delete reply body is ignored.
 * Queue completion is not signalled to the fragment but to MainPresenter's static main view, and
 * the presenter reports MainPresenter's TAG as its identity. Both therefore depend on
 * MainPresenter having a view set.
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
import za.co.sylario.netstar.safeandsound.fragmentInterface.IAlertManagementFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.AlertNotificationManager;
import za.co.sylario.netstar.safeandsound.model.AlertNotification;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IAlertManagementPresenter;

public class AlertManagementPresenter implements IAlertManagementPresenter, IWebRequest {

    private static final String TAG = "AlertManagementPresenter";
    private Gson mGson = new GsonBuilder().create();
    /**
     * Receives results and supplies the application object for manager calls.
     */
    IAlertManagementFragment mAlertManagementView;

    public AlertManagementPresenter(IAlertManagementFragment pAlertManagementView){
        this.mAlertManagementView = pAlertManagementView;
    }

    //request
    @Override
    public void DeleteAlertNotification(String token, Long currentAlertId) {
        // Neither request here sets a busy state, yet onRequestFinished clears the main view's
        // busy state.
        new AlertNotificationManager().DeleteAlert(token, currentAlertId, this, mAlertManagementView.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveAlertNotifications(String token) {
        new AlertNotificationManager().GetAlertNotifications(token, this, mAlertManagementView.getSafeAndSoundApplication());
    }

    //response
    @Override
    public void OnResponseCompleted(String uuid, String response) {
        switch (uuid)
        {
            case "SafeAndSound/getalertnotifications":
            {
                ArrayList<AlertNotification> lAlertNotifications = null;
                try {
                    Type type = new TypeToken<List<AlertNotification>>() {}.getType();
                    // An empty or null body parses to null, which is passed to the fragment
                    // unchanged as the list.
                    lAlertNotifications = mGson.fromJson(response, type);
                    mAlertManagementView.RetrieveAlertNotificationsSuccessful(lAlertNotifications);

                } catch (Exception pException) {
                    if (DebugConstants.showLogMessages) {
                        pException.printStackTrace();
                    }
                    mAlertManagementView.RetrieveAlertNotificationsUnsuccessful(mAlertManagementView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            }
                break;
            // A successful delete uses only the uuid. The response body is not read.
            case "SafeAndSound/delete":
                mAlertManagementView.DeleteAlertNotificationSuccessful();
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String uuid, String description, int reference) {
        // Server failures forward their description and reference. Other uuids are ignored.
        switch (uuid){
            case "SafeAndSound/getalertnotifications":
                mAlertManagementView.RetrieveAlertNotificationsUnsuccessful(description,reference);
                break;
            case "SafeAndSound/delete":
                mAlertManagementView.DeleteAlertNotificationUnsuccessful(description,reference);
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
            // Finishing is signalled on MainPresenter's static view, not on this fragment. This
            // assumes the main view owns the busy indicator.
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Reports MainPresenter's tag rather than this class's own, so the request layer sees
        // these requests as belonging to the main presenter.
        return MainPresenter.TAG;
    }
}
