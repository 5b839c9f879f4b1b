/*
 * Describes the "SafeAndSound/addorupdategeozone" request. Unlike most of its siblings, it defines
 * only Input keys and has no Result class.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class AddUpdateGeoZoneRequest extends BaseWebRequest {
    @Override
    public String getEndpoint() {
        return "SafeAndSound/addorupdategeozone";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            /**
             * The key is camel-cased as "geoZone", and HashMap keys are case-sensitive.
             */
            public static final String GEOZONE = "geoZone";
            public static final String TOKEN = "token";
        }
    }
}
