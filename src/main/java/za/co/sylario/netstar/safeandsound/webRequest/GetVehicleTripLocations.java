/*
 * Describes the "SafeAndSound/triplocations" request, which is keyed by a trip rather than a
 * vehicle.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetVehicleTripLocations extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/triplocations";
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
             * Its three keys are exactly those of GetTripAlertHistory: "includeAddress", "token"
             * and "tripId".
             */
            public static final String IS_INCLUDE_ADDRESS = "includeAddress";
            public static final String TOKEN = "token";
            public static final String TRIP_ID = "tripId";
        }
    }
}
