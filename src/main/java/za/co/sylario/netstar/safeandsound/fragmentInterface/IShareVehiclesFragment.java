/*
 * Callbacks for receiving vehicles, delivered on success as a LongSparseArray keyed by long, or on
 * failure as an error body and status code.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import android.util.LongSparseArray;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.Vehicle;

public interface IShareVehiclesFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> vehicles);

    void UnsuccessfulVehiclesReceived(String errorBody, int statusCode);
}
