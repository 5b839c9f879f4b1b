/*
 * Defines the call that sends a detailed report for one trip: reporting endpoint, method code 1, a
 * token and tripId as inputs.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SendDetailedReport extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSoundReporting/senddetailtripreport";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String TRIP_ID = "tripId";
        }

        public static class Result {
            /**
             * The constant is spelled Response here but RESPONSE in the Registration classes; the
             * key string is identical.
             */
            public static final String Response = "Response";
        }
    }
}
