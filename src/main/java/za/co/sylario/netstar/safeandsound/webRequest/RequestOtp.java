/*
 * Defines the one-time-password call on the Registration endpoints: its relative path, method code
 * 1, and the string keys used for its inputs and its reply.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class RequestOtp extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "Registration/requestonetimepassword";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String ACCOUNT_NUMBER = "accountNumber";
            /**
             * The key sent is communicationType, the same key RetrieveUsername uses for its
             * channel.
             */
            public static final String NOTIFICATIONS_METHOD = "communicationType";
        }

        public static class Result {
            public static final String RESPONSE = "Response";
        }
    }
}
