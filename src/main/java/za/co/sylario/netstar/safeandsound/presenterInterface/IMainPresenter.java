/*
 * Declares the main screen's calls for configuration, push registration, arm status, vehicles and
 * locations, trips, reports and alerts. Identifiers are boxed Long values, and date ranges are
 * passed as strings with no format fixed here.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IMainPresenter {

    void GetConfigurationSettings();

    void RegisterDeviceForPushNotifications(String token);

    void GetArmStatus(Long vehicleId);

    void SetArmStatus(Long vehicleId, String arm);

    void UpdateArmStatus(Long vehicleId, String armStatus);

    void GetVehicles();

    void GetAllVehicleLocations(boolean includeAny);

    void GetLatestVehicleTrip(Long vehicleId);

    void GetLatestTenVehicleTrips(Long vehicleId);

    void GetVehicleTrips(Long vehicleId, String fromDate, String toDate);

    void GetTripLocations(Long tripId);

    void GetTripAlerts(Long tripId);

    void UpdateTripInfo(Long tripId, Boolean isUpdated);

    void SendDetailedTripReport(Long tripId);

    void SendTripReportFilteredByDate(Long tripId, String fromDate, String toDate);

    void SendAlertReportFilteredByDate(Long tripId, String fromDate, String toDate);

    /**
     * extractionType and page are plain ints passed with the vehicle id, and their values are not
     * defined in this interface.
     */
    void GetLatestTenVehicleAlerts(Long vehicleId, int extractionType, int page);

    void GetVehicleAlerts(Long vehicleId, String fromDate, String toDate, int extractionType, int page);


}
