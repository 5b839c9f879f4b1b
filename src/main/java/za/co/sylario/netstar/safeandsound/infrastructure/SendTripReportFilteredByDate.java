package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConstants;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetVehicleLatestTrip;
import za.co.sylario.netstar.safeandsound.webRequest.GetVehicleTripLocations;
import za.co.sylario.netstar.safeandsound.webRequest.GetVehicleTrips;
import za.co.sylario.netstar.safeandsound.webRequest.UpdateTripInfo;

/**
 * Trip requests for the main screen: latest trips, trips in a date range, a trip's locations and
 * the business flag. Despite the name it sends no report; reports go through TripReportManager.
 */
public class SendTripReportFilteredByDate {

    /**
     * Asks for a single trip, for the last trip bar. MainPresenter sends the replies of
     * GetLatestTenTrips to the trip list, whatever their count.
     */
    public void GetLatestTrip(final String token, final Long vehicleId, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetLatestTrips(token, vehicleId, 1, webRequest, application);
    }

    public void GetLatestTenTrips(final String token, final Long vehicleId, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetLatestTrips(token, vehicleId, 10, webRequest, application);
    }

    private void GetLatestTrips(final String token, final Long vehicleId, final int numberOfTrips, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetVehicleLatestTrip request = new GetVehicleLatestTrip();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        params.put("numberOfTrips", numberOfTrips);
        params.put("includeAddress", SettingsConstants.IS_INCLUDE_ADDRESS);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest, request, application);
    }

    public void GetTripLocations(final String token, final Long tripId, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetVehicleTripLocations request = new GetVehicleTripLocations();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("tripId", tripId);
        params.put("includeAddress", SettingsConstants.IS_INCLUDE_ADDRESS);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest, request, application);
    }

    /**
     * The dates are sent as given. At most 50 trips come back, latest first, the same limit the
     * alert search uses.
     */
    public void GetTrips(final String token, final Long vehicleId, final String fromDate, final String toDate,
                         IWebRequest webRequest, SafeAndSoundApplication application) {
        GetVehicleTrips request = new GetVehicleTrips();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);
        params.put("numberOfTrips", 50);
        params.put("orderBy", SettingsConstants.DEFAULT_ORDER_BY);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest, request, application);
    }

    /**
     * The reply body is not read, so the JSON wrapper is used.
     */
    public void UpdateTripInfo(final String token, final Long tripId, final Boolean isBusiness, IWebRequest webRequest, SafeAndSoundApplication application) {
        UpdateTripInfo request = new UpdateTripInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("tripId", tripId);
        params.put("isBusiness", isBusiness);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }
}
