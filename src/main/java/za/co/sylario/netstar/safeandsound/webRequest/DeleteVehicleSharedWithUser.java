/*
 * Describes the "VehicleSharedAccess/deletevehiclesharedwithuser" request, keyed by a vehicle id
 * and a token.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class DeleteVehicleSharedWithUser extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "VehicleSharedAccess/deletevehiclesharedwithuser";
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
            public static final String TOKEN = "token";
            /**
             * "vehicleId" is the same key string used by the other vehicle requests in this
             * package.
             */
            public static final String VEHICLE_ID = "vehicleId";
        }
    }
}
