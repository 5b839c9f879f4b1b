/*
 * Declares per-vehicle admin calls keyed by a Long id, covering the name, odometer, service
 * interval and dates, default trip type, and lookups.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IVehicleAdminPresenter {

    void UpdateVehicleName(Long vehicleId, String vehicleName);
    void RetrieveVehicleByVehicleId(Long vehicleId);
    void RetrieveVehicleNextServiceInfo(Long vehicleId);
    void UpdateVehicleOdometer(Long vehicleId, int odomaterReading);
    void UpdateVehicleServiceInterval(Long vehicleId, int timeInterval);
    void UpdateVehicleNextServiceDate(Long vehicleId, String nextServiceDate);
    void UpdateVehicleLicenseRenewalDate(Long vehicleId, String licenseRenewalDate);
    void UpdateDefaultTripType(Long vehicleId, String tripType);
    /**
     * fields is passed as a raw int array, and no codes for it are defined in this interface.
     */
    void GetActiveVehicleLatestLocation(Long vehicleId, int[] fields);
}
