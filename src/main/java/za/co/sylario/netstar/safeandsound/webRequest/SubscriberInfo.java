/*
 * Defines the subscriber-details call, taking only a token; unlike most calls here it declares no
 * Result class.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SubscriberInfo extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/subscriber";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
        }
    }
}
