/*
 * Sign-in screen contract: field errors, the sign-up entry point, the sign-in result, and the
 * results for subscriber info and configurations, each failure carrying a message and an error
 * code.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Subscriber;

public interface ISignInView extends IBaseView
{
	void ClearUsernameError();

	void ClearPasswordError();

	void SetInvalidUsername(String errorMessage);

	void SetInvalidPassword(String errorMessage);

	void SignUpUser();

	void SuccessfulSignIn();

	void UnsuccessfulSignIn(String message, int errorCode);

	void RequestSubscriberInfoSuccessful(Subscriber subscriber);

	void RequestSubscriberInfoUnsuccessful(String message, int errorCode);

	/**
	 * The emergency number is handed over as a plain string, with no failure counterpart.
	 */
	void SetEmergencyNumber(String emergencyNumber);

	void SuccessfulGetConfigurations(ConfigurationSettings configurationSettings);

	void UnsuccessfulGetConfigurations(String message, int errorCode);

}
