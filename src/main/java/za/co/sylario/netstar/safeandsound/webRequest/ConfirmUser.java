/*
 * Describes the "VehicleSharedAccess/confirmuser" request. Its Input keys are the same two strings
 * AddOrUpdateVehicleSharedAccess defines: "sharedVehicleAccess" and "token".
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class ConfirmUser extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "VehicleSharedAccess/confirmuser";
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
            public static final String SHARED_VEHICLE_ACCESS = "sharedVehicleAccess";
            public static final String TOKEN = "token";
        }
    }
}
