/*
 * Defines the call that sets a vehicle's arm status: endpoint path, method code 1, and inputs
 * token, vehicleId and status; the reply is read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetArmStatus extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setarmstatus";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String STATUS = "status";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
