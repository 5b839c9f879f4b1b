/*
 * Builds the two trip report requests: one for a vehicle's trips between two dates and one for a
 * single trip's detail. Each request carries the token and is handed to a JsonWebRequest with the
 * caller's IWebRequest, and the two calls share no state.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.SendDetailedReport;
import za.co.sylario.netstar.safeandsound.webRequest.TripReportFilteredByDate;

public class TripReportManager {

    public static final String TAG = "TripReportManager";

    /**
     * fromDateTime and toDateTime are sent as the caller's strings, with no parsing or formatting
     * here, so the caller must already use the server's format; a null vehicleId is stored as a
     * null map value.
     */
    public void SendTripReportFilteredByDate(final String token, final Long vehicleId, final String fromDateTime, final String toDateTime,
                                             IWebRequest webRequest, SafeAndSoundApplication application) {
        TripReportFilteredByDate request = new TripReportFilteredByDate();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        params.put("fromDateTime", fromDateTime);
        params.put("toDateTime", toDateTime);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }

    public void SendDetailedTripReport(final String token, final Long tripId, IWebRequest webRequest, SafeAndSoundApplication application) {
        SendDetailedReport request = new SendDetailedReport();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("tripId", tripId);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }

}
