/*
 * Change-password screen callbacks: a ClearAllErrors reset, an error setter per field, and success
 * or failure results with a message and an error code.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

public interface IChangePasswordView extends IBaseView
{
	void ClearAllErrors();

	void SetCurrentPasswordError(String errorMessage);

	void SetNewPasswordError(String errorMessage);

	void SetConfirmNewPasswordError(String errorMessage);

	void SetConfirmError(String errorMessage);

	void ChangePasswordSuccessful(String message);

	void ChangePasswordUnsuccessful(String message, int errorCode);

}
