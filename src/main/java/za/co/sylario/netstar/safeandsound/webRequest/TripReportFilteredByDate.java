/*
 * Defines the reporting call that sends a trip report for one vehicle over a date range: method
 * code 1, inputs token, vehicleId, fromDateTime and toDateTime, and Response as the reply key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class TripReportFilteredByDate extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSoundReporting/sendtripreport";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String FROM_DATE = "fromDateTime";
            public static final String TO_DATE = "toDateTime";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
