/*
 * Describes the "SafeAndSound/changepassword" request and names the current-password, new-password
 * and token keys.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class ChangePassword extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/changepassword";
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
             * These constants hold only key names, never password values.
             */
            public static final String CURRENT_PASSWORD = "currentPassword";
            public static final String NEW_PASSWORD = "newPassword";
            public static final String TOKEN = "token";
        }
    }
}
