/*
 * Counterpart of the email forgot-password call that goes by SMS; it differs only in its endpoint
 * path and its single input key, sms.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class RetrieveUsernameAndPasswordSMS extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "Registration/forgotpasswordsms";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String SMS = "sms";
        }

        public static class Result {
            public static final String RESPONSE = "Response";
        }
    }
}
