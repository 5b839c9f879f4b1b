/*
 * Same shape as the email account-details call but with the SMS endpoint path; both take only
 * ownerId as input and read the reply under Response.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SendAccountDetailsSMS extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "VehicleSharedAccess/sendaccountdetailssms";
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
