/*
 * Names the request parameters and response fields exchanged with the web API. Each value is the
 * exact wire name, so case matters: most are camelCase, while RESPONSE, CONTENT and
 * LICENCE_COMMUBICATION_DATE start with a capital letter. Some constants share a value, so either
 * name produces the same key.
 */
package za.co.sylario.netstar.safeandsound.common;

public class WebRequestConstants
{
    /**
     * VEHICLE_IDS and VEHICLE_DISPLAY_IDS both hold vehicleIds.
     */
    public static final String VEHICLE_IDS = "vehicleIds";
    public static final String IS_BUSINESS = "isBusiness";
    public static final String VEHICLE_ID = "vehicleId";
    public static final String TRIP_ID = "tripId";
    public static final String LAST_NO_OF_DAY = "lastNoOfDay";
    public static final String FROM_DATE_TIME = "fromDateTime";
    public static final String TO_DATE_TIME = "toDateTime";
    public static final String INCLUDE_ADDRESS = "includeAddress";
    public static final String LAST_NO_OF_HISTORY_ITEMS = "lastNoOfHistoryItems";
    public static final String INCLUDE_INCIDENTS = "includeIncidents";
    /**
     * The key sent is name, not vehicleName.
     */
    public static final String VEHICLE_NAME = "name";
    public static final String VERSION = "version";
    public static final String PLATFORM = "platform";
    public static final String LANGUAGE = "language";
    public static final String RESPONSE = "Response";
    public static final String APP_NAME = "appName";
    public static final String PERIOD_TYPE = "periodType";
    public static final String GOAL = "goal";
    public static final String VALUE = "value";
    public static final String LICENCE_COMMUBICATION_DATE = "DriversLicenceRenewalDate";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String GEOZONE = "geoZone";
    public static final String NOTIFICATION = "notification";
    public static final String ACTIVE = "active";
    public static final String NOTIFICATION_ID = "notificationId";
    /**
     * NOTIFICATIONS_METHOD and COMMUNICATION_TYPE both hold communicationType.
     */
    public static final String NOTIFICATIONS_METHOD = "communicationType";
    public static final String MEASUREMENT_SYSTEM = "measurementSystem";
    /**
     * Note the capital N in userName; SettingsConfiguration uses its own Username preference key,
     * which is unrelated to this wire name.
     */
    public static final String USERNAME = "userName";
    public static final String HANDLE = "handle";
    public static final String PASSWORD = "password";
    public static final String ID = "id";
    public static final String REQUEST = "request";
    public static final String TIME_ZONE_NAME = "timeZoneName";
    /**
     * FROM_DATE and TO_DATE differ from FROM_DATE_TIME and TO_DATE_TIME above; they are separate
     * keys with different names on the wire.
     */
    public static final String FROM_DATE = "fromDate";
    public static final String TO_DATE = "toDate";
    public static final String CURRENT_PASSWORD = "currentPassword";
    public static final String NEW_PASSWORD = "newPassword";
    public static final String OWNER_ID = "ownerId";
    public static final String CONTENT = "Content";
    public static final String ASSISTANCE_TYPE = "assistanceType";
    public static final String TOKEN = "token";
    public static final String TERMS_AND_CONDITIONS_ACCEPTED = "termsAndConditionsAccepted";
    public static final String APPLICATION = "application";
    /**
     * The one-time password is sent under oneTimePassword, not otp.
     */
    public static final String OTP = "oneTimePassword";
    public static final String ORDER_BY = "orderBy";
    public static final String NUMBER_OF_TRIPS = "numberOfTrips";
    public static final String NUMBER_OF_ALERTS = "numberOfAlerts";
    public static final String NOTIFICATIONS_MESSAGE_TYPE_ID = "notificationMessageTypeId";
    public static final String SERVICE_INTERVAL = "serviceInterval";
    public static final String SERVICE_DATE = "serviceDate";
    /**
     * RENEWAL_DATE and RENEW_DATE are separate keys, renewalDate and renewDate.
     */
    public static final String RENEWAL_DATE = "renewalDate";
    public static final String ODOMETER_VALUE = "odometerValue";
    public static final String COMMUNICATION_TYPE= "communicationType";
    public static final String VEHICLE_TRIP_TYPE = "tripType";
    public static final String VEHICLE_DISPLAY_NAME = "vehicleDisplayName";
    public static final String ACCOUNT_NUMBER = "accountNumber";
    public static final String SMS = "sms";
    public static final String EMAIL = "email";
    public static final String VEHICLE_DISPLAY_IDS = "vehicleIds";
    public static final String TYPE = "type";
    public static final String RENEW_DATE = "renewDate";
    public static final String SHARED_VEHICLE_ACCESS_ID = "sharedVehicleAccessId";
    public static final String SHARED_VEHICLE_ACCESS = "sharedVehicleAccess";
    /**
     * Field names for diagnostic details: trace info and a stack trace.
     */
    public static final String TRACE_INFO = "traceInfo";
    public static final String STACK_TRACE = "stackTrace";
}
