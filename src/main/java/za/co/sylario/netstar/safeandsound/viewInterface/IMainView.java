/*
 * Main-screen contract that mixes requests the screen carries out itself (fetching alerts and
 * trips, sending reports, handling vehicle buttons) with results delivered back to it for
 * configurations, vehicles, locations, trips, alerts and arm status. Most results come as a
 * Successful/Unsuccessful pair with a message and an integer error code. The screen also exposes
 * its own state, such as the active vehicle, the active-vehicle map and the action container's
 * height.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleTrip;

public interface IMainView extends IBaseView
{
	/**
	 * Date bounds are plain strings. alertType is an int whose values this interface does not
	 * define.
	 */
	void GetAlerts(String fromDate, String toDate, int alertType);

	void GetTrips(String fromDate, String toDate);

	void LockNavigationDrawer(boolean state);

	/**
	 * Returns only the map section of the configuration settings, not the whole
	 * ConfigurationSettings.
	 */
	ConfigurationSettings.DecartaMaps GetMapConfigurations();

	void SuccessfulGetConfigurations(ConfigurationSettings configurationSettings);

	void UnsuccessfulGetConfigurations(String message, int errorCode);

	void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> vehicles);

	void UnsuccessfulVehiclesReceived(String message, int errorCode);

	void SuccessfulVehicleTripLocationReceived(ArrayList<VehicleLocation> vehicleLocationsList);

	void UnsuccessfulVehicleTripLocationReceived(String message, int errorCode);

	/**
	 * Unlike the other vehicle results, locations arrive in a Map keyed by Long.
	 */
	void SuccessfulVehicleLocationsReceived(Map<Long, VehicleLocation> algorithmicCurrentVehicleLocationsMap);

	void DrawVehiclesOnMap();

	void SuccessfulVehicleTripByDateRangeReceived(ArrayList<VehicleTrip> vehicleTripsList);

	void UnsuccessfulVehicleTripByDateRangeReceived(String message, int errorCode);

	void SuccessfulVehicleAlertsByDateRangeReceived(ArrayList<VehicleAlert> vehicleAlertList);

	void UnsuccessfulVehicleAlertsByDateRangeReceived(String message, int errorCode);

	/**
	 * A selected trip or alert is always drawn together with the vehicle it belongs to.
	 */
	void DrawSelectedTrip(Vehicle activeTripVehicle, VehicleTrip selectedTrip);

	void DrawSelectedAlert(Vehicle activeAlertVehicle,VehicleAlert selectedAlert);

	void SuccessfulTripAlertsReceived(ArrayList<VehicleAlert> alerts);

	void UnsuccessfulTripAlertsReceived(String message, int errorCode);

	void UpdateArmStatus(String currentArmStatus);

	void CheckVehicleArmStatus(Vehicle selectedArmStatusVehicle);

	/**
	 * Takes a boxed Long and Boolean, so at the type level either argument can be null.
	 */
	void UpdateVehicleTripInfo(Long activeVehicleVin, Boolean header);

	void SuccessfulUpdateVehicleTripInfo();

	void UnsuccessfulUpdateVehicleTripInfo(String message, int errorCode);

	void SuccessfulVehicleStatusReceived(String result);

	void UnsuccessfulVehicleStatusReceived(String message, int errorCode);

	void GetLatestTenTrips();

	void SuccessfulTenVehicleLatestTripsReceived(ArrayList<VehicleTrip> latestTenTripsArrayList);

	void GetLatestTenAlerts();

	void SuccessfulVehicleLatestTripReceived(VehicleTrip vehicleTrip);

	void UnsuccessfulVehicleLatestTripReceived(String message, int errorCode);

	void SuccessfulVehicleAlertsReceived(ArrayList<VehicleAlert> vehicleAlerts);

	void UnsuccessfulVehicleAlertsReceived(String message, int errorCode);

	//VehicleActionContainer
	void HideVehicleActionContainer();

	/**
	 * Showing the container needs the selected vehicle, while hiding it takes no argument.
	 * IsVehicleActionContainerEnabled toggles it separately from visibility.
	 */
	void ShowVehicleActionContainer(Vehicle selectedVehicle);

	void IsVehicleActionContainerEnabled(boolean enable);

	int GetVehicleActionContainerHeight();

	void SendDetailedTripReport(Long tripId);

	void SuccessfulDetailedReportSend(String message);

	/**
	 * Report-send failures take only a message, with no error code, unlike the other failure
	 * callbacks here.
	 */
	void UnSuccessfulDetailedReportSend(String message);

	void SendTripReportFilteredByDate(Long vehicleTripId, String fromDate, String toDate);

	void SuccessfulTripReportFilteredByDateSend(String message);

	void UnSuccessfulTripReportFilteredByDateSend(String message);

	/**
	 * Trip reports are filtered by a trip id and alert reports by a vehicle VIN, both with string
	 * date bounds.
	 */
	void SendAlertReportFilteredByDate(Long vehicleVin, String fromDate, String toDate);

	void SuccessfulAlertReportFilteredByDateSend(String message);

	void UnSuccessfulAlertReportFilteredByDateSend(String message);

	//Vehicle Buttons
	void SetActiveButton(Vehicle activeVehicle);

	void ClearActiveButton();

	void ResetVehicleButtons();

	void ActiveButtonClick();

	void AllVehicleButtonClick();

	/**
	 * Lets collaborators read the active-vehicle map in the same LongSparseArray shape that
	 * SuccessfulVehiclesReceived delivers.
	 */
	LongSparseArray<Vehicle> GetActiveVehicleMap();

	Vehicle GetActiveVehicle();

	void IsAllButtonEnabled(boolean status);

	void HideSearchResultsButton();

	void ClearAllVehiclesButton();

	boolean checkMenu(String menuName);
}
