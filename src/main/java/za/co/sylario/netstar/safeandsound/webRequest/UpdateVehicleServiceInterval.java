/*
 * Defines the call that sets a vehicle's service interval, sending token, vehicleId and
 * serviceInterval; method code 1 and Response as the reply key, like the service-date call.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdateVehicleServiceInterval extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setserviceinterval";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String SERVICE_INTERVAL = "serviceInterval";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
