/*
 * Defines the call that fetches vehicles, taking a token and a vehicleIds key; like the
 * single-vehicle call it declares no Result keys.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class VehiclesRequest extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/vehicles";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_IDS = "vehicleIds";
        }
    }
}
