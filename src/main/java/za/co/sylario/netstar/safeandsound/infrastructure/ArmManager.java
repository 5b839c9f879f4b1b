package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.GetArmStatus;
import za.co.sylario.netstar.safeandsound.webRequest.SetArmStatus;

/**
 * Reads and sets a vehicle's arm state. Both replies are JSON objects, so both go through the JSON
 * wrapper.
 */
public class ArmManager {

    public void GetArmStatus(final String token, final Long vehicleId, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetArmStatus request = new GetArmStatus();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }

    /**
     * The status is one of the VehicleArmingStates names, e.g. "Armed". The reply body is not read.
     */
    public void SetArmStatus(final String token, final Long vehicleId, final String status, IWebRequest webRequest, SafeAndSoundApplication application) {
        SetArmStatus request = new SetArmStatus();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        params.put("status", status);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest, request, application);
    }
}
