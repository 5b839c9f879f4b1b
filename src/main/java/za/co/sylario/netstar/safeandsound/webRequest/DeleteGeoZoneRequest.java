/*
 * Describes a request to "SafeAndSound/delete" keyed by "id", "token" and "type".
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class DeleteGeoZoneRequest extends BaseWebRequest {
    /**
     * DeleteAlertNotification has the same endpoint, request method and key names as this class,
     * so the values a caller supplies are the only thing that differs.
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
