/*
 * Describes the "SafeAndSound/pushnotifications" request, whose only key is "token". It defines no
 * Result class.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetPushNotifications extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/pushnotifications";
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
