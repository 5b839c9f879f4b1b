/*
 * Builds the parameter maps for the alert-history calls and passes each one to a web request
 * class, which queues it and later reports back through the given IWebRequest callback. Each
 * method fills a new HashMap whose keys are the field names the server expects and attaches it to
 * the matching descriptor with setParams. It then constructs the request object only for its side
 * effect of queuing the call. The three Get methods use the array request, so their results arrive
 * as JSON array text; the report call uses the object request.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.AlertReportFilteredByDate;
import za.co.sylario.netstar.safeandsound.webRequest.GetTripAlertHistory;
import za.co.sylario.netstar.safeandsound.webRequest.GetVehicleAlerts;
import za.co.sylario.netstar.safeandsound.webRequest.GetVehicleLatestAlert;

public class AlertManager
{
    /**
     * Nothing is returned here. The outcome reaches requestVolleyResponse later, tagged with the
     * descriptor's endpoint so the callback can tell this reply apart from others.
     */
    public void GetTripAlerts(String token, Long tripId, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetTripAlertHistory server = new GetTripAlertHistory();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("tripId", tripId);
        map.put("includeAddress", true);
        server.setParams(map);

        new JsonArrayWebRequest(requestVolleyResponse, server, application);
    }

    /**
     * The dates are passed through as strings without parsing, so they must already be in the
     * format the server accepts. numberOfItems is sent under the key lastNoOfHistoryItems.
     */
    public void GetVehicleAlerts(String token, Long vehicleId, String fromDate, String toDate,
                                 int notificationMessageTypeId, int numberOfItems,
                                 IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetVehicleAlerts server = new GetVehicleAlerts();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("vehicleId", vehicleId);
        map.put("fromDate", fromDate);
        map.put("toDate", toDate);
        map.put("notificationMessageTypeId", notificationMessageTypeId);
        map.put("lastNoOfHistoryItems", numberOfItems);
        map.put("includeAddress", true);
        server.setParams(map);

        new JsonArrayWebRequest(requestVolleyResponse, server, application);
    }

    /**
     * Unlike GetVehicleAlerts, this sends no date range, only how many of the newest alerts to
     * return.
     */
    public void GetVehicleLatestAlerts(String token, Long vehicleId, int notificationMessageTypeId,
                                       int numberOfAlerts, IWebRequest requestVolleyResponse, SafeAndSoundApplication application)
    {
        GetVehicleLatestAlert server = new GetVehicleLatestAlert();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("vehicleId", vehicleId);
        map.put("notificationMessageTypeId", notificationMessageTypeId);
        map.put("numberOfAlerts", numberOfAlerts);
        map.put("includeAddress", true);
        server.setParams(map);

        new JsonArrayWebRequest(requestVolleyResponse, server, application);
    }

    /**
     * Uses fromDateTime and toDateTime as key names, not fromDate and toDate, and sends no
     * includeAddress flag.
     */
    public void SendAlertReportFilteredByDate(String token, Long vehicleId, String selectedFromDateTime,
                                          String selectedToDateTime, IWebRequest request, SafeAndSoundApplication application)
    {
        AlertReportFilteredByDate server = new AlertReportFilteredByDate();

        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("vehicleId", vehicleId);
        map.put("fromDateTime", selectedFromDateTime);
        map.put("toDateTime", selectedToDateTime);
        server.setParams(map);

        new JsonWebRequest(request, server, application);
    }
}
