/*
 * Defines the shared-access call that emails account details: endpoint under VehicleSharedAccess,
 * method code 1, and one input, ownerId, with the reply read under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SendAccountDetailsEmail extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "VehicleSharedAccess/sendaccountdetailsemail";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String OWNER_ID = "ownerId";
        }

        public static class Result {
            public static final String RESPONSE = "Response";
        }
    }
}
