/*
 * Describes the "SafeAndSound/gettimezones" request, with "Content" as its Result key and no Input
 * keys.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetTimeZones extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/gettimezones";
    }

    /**
     * Returns 0, like GetMeasurementSystems, instead of the base default of 1.
     */
    @Override
    public int getRequestMethod() {
        return 0;
    }

    public static class Parameters {

        public static class Result {

            public static final String CONTENT = "Content";
        }

    }
}
