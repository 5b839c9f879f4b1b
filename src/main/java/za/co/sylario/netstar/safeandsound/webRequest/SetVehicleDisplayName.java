/*
 * Defines the call that sets the vehicle display name, taking a token and vehicleDisplayName but,
 * unlike UpdateVehicleName, no vehicleId; method code 1, reply read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetVehicleDisplayName extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setdisplayvehiclename";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_DISPLAY_NAME = "vehicleDisplayName";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
