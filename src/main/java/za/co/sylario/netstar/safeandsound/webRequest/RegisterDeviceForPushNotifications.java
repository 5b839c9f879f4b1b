/*
 * Describes the "SafeAndSound/registerdeviceforpushnotifications" request, with "handle",
 * "platform" and "token" as Input keys and "Response" as its Result key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class RegisterDeviceForPushNotifications extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/registerdeviceforpushnotifications";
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
             * These are key names only, and HashMap lookups match exactly, so callers must use
             * these strings unchanged.
             */
            public static final String HANDLE = "handle";
            public static final String PLATFORM = "platform";
            public static final String TOKEN = "token";
        }
    }
}
