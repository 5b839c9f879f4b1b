/*
 * Describes the "SafeAndSound/notificationhistory" request. Unlike GetVehicleAlerts, it has no
 * date-range keys; it takes "numberOfAlerts" along with vehicle, message type, address and token
 * keys.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetVehicleLatestAlert extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/notificationhistory";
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
            public static final String IS_INCLUDE_ADDRESS = "includeAddress";
            /**
             * This is the same key string GetVehicleAlerts defines.
             */
            public static final String NOTIFICATIONS_MESSAGE_TYPE_ID = "notificationMessageTypeId";
            public static final String NUMBER_OF_ALERTS = "numberOfAlerts";
            public static final String TOKEN = "token";
            public static final String VEHICLE_ID = "vehicleId";
        }
    }

}
