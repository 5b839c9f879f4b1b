/*
 * Describes the request to "VehicleSharedAccess/vehiclessharedwithuser"; the path says "vehicles"
 * while the class name says "Vehicle". It takes only a "token" key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetSharedVehicleForUser extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "VehicleSharedAccess/vehiclessharedwithuser";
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
        }

    }
}
