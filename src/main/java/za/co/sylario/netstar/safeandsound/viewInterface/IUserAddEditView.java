/*
 * Shared-vehicle-access user screen: confirming a user, sending account details by SMS or email,
 * saving the access record and loading vehicles, each with success and failure callbacks.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import android.util.LongSparseArray;

import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.model.Vehicle;

public interface IUserAddEditView extends IBaseView
{
	void ConfirmUserSuccessful(SharedVehicleAccess sharedVehicleAccess);

	void ConfirmUserUnsuccessful(String message, int errorCode);

	void SendAccountDetailsSMS();

	void SendAccountDetailsEmail();

	/**
	 * Takes the same SharedVehicleAccess type that ConfirmUserSuccessful and the save callback
	 * hand back.
	 */
	void SubmitConfirmUser(SharedVehicleAccess sharedVehicleAccess);

	void SendAccountDetailsSuccessful(String message);

	void SendAccountDetailsUnsuccessful(String message, int errorCode);

	void AddUpdateVehicleShareAccessSuccessful( SharedVehicleAccess updatedSharedVehicleAccess);

	void AddUpdateVehicleShareAccessUnsuccessful(String message, int errorCode);

	void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> activeVehicleMap);

	void UnsuccessfulVehiclesReceived(String message, int errorCode);

}
