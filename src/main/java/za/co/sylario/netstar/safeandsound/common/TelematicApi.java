/*
 * Gathers the fixed strings for talking to the telematics web API: base URLs, endpoint paths, an
 * image endpoint name and the response status words. The nested classes hold only constants and no
 * state, and serve as namespaces, so callers write TelematicApi.EndPoints.SIGN_IN and similar.
 * Each endpoint path has the form Controller/action with no leading slash, and the base URLs have
 * no trailing slash, so neither side supplies the separator where they join. Changing any value
 * here changes the request sent to the server.
 */
package za.co.sylario.netstar.safeandsound.common;

public class TelematicApi
{
    /**
     * Paths are grouped by server controller: Registration, SafeAndSound, VehicleSharedAccess,
     * SafeAndSoundReporting, AppDiagnostics and WorkItemManager.
     */
    public static class EndPoints
    {
        /**
         * All three base URL constants currently hold the same string, so picking one over another
         * makes no difference to the address used.
         */
        public static final String TELEMATICS_BASE_URL = "https://telematics.example";
        public static final String TELEMATICS_DEV_URL = "https://telematics.example";
        public static final String TELEMATICS_PROD_URL = "https://telematics.example";

        //Registration EndPoints
        public static final String GET_TERMS_AND_CONDITIONS = "Registration/termsandconditions";

        /**
         * Registration routes cover sign-up, one-time passwords, and recovering a username or
         * password by email or SMS.
         */
        public static final String REGISTER_USER = "Registration/registeruser";
        public static final String REQUEST_OTP = "Registration/requestonetimepassword";
        public static final String RETRIEVE_USERNAME = "Registration/retrieveusername";
        public static final String FORGOT_PASSWORD_EMAIL = "Registration/forgotpasswordemail";
        public static final String FORGOT_PASSWORD_SMS = "Registration/forgotpasswordsms";

        /**
         * Read routes follow; several constant names differ from their paths, as with
         * GET_VEHICLE_LATEST_TRIP, which sends latesttrips, so match against the path string
         * rather than the name.
         */
        public static final String SIGN_IN = "SafeAndSound/authenticate";
        public static final String GET_VEHICLES = "SafeAndSound/vehicles";
        public static final String GET_VEHICLE_BY_VEHICLE_ID = "SafeAndSound/getvehicle";
        public static final String GET_SUBSCRIBER = "SafeAndSound/subscriber";
        public static final String REGISTER_DEVICE_FOR_PUSH_NOTIFICATIONS = "SafeAndSound/registerdeviceforpushnotifications";
        public static final String GET_LATEST_LOCATION = "SafeAndSound/latestlocation";
        public static final String GET_VEHICLE_LATEST_TRIP = "SafeAndSound/latesttrips";
        public static final String GET_VEHICLE_TRIP_LOCATIONS = "SafeAndSound/triplocations";
        public static final String GET_ALL_DRIVER_SCORES = "SafeAndSound/driverscores";
        public static final String GET_TIME_ZONES = "SafeAndSound/gettimezones";
        public static final String GET_MEASUREMENT_SYSTEMS = "SafeAndSound/getmeasurementsystems";
        public static final String GET_PUSH_NOTIFICATIONS = "SafeAndSound/pushnotifications";
        public static final String GET_GEO_ZONES = "SafeAndSound/geozones";
        public static final String GET_ALERT_NOTIFICATIONS = "SafeAndSound/getalertnotifications";
        public static final String GET_EMERGENCY_NUMBER = "SafeAndSound/emergencynumber";
        public static final String GET_BEHAVIOUR_GOAL = "SafeAndSound/getbehaviourgoals";
        public static final String GET_VEHICLE_SERVICE_INFO = "SafeAndSound/getnextservice";
        /**
         * Alert constants point at notificationhistory routes; the latest and date-range variants
         * differ only in the path suffix.
         */
        public static final String GET_VEHICLE_LATEST_ALERT = "SafeAndSound/notificationhistory";
        public static final String GET_VEHICLE_ALERTS_BY_DATE_RANGE = "SafeAndSound/notificationhistorybydaterange";
        public static final String GET_CONFIGURATION_SETTINGS = "SafeAndSound/configurationsettings";
        public static final String GET_ARM_STATUS = "SafeAndSound/getarmstatus";
        public static final String GET_VEHICLE_LATEST_TRIPS_BY_DATE_RANGE = "SafeAndSound/latesttripsbydaterange";
        public static final String GET_FREQUENTLY_ASKED_QUESTIONS = "SafeAndSound/getfaq";
        public static final String GET_TRIP_ALERT_HISTORY = "SafeAndSound/tripnotificationhistory";
        /**
         * These two read routes belong to the VehicleSharedAccess controller, although they sit in
         * the SafeAndSound block.
         */
        public static final String GET_SHARED_VEHICLE_ACCESS_LIST = "VehicleSharedAccess/sharedvehicleaccesslist";
        public static final String GET_VEHICLES_SHARED_WITH_USER = "VehicleSharedAccess/vehiclessharedwithuser";
        public static final String GET_DRIVER_SCORE_FOR_VEHICLE = "SafeAndSound/driverscore";

