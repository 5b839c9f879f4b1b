/*
 * Defines the call that sets the driver's licence renewal date, taking only a token and renewDate;
 * it is separate from the vehicle licence call, which also sends vehicleId.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class SetUsersLicenseRenewDate extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setdriverslicenserenewdate";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String RENEW_DATE = "renewDate";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
