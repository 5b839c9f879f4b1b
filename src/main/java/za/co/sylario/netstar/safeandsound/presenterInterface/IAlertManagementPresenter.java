/*
 * Declares token-based listing of alert notifications and deletion of one by its Long id.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IAlertManagementPresenter {

    void RetrieveAlertNotifications(String token);
    void DeleteAlertNotification(String token, Long AlertId);
}
