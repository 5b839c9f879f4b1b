/*
 * Defines the username-recovery call on the Registration endpoints: relative path, method code 1,
 * and keys for a communication type and a value field, with the reply read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class RetrieveUsername extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "Registration/retrieveusername";
    }

    /**
     * Code 1 is what every BaseWebRequest subclass in this package returns.
     */
    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String COMMUNICATION_TYPE = "communicationType";
            public static final String VALUE = "value";
        }

        public static class Result {
            public static final String RESPONSE = "Response";
        }
    }
}
