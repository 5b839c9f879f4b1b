/*
 * Describes the "SafeAndSound/getarmstatus" request for one vehicle, with "token" and "vehicleId"
 * as Input keys and "Response" as the Result key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetArmStatus extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/getarmstatus";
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
            public static final String VEHICLE_ID = "vehicleId";
        }
    }
}
