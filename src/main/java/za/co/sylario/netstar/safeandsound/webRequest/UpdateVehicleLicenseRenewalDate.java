/*
 * Defines the call that sets a vehicle's licence renewal date: token, vehicleId and renewalDate as
 * inputs, method code 1, Response as reply key. The driver's version uses renewDate and no
 * vehicleId.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class UpdateVehicleLicenseRenewalDate extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/setlicencerenewaldate";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {
        public static class Input {
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
            public static final String RENEWAL_DATE = "renewalDate";
        }

        public static class Result {
            public static final String Response = "Response";
        }
    }
}
