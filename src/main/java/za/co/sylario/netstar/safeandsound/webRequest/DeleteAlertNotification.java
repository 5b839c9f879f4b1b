/*
 * Describes a request to "SafeAndSound/delete" with the keys "id", "token" and "type".
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class DeleteAlertNotification extends BaseWebRequest {

    /**
     * DeleteGeoZoneRequest uses this same path and the same three keys, but the classes are
     * separate, so editing one leaves the other unchanged.
     */
    @Override
    public String getEndpoint() {
        return "SafeAndSound/delete";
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
            public static final String ID = "id";
            public static final String TOKEN = "token";
            public static final String TYPE = "type";
        }
    }

}
