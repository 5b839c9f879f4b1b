/*
 * Builds push-notification web requests for a session token and starts them. Each method fills a
 * fresh parameter map, attaches it to a request object and constructs the matching request class,
 * which sends it. Results arrive on the given IWebRequest.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetPushNotifications;
import za.co.sylario.netstar.safeandsound.webRequest.RegisterDeviceForPushNotifications;
import za.co.sylario.netstar.safeandsound.webRequest.UpdatePushNotification;

public class PushNotificationManager
{
    //region Public Methods
    public void GetPushNotifications(String token, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        GetPushNotifications getPushNotificationsRequest = new GetPushNotifications();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        getPushNotificationsRequest.setParams(params);

        // Fetching goes through JsonArrayWebRequest, while registering and updating go through
        // JsonWebRequest.
        new JsonArrayWebRequest(iWebRequest, getPushNotificationsRequest, application);
    }

    public void RegisterDeviceForPushNotifications(String token, String handle, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        RegisterDeviceForPushNotifications registerDeviceForPushNotificationsRequest = new RegisterDeviceForPushNotifications();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("handle", handle);
        // The platform value is fixed to "gcm" for both registration and updates.
        params.put("platform", "gcm");

        registerDeviceForPushNotificationsRequest.setParams(params);

        // Three-argument form: monitored, and serialized with whatever Gson JsonWebRequest
        // currently holds.
        new JsonWebRequest(iWebRequest, registerDeviceForPushNotificationsRequest, application);

    }

    public void UpdatePushNotifications(String token, Long notificationId, Boolean active, IWebRequest iWebRequest, SafeAndSoundApplication application)
    {
        UpdatePushNotification updatePushNotification = new UpdatePushNotification();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("notificationId", notificationId);
        params.put("platform", "gcm");
        params.put("active", active);

        updatePushNotification.setParams(params);

        new JsonWebRequest(iWebRequest, updatePushNotification, application);
    }
    //endregion
}
