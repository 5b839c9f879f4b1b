/*
 * Defines the call that sets which vehicles are displayed, sending a token and ids under the
 * vehicleIds key, with method code 1 and Response as the reply key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetVehicleDisplayIds extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setdisplayvehicleids";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_DISPLAY_IDS = "vehicleIds";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
