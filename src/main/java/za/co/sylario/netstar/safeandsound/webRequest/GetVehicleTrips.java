/*
 * Describes the "SafeAndSound/latesttripsbydaterange" request. It has six Input keys: vehicle,
 * token, from date, to date, a trip count and an ordering.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetVehicleTrips extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/latesttripsbydaterange";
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
             * "fromDate" and "toDate" are the same keys GetVehicleAlerts uses.
             */
            public static final String FROM_DATE = "fromDate";
            public static final String NUMBER_OF_TRIPS = "numberOfTrips";
            /**
             * No other request class here defines "orderBy".
             */
            public static final String ORDER_BY = "orderBy";
            public static final String TOKEN = "token";
            public static final String TO_DATE = "toDate";
            public static final String VEHICLE_ID = "vehicleId";
        }
    }
}
