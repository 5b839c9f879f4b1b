/*
 * Callbacks for a push notification settings screen: retrieving the notifications and updating
 * them, each as a Successful method and an Unsuccessful one with an error body and status code,
 * plus the application accessor.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.Notification;

public interface INotificationManagementFragment
{
    void RetrievePushNotificationsSuccessful(ArrayList<Notification> notifications);

    void RetrievePushNotificationsUnsuccessful(String errorBody, int statusCode);

    void UpdatePushNotificationSuccessful();

    void UpdatePushNotificationsUnsuccessful(String errorBody, int statusCode);

    SafeAndSoundApplication getSafeAndSoundApplication();
}
