package za.co.sylario.netstar.safeandsound.common;

/**
 * The ACTION, CREATE and EDIT values equal those in ZoneConstants, so a receiver that compares
 * against either class matches both.
 */
public class ShareVehicleConstants
{
    /**
     * Shared Item Flag to be used to reference the Shared Vehicle Access items on the
     * UI despatcher
     */
    public static final String SHARED_VEHICLE_ACCESS_ITEM = "SHARED_VEHICLE_ACCESS_ITEM";
    /**
     * Shared Item Key to be used to reference the user action on the
     * UI despatcher.
     */
    public static final String USER_ACTION = "ACTION";
    /**
     * To be used with the USER_ACTION key in the UI despatcher to notify receiver
     * of a create action.
     */
    public static final String USER_ACTION_CREATE = "CREATE";
    /**
     * To be used with the USER_ACTION key in the UI despatcher to notify receiver
     * of a edit action.
     */
    public static final String USER_ACTION_EDIT = "EDIT";
}
