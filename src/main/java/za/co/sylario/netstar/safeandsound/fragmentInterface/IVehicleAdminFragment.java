/*
 * Callbacks for a vehicle settings screen: retrieving the vehicle, its next-service info and its
 * locations, and updating its name, trip type, service interval, licence renewal date, odometer
 * and next service date. Each operation has a Successful method and an Unsuccessful one with an
 * error body and status code, and the update successes carry no data.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.List;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleNextServiceInfo;

public interface IVehicleAdminFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    void RetrieveVehicleByVehicleIdSuccessful(Vehicle vehicle);

    void RetrieveVehicleByVehicleIdUnsuccessful(String errorBody, int statusCode);

    void RetrieveVehicleServiceInfoSuccessful(VehicleNextServiceInfo vehicleNextServiceInfo);

    void RetrieveVehicleServiceInfoUnsuccessful(String errorBody, int statusCode);

    void UpdateVehicleNameSuccessful();

    void UpdateVehicleNameUnsuccessful(String errorBody, int statusCode);

    void UpdateVehicleTripTypeSuccessful();

    void UpdateVehicleTripTypeUnsuccessful(String errorBody, int statusCode);

    void UpdateVehicleServiceIntervalValueSuccessful();

    void UpdateVehicleServiceIntervalValueUnsuccessful(String errorBody, int statusCode);

    void UpdateVehicleLicenseRenewalDateValueSuccessful();

    void UpdateVehicleLicenseRenewalDateValueUnsuccessful(String errorBody, int statusCode);

    void UpdateVehicleOdometerValueSuccessful();

    void UpdateVehicleOdometerValueUnsuccessful(String errorBody, int statusCode);

    void UpdateVehicleNextServiceDateValueSuccessful();

    void UpdateVehicleNextServiceDateValueUnsuccessful(String errorBody, int statusCode);

    /**
     * Location results arrive as a List, whereas the other retrieve callbacks take single objects.
     */
    void SuccessfulVehicleLocationsReceived(List<VehicleLocation> vehicleLocations);

    void UnsuccessfulVehicleLocationsReceived(String errorBody, int statusCode);

    /**
     * Triggers with no arguments or result, declared alongside the callbacks.
     */
    void RetrieveVehicleAdminInfo();

    void SetVehicleInfo();

}
