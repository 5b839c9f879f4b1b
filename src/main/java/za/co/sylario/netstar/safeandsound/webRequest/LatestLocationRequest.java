/*
 * Describes the "SafeAndSound/latestlocation" request, with keys for the token, whether to include
 * addresses, and the vehicles.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class LatestLocationRequest extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/latestlocation";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        public static class Result {

            public static final String Response = "Response";
        }

        public static class Input {
            public static final String INCLUDE_ADDRESS = "includeAddress";
            public static final String TOKEN = "token";
            /**
             * Both a singular "vehicleId" key and a plural "vehicleIds" key are defined, and this
             * class does not say which one a caller should set.
             */
            public static final String VEHICLE_ID = "vehicleId";
            public static final String VEHICLE_IDS = "vehicleIds";
        }
    }
}
