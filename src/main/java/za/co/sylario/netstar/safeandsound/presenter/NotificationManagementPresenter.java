/*
 * Fetches the user's push notification settings and updates a single setting, passing parsed lists
 * or errors to the notification fragment. Neither action marks anything busy. The finish signal
 * goes to the main view obtained from MainPresenter.getMainView(), and only once the reported
 * queue size is zero or less, so this presenter shares its busy indicator with the main screen.
 * getRequestPresenter likewise returns MainPresenter's tag instead of its own.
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
import za.co.sylario.netstar.safeandsound.fragmentInterface.INotificationManagementFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.PushNotificationManager;
import za.co.sylario.netstar.safeandsound.model.Notification;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.INotificationManagementPresenter;

public class NotificationManagementPresenter implements INotificationManagementPresenter, IWebRequest {
    private static final String TAG = NotificationManagementPresenter.class.getSimpleName();
    /**
     * Receives results only; busy and finish calls never go to this fragment.
     */
    INotificationManagementFragment mNotificationManagementView;
    private Gson mGson = new GsonBuilder().create();

    public NotificationManagementPresenter(INotificationManagementFragment view) {
        mNotificationManagementView = view;
    }

    @Override
    public String getRequestPresenter() {
        // Returns MainPresenter.TAG instead of this class's TAG, which is used only for logging.
        return MainPresenter.TAG;
    }

    @Override
    public void RetrievePushNotifications(String apiToken) {
        // The caller supplies the token here, unlike the presenters that read
        // SettingsConfiguration.
        new PushNotificationManager().GetPushNotifications(apiToken, this,
                mNotificationManagementView.getSafeAndSoundApplication());
    }

    @Override
    public void UpdatePushNotification(String apiToken, Long notificationId, boolean notificationValue) {
        // The boxed notificationId and the new flag are passed to the manager as given.
        new PushNotificationManager().UpdatePushNotifications(apiToken, notificationId, notificationValue, this,
                mNotificationManagementView.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String requestName, String response) {
        switch (requestName) {
            case "SafeAndSound/pushnotifications":
                try {
                    // The TypeToken subclass keeps the generic List<Notification> type for Gson.
                    Type type = new TypeToken<List<Notification>>() {
                    }.getType();
                    // For a null or empty response Gson returns null. Nothing here dereferences
                    // the list, so the view receives that null.
                    ArrayList<Notification> pushNotifications = mGson.fromJson(response, type);
                    mNotificationManagementView.RetrievePushNotificationsSuccessful(pushNotifications);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mNotificationManagementView.RetrievePushNotificationsUnsuccessful(mNotificationManagementView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "SafeAndSound/updatepushnotifications":
                // The update response body is ignored.
                mNotificationManagementView.UpdatePushNotificationSuccessful();
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String requestName, String response, int statusCode) {
        switch (requestName) {
            case "SafeAndSound/pushnotifications":
                mNotificationManagementView.RetrievePushNotificationsUnsuccessful(response, statusCode);
                break;
            case "SafeAndSound/updatepushnotifications":
                // This log line is written only when debug logging is enabled. The view is told
                // about the failure either way.
                if (DebugConstants.showLogMessages)
                    Log.d(TAG, "Push Notification Updated Failed");
                mNotificationManagementView.UpdatePushNotificationsUnsuccessful(response, statusCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest webRequest, int queueSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + queueSize);
        // Finishes only when the reported queue size is zero or less, so a request that ends while
        // others are still counted leaves the main view busy.
        if (queueSize <= 0)
            MainPresenter.getMainView().SetFinishProcessing();
    }
}
