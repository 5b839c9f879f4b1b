/*
 * Describes the request to "SafeAndSoundReporting/sendalerthistoryreport", the only endpoint here
 * under SafeAndSoundReporting, with keys for a vehicle and a date range.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class AlertReportFilteredByDate extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSoundReporting/sendalerthistoryreport";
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
            /**
             * These keys are "fromDateTime" and "toDateTime", while GetVehicleAlerts and
             * GetVehicleTrips use "fromDate" and "toDate", so the constants of the two groups
             * cannot be swapped.
             */
            public static final String FROM_DATE = "fromDateTime";
            public static final String TOKEN = "token";
            public static final String TO_DATE = "toDateTime";
            public static final String VEHICLE_ID = "vehicleId";
        }
    }
}
