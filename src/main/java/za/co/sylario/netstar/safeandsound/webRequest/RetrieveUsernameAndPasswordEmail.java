/*
 * Defines the forgot-password call that goes by email: endpoint path under Registration, method
 * code 1, the single email input key and the Response key read from the reply.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class RetrieveUsernameAndPasswordEmail extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "Registration/forgotpasswordemail";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String EMAIL = "email";
        }

        public static class Result {
            public static final String RESPONSE = "Response";
        }
    }
}
