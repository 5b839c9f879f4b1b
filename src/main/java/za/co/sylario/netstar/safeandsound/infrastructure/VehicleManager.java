/*
 * Starts the vehicle calls: the vehicle list, a vehicle image and the latest locations. The list
 * and location calls put the token and ids into a params map and use JsonArrayWebRequest. The
 * image call instead sets fields on the request object directly and goes through ImageWebRequest,
 * reporting to its own IWebImageRequest callback.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.HashMap;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebImageRequest;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.webRequest.LatestLocationRequest;
import za.co.sylario.netstar.safeandsound.webRequest.VehicleImageRequest;
import za.co.sylario.netstar.safeandsound.webRequest.VehiclesRequest;

public class VehicleManager {

    public void GetVehicles(final String token, final int[] vehicleIds, IWebRequest webRequest, SafeAndSoundApplication application) {
        VehiclesRequest request = new VehiclesRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleIds", vehicleIds);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest, request, application);
    }

    /**
     * Sends no token and builds no params map; packageName, size and imageName are set on the
     * VehicleImageRequest itself.
     */
    public void GetVehicleImage(final String packageName, final String size, final String imageName, IWebImageRequest iWebImageRequest, SafeAndSoundApplication webRequestQueue) {
        VehicleImageRequest request = new VehicleImageRequest();
        request.setPackageName(packageName);
        request.setSize(size);
        request.setImageName(imageName);
        ImageWebRequest imageWebRequest = new ImageWebRequest(iWebImageRequest, request, webRequestQueue);
    }

    /**
     * Sends both the single vehicleId and the vehicleIds array and always asks for addresses. It
     * is the only method here that forwards a shouldCache choice.
     */
    public void GetLatestLocations(final String token, final Long vehicleId, final int[] vehicleIds, IWebRequest webRequest,
                                   SafeAndSoundApplication application, boolean shouldCache) {
        LatestLocationRequest request = new LatestLocationRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleId", vehicleId);
        params.put("vehicleIds", vehicleIds);
        params.put("includeAddress", true);
        request.setParams(params);
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest, request, application, shouldCache);
    }
}
