/*
 * Defines the call that updates one trip, sending a token, tripId and isBusiness; method code 1,
 * with the reply read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdateTripInfo extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/updatetripinfo";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String TRIP_ID = "tripId";
            public static final String IS_BUSINESS = "isBusiness";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
