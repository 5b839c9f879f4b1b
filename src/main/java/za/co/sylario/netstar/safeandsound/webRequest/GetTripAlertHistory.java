/*
 * Describes the "SafeAndSound/tripnotificationhistory" request for one trip, with keys for the
 * trip id, the token and whether to include addresses.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetTripAlertHistory extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/tripnotificationhistory";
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
            /**
             * "includeAddress" is the same key string that GetVehicleTripLocations and the other
             * history requests use.
             */
            public static final String IS_INCLUDE_ADDRESS = "includeAddress";
            public static final String TOKEN = "token";
            public static final String TRIP_ID = "tripId";
        }
    }
}
