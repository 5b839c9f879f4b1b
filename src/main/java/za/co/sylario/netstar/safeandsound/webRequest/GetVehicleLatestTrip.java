/*
 * Describes the "SafeAndSound/latesttrips" request, with keys for a vehicle, a trip count, a token
 * and whether to include addresses.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetVehicleLatestTrip extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/latesttrips";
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
            public static final String IS_INCLUDE_ADDRESS = "includeAddress";
            /**
             * GetVehicleTrips also has a "numberOfTrips" key, and adds date-range and ordering
             * keys to it.
             */
            public static final String NUMBER_OF_TRIPS = "numberOfTrips";
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
        }
    }

}
