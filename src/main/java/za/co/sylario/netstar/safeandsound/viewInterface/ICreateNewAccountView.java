/*
 * Account-creation screen callbacks: error setters for the username, password, confirmation and
 * OTP fields, plus success and failure results for creating the account and for resending the OTP.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

public interface ICreateNewAccountView extends IBaseView
{
	void ClearAllErrors();

	void SetUsernameError(String errorMessage);

	void SetPasswordError(String errorMessage);

	void SetConfirmError(String errorMessage);

	void SetOtpError(String errorMessage);

	void CreateAccountSuccessful(String message);

	void CreateAccountUnsuccessful(String message, int errorCode);

	void ResendOtpSuccessful(String message);

	void ResendOtpUnsuccessful(String message, int errorCode);

}
