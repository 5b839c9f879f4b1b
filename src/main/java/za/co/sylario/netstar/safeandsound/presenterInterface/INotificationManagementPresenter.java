/*
 * Declares listing push notifications and setting one active or inactive by its id.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface INotificationManagementPresenter {

    void RetrievePushNotifications(String token);
    void UpdatePushNotification(String token, Long pushNotificationId, boolean pushNotificationIsActive);

}
