/*
 * Describes the "SafeAndSound/geozones" request, whose only Input key is "token". It defines no
 * Result class.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GeoZonesRequest extends BaseWebRequest {
    @Override
    public String getEndpoint() {
        return "SafeAndSound/geozones";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
        }
    }
}
