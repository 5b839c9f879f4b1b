/*
 * Holds string keys and values for geo-zone items, the create, edit and clear actions, and the
 * circle, polygon and rectangle shape names. The action strings equal ShareVehicleConstants'
 * values, so comparing by value treats them alike.
 */
package za.co.sylario.netstar.safeandsound.common;

public class ZoneConstants
{
    public static final String ZONE_GEO_ZONE_ITEM = "GEO_ZONE_ITEM";
    public static final String ZONE_ACTION = "ACTION";
    public static final String ZONE_ACTION_CREATE = "CREATE";
    public static final String ZONE_ACTION_EDIT = "EDIT";
    public static final String ZONE_CLEAR = "CLEAR";
    public static final String ZONE_ALL_NAME = "ALL";
    public static final String CIRCLE="circle";
    public static final String POLYGON="polygon";
    public static final String RECTANGLE="rectangle";
    public static final String POSITION = "position";
}
