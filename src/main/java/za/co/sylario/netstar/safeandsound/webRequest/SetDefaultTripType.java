/*
 * Defines the call that sets a default trip type, taking a token, a vehicle key and a trip type,
 * with method code 1 and Response as reply key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetDefaultTripType extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setdefaulttriptype";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            /**
             * Holds the vehicleId key, so the value set under this constant identifies the
             * vehicle.
             */
            public static final String VEHICLE_TRIP_ID = "vehicleId";
            public static final String VEHICLE_TRIP_TYPE = "tripType";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
