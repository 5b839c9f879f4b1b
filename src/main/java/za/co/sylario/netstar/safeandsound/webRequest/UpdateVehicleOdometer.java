/*
 * Defines the call that sets a vehicle's odometer reading under odometerValue, together with token
 * and vehicleId; method code 1, with the reply read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdateVehicleOdometer extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setodometer";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String ODOMETER_VALUE = "odometerValue";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
