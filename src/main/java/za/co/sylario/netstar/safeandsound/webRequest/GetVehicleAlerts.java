/*
 * Describes the "SafeAndSound/notificationhistorybydaterange" request. It has seven Input keys,
 * the most of any class here, covering the vehicle, the date range, an item count, the message
 * type and whether to include addresses.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetVehicleAlerts extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/notificationhistorybydaterange";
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
            /**
             * The key is "fromDate", not the "fromDateTime" used in AlertReportFilteredByDate, so
             * use this class's own constants with this request.
             */
            public static final String FROM_DATE = "fromDate";
            public static final String IS_INCLUDE_ADDRESS = "includeAddress";
            /**
             * Only this request uses "lastNoOfHistoryItems"; GetVehicleLatestAlert uses
             * "numberOfAlerts" instead.
             */
            public static final String LAST_NO_OF_HISTORY_ITEMS = "lastNoOfHistoryItems";
            public static final String NOTIFICATIONS_MESSAGE_TYPE_ID = "notificationMessageTypeId";
            public static final String TOKEN = "token";
            public static final String TO_DATE = "toDate";
            public static final String VEHICLE_ID = "vehicleId";
        }
    }
}
