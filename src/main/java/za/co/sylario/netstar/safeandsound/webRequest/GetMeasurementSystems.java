/*
 * Describes the "SafeAndSound/getmeasurementsystems" request, with "Content" as its Result key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetMeasurementSystems extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/getmeasurementsystems";
    }

    /**
     * Returns 0 instead of the base default of 1. GetTimeZones is the only other class here that
     * returns 0.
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
