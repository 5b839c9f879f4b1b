/*
 * Describes the "SafeAndSound/driverscore" request. Its five Input keys name a vehicle, a token, a
 * period type, a day count and whether to include incidents.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetDriverScoreForVehicle extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/driverscore";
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
            public static final String IS_INCLUDE_INCIDENTS = "includeIncidents";
            /**
             * The key is spelled "lastNoOfDay", in the singular, and HashMap lookups match
             * exactly, so this spelling must be reused as is.
             */
            public static final String LAST_NO_OF_DAY = "lastNoOfDay";
            public static final String PERIOD_TYPE = "periodType";
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
        }
    }
}
