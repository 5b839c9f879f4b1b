/*
 * Defines the call that updates push-notification settings: inputs are platform, notificationId,
 * token and active, with method code 1 and Response as the reply key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdatePushNotification extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/updatepushnotifications";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String PLATFORM = "platform";
            public static final String NOTIFICATION_ID = "notificationId";
            public static final String TOKEN = "token";
            public static final String ACTIVE = "active";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
