/*
 * Each public method picks a request class and, for updates, one parameter name, then calls send.
 * send builds a fresh map, attaches it to the request, and wraps the request with the caller's
 * IWebRequest and the application in a new JsonWebRequest. No field is kept, so calls share no
 * state and may come in any order. The methods return nothing.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.BaseWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetVehicleNextServiceInfoForVehicle;
import za.co.sylario.netstar.safeandsound.webRequest.SetDefaultTripType;
import za.co.sylario.netstar.safeandsound.webRequest.UpdateVehicleLicenseRenewalDate;
import za.co.sylario.netstar.safeandsound.webRequest.UpdateVehicleNextServiceDate;
import za.co.sylario.netstar.safeandsound.webRequest.UpdateVehicleName;
import za.co.sylario.netstar.safeandsound.webRequest.UpdateVehicleOdometer;
import za.co.sylario.netstar.safeandsound.webRequest.UpdateVehicleServiceInterval;
import za.co.sylario.netstar.safeandsound.webRequest.VehicleByVehicleIdRequest;

/**
 * Reads and updates one vehicle's admin details. Every request carries the token and vehicleId,
 * plus at most one value; every reply is a JSON object (or ignored), so all go through the JSON
 * wrapper.
 */
public class VehicleAdminManager {

    public void GetVehicleByVehicleId(final String token, final Long vehicleId, IWebRequest webRequest, SafeAndSoundApplication application) {
        // Both reads pass a null key and value, so send puts only token and vehicleId into the
        // map.
        send(new VehicleByVehicleIdRequest(), token, vehicleId, null, null, webRequest, application);
    }

    public void GetVehicleNextServiceInfo(final String token, final Long vehicleId, IWebRequest webRequest, SafeAndSoundApplication application) {
        send(new GetVehicleNextServiceInfoForVehicle(), token, vehicleId, null, null, webRequest, application);
    }

    public void UpdateVehicleOdometerValue(final String token, final Long vehicleId, final int odometer, IWebRequest webRequest, SafeAndSoundApplication application) {
        // The int is boxed into the map, for example 152000 is stored as Integer 152000 under
        // odometerValue.
        send(new UpdateVehicleOdometer(), token, vehicleId, "odometerValue", odometer, webRequest, application);
    }

    public void UpdateVehicleServiceIntervalValue(final String token, final Long vehicleId, final int serviceInterval, IWebRequest webRequest, SafeAndSoundApplication application) {
        send(new UpdateVehicleServiceInterval(), token, vehicleId, "serviceInterval", serviceInterval, webRequest, application);
    }

    public void UpdateVehicleNextServiceDateValue(final String token, final Long vehicleId, final String serviceDate, IWebRequest webRequest, SafeAndSoundApplication application) {
        // The date string goes through unchanged; its format is not checked here.
        send(new UpdateVehicleNextServiceDate(), token, vehicleId, "serviceDate", serviceDate, webRequest, application);
    }

    public void UpdateVehicleLicenseRenewalDateValue(final String token, final Long vehicleId, final String renewalDate, IWebRequest webRequest, SafeAndSoundApplication application) {
        send(new UpdateVehicleLicenseRenewalDate(), token, vehicleId, "renewalDate", renewalDate, webRequest, application);
    }

    public void UpdateVehicleName(final String token, final Long vehicleId, final String name, IWebRequest webRequest, SafeAndSoundApplication application) {
        // A null name is still sent as a name entry with a null value, because send tests only the
        // key.
        send(new UpdateVehicleName(), token, vehicleId, "name", name, webRequest, application);
    }

    /**
     * tripType is "Business" or "Private".
     */
    public void UpdateDefaultTripType(final String token, final Long vehicleId, final String tripType, IWebRequest webRequest, SafeAndSoundApplication application) {
        // The value is not checked against the two allowed names before sending.
        send(new SetDefaultTripType(), token, vehicleId, "tripType", tripType, webRequest, application);
    }

    /**
     * A null key sends only the token and vehicleId.
     */
    private void send(BaseWebRequest request, final String token, final Long vehicleId, final String key, final Object value,
                      IWebRequest webRequest, SafeAndSoundApplication application) {
        // A new map per call keeps one request's parameters out of another's.
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // HashMap accepts null values, so a null token or vehicleId is stored rather than
        // rejected.
        params.put("vehicleId", vehicleId);
        if (key != null) {
            params.put(key, value);
        }
        // Parameters go onto the request before it is wrapped, so the wrapper is built around a
        // request that already carries them.
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }
}
