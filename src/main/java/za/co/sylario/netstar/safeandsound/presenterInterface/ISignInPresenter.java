/*
 * Declares sign-in from ISignInUserInput, plus follow-up calls for subscriber info, the emergency
 * number, sign-up, configuration settings, and a vehicle image fetched by token, id and key.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.modelInterface.ISignInUserInput;

public interface ISignInPresenter {

    void SignInUser(ISignInUserInput mSignInUserInput);

    void RequestSubscriberInfo();

    void GetEmergencyNumber();

    void SignUpUser();

    void GetConfigurationSettings();

    void GetVehicleImage(String token, String vehicleId, String authKey);
}
