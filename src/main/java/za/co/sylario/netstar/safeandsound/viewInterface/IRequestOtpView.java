/*
 * OTP request screen: handles the account-number error, receives request results, shows the terms,
 * and lets the caller read the chosen notification method.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import za.co.sylario.netstar.safeandsound.common.NotificationMethods;

public interface IRequestOtpView extends IBaseView
{
	void ClearAccountNumberError();

	void SetInvalidAccountNumber(String errorMessage);

	void RequestOtpSuccessful(String message);

	void RequestOtpUnsuccessful(String message, int errorCode);

	NotificationMethods.NotificationMethod getNotificationMethod();

	void ShowTermsAndConditions(String TermsAndConditions);

}
