/*
 * Defines the Registration call that fetches the terms and conditions; it declares no inputs, and
 * its reply is read under Content rather than Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class TermsAndConditions extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "Registration/termsandconditions";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Result {
            public static final String CONTENT = "Content";
        }
    }
}
