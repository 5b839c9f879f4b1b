/*
 * Vehicle-filter screen callbacks: the subscriber's vehicles arrive in a LongSparseArray, and
 * saving display IDs reports success or a failure with a message and an error code.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import android.util.LongSparseArray;

import za.co.sylario.netstar.safeandsound.model.Vehicle;

public interface IMyVehicleFilterView extends IBaseView
{
	void RetrieveVehicleListSuccessful(LongSparseArray<Vehicle> subscriberVehicles);

	void RetrieveVehicleListUnsuccessful(String message, int errorCode);

	void SetVehicleDisplayIDsSuccessful();

	void SetVehicleDisplayIDsUnsuccessful(String message, int errorCode);

}
