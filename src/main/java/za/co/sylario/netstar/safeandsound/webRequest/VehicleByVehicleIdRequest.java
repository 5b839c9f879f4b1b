/*
 * Defines the call that fetches one vehicle by id, taking a token and vehicleId; it declares no
 * Result keys.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class VehicleByVehicleIdRequest extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/getvehicle";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
        }
    }
}
