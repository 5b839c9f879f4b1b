/*
 * Declares what a request for a code needs: an account number and the notification method to send
 * it by.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

import za.co.sylario.netstar.safeandsound.common.NotificationMethods;

public interface IRequestCodeInput {
    String getAccountNumber();
    NotificationMethods.NotificationMethod getNotificationMethod();
}
