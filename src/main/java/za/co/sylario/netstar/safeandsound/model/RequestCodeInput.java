/*
 * Value holder handed around as IRequestCodeInput. The constructor takes the account number and
 * the notification channel, and the two getters return them unchanged.
 */
package za.co.sylario.netstar.safeandsound.model;

import za.co.sylario.netstar.safeandsound.common.NotificationMethods;
import za.co.sylario.netstar.safeandsound.modelInterface.IRequestCodeInput;

/**
 * Holds the account number and the chosen channel for a one-time code request.
 */
public class RequestCodeInput implements IRequestCodeInput {
    String mAccountNumber;
    NotificationMethods.NotificationMethod mNotificationMethod;

    /**
     * Neither argument is checked, so a null account number or method is stored and returned as
     * is.
     */
    public RequestCodeInput(String accountNumber, NotificationMethods.NotificationMethod notificationMethod) {
        mAccountNumber = accountNumber;
        mNotificationMethod = notificationMethod;
    }

    @Override
    public String getAccountNumber() {
        return mAccountNumber;
    }

    @Override
    public NotificationMethods.NotificationMethod getNotificationMethod() {
        return mNotificationMethod;
    }
}
