/*
 * Describes the "SafeAndSound/emergencynumber" request. It defines a Result key but no Input keys,
 * not even "token".
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class EmergencyNumber extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/emergencynumber";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        public static class Result {

            public static final String Response = "Response";
        }
    }
}
