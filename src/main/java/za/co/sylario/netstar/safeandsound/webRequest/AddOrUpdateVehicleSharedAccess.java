/*
 * Describes the request to "VehicleSharedAccess/addorupdatevehicleshareaccess" and gives its
 * parameter and result key names as nested constants.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class AddOrUpdateVehicleSharedAccess extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        // The path is relative, with no leading slash, like every endpoint string in this package.
        return "VehicleSharedAccess/addorupdatevehicleshareaccess";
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
