/*
 * Defines the call that renames a vehicle; the new name goes under the plain key name, alongside
 * token and vehicleId, with method code 1 and Response as the reply key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdateVehicleName extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setvehiclename";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String VEHICLE_NAME = "name";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
