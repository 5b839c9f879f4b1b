/*
 * Describes the request sent to the "SafeAndSound/addorupdatealerts" endpoint, with the key names
 * its parameters and result use.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class AddOrUpdateAlert extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/addorupdatealerts";
    }

    /**
     * Returns the same value BaseWebRequest already returns, so removing this override would
     * change nothing.
     */
    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        public static class Result {
            public static final String Response = "Response";
        }

        public static class Input {
            public static final String NOTIFICATION = "notification";
            public static final String TOKEN = "token";
        }
    }

}
