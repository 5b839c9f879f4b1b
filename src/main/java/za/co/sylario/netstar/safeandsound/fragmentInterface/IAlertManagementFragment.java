/*
 * Callbacks and actions for an alert notification screen: the results of retrieving and deleting
 * notifications, each as a Successful method and an Unsuccessful one with an error body and status
 * code, plus lookup by vehicle id and type, and edit and delete by vehicle id and header.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.AlertNotification;

public interface IAlertManagementFragment
{
    void RetrieveAlertNotificationsSuccessful(ArrayList<AlertNotification> alertNotifications);

    SafeAndSoundApplication getSafeAndSoundApplication();

    AlertNotification GetAlertNotification(String vehicleId,String notificationType);

    void RetrieveAlertNotificationsUnsuccessful(String errorBody, int statusCode);

    void DeleteAlertNotificationSuccessful();

    void DeleteAlertNotificationUnsuccessful(String errorBody, int statusCode);

    void EditAlertNotification(String vehicleId, String alertNotificationHeader);

    void DeleteAlertNotification(String vehicleId, String alertNotificationHeader);
}