        /**
         * Write routes: settings changes, deletions, add-or-update calls and vehicle detail
         * updates.
         */
        public static final String SET_TIME_ZONE = "SafeAndSound/settimezone";
        public static final String SET_MEASUREMENT_SYSTEM = "SafeAndSound/setmeasurementsystem";
        public static final String CHANGE_PASSWORD = "SafeAndSound/changepassword";
        public static final String DELETE_GEO_ZONE = "SafeAndSound/delete";
        public static final String DELETE_ALERT = "SafeAndSound/delete";
        public static final String ADD_UPDATE_GEO_ZONE = "SafeAndSound/addorupdategeozone";
        public static final String ADD_UPDATE_ALERTS = "SafeAndSound/addorupdatealerts";
        public static final String SET_ARM_STATUS = "SafeAndSound/setarmstatus";
        public static final String SET_BEHAVIOUR_GOAL = "SafeAndSound/setbehaviourgoal";
        /**
         * Reporting routes sit under their own SafeAndSoundReporting controller, apart from the
         * SafeAndSound routes.
         */
        public static final String SEND_TRIP_REPORT_FILTER_BY_DATES = "SafeAndSoundReporting/sendtripreport";
        public static final String SEND_DETAILED_TRIP_REPORT = "SafeAndSoundReporting/senddetailtripreport";
        public static final String SEND_ALERT_REPORT_FILTER_BY_DATES = "SafeAndSoundReporting/sendalerthistoryreport";
        public static final String UPDATE_LICENSE_RENEW_DATE = "SafeAndSound/setdriverslicenserenewdate";
        public static final String UPDATE_PUSH_NOTIFICATIONS = "SafeAndSound/updatepushnotifications";
        /**
         * Sharing writes go with the two shared-access read routes above: add or update a share,
         * delete either side of a share, confirm a user, and send account details by email or SMS.
         */
        public static final String ADD_OR_UPDATE_VEHICLE_SHARE_ACCESS = "VehicleSharedAccess/addorupdatevehicleshareaccess";
        public static final String DELETE_VEHICLE_SHARED_ACCESS = "VehicleSharedAccess/deletevehiclesharedaccess";
        public static final String DELETE_VEHICLE_SHARED_WITH_USER = "VehicleSharedAccess/deletevehiclesharedwithuser";
        public static final String CONFIRM_USER = "VehicleSharedAccess/confirmuser";
        public static final String SEND_ACCOUNT_DETAILS_EMAIL = "VehicleSharedAccess/sendaccountdetailsemail";
        public static final String SEND_ACCOUNT_DETAILS_SMS = "VehicleSharedAccess/sendaccountdetailssms";
        public static final String SET_VEHICLE_DISPLAY_IDS = "SafeAndSound/setdisplayvehicleids";
        public static final String UPDATE_VEHICLE_SERVICE_INTERVAL = "SafeAndSound/setserviceinterval";
        public static final String UPDATE_VEHICLE_NEXT_SERVICE_DATE = "SafeAndSound/setnextservicedate";
        public static final String UPDATE_TRIP_INFO = "SafeAndSound/updatetripinfo";
        public static final String UPDATE_VEHICLE_LICENSE_RENEWAL_DATE = "SafeAndSound/setlicencerenewaldate";
        public static final String UPDATE_VEHICLE_ODOMETER = "SafeAndSound/setodometer";
        public static final String UPDATE_VEHICLE_NAME = "SafeAndSound/setvehiclename";
        public static final String UPDATE_VEHICLE_TRIP_TYPE = "SafeAndSound/setdefaulttriptype";
        public static final String SET_VEHICLE_DISPLAY_NAME = "SafeAndSound/setdisplayvehiclename";

        /**
         * AppDiagnostics routes for listing assistance types and submitting an assistance request.
         */
        public static final String GET_FEEDBACK_ASSISTANCE_TYPES = "AppDiagnostics/assistancetypes";
        public static final String SUBMIT_FEEDBACK = "AppDiagnostics/requestassistance";

        /**
         * WorkItemManager routes; WorkItemConstraints also holds four status strings locally.
         */
        public static final String GET_WORK_ITEM_STATUS_LIST = "WorkItemManager/getworkitemstatuslist";
        public static final String GET_DRIVER_WORK_ITEM_LIST = "WorkItemManager/getdriverworkitems";
        public static final String SET_WORK_ITEM_STATUS = "WorkItemManager/setworkitemstatus";
    }

    public static class ImageEndPoints
    {
        /**
         * Holds a bare name with no controller prefix, unlike the paths in EndPoints.
         */
        public static final String VEHICLE_IMAGE = "vehicle_image";
    }

    public static class Response
    {
        /**
         * Status words for responses; any other value matches neither constant.
         */
        public static final String SUCCESS_SIGNATURE = "Success";
        public static final String ERROR = "Error";
    }
}
