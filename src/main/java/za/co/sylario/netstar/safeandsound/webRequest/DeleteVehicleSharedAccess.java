/*
 * Describes the "VehicleSharedAccess/deletevehiclesharedaccess" request.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class DeleteVehicleSharedAccess extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "VehicleSharedAccess/deletevehiclesharedaccess";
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
             * This key is "sharedVehicleAccessId", which is a different key from the
             * "sharedVehicleAccess" used by the add-or-update and confirm requests.
             */
            public static final String SHARED_VEHICLE_ACCESS_ID = "sharedVehicleAccessId";
            public static final String TOKEN = "token";
        }
    }
}
