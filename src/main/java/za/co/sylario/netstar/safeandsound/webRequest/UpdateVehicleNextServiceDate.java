/*
 * Defines the call that sets a vehicle's next service date, sending token, vehicleId and
 * serviceDate; method code 1, with the reply read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdateVehicleNextServiceDate extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setnextservicedate";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String SERVICE_DATE = "serviceDate";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
