/*
 * Defines the call that sets the time zone by name: endpoint, method code 1, inputs token and
 * timeZoneName, and Response as the reply key; like the measurement call it takes no vehicle id.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetTimeZone extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/settimezone";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String TIME_ZONE_NAME = "timeZoneName";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
