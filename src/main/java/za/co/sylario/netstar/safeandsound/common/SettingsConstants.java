package za.co.sylario.netstar.safeandsound.common;

public class SettingsConstants
{
    /**
     * 60000 ms is 60 seconds.
     */
    public final static Integer WEB_REQUEST_TIMEOUT_MILLISECONDS = 60000;
    /**
     * Location refresh runs between 60 seconds and 60 * 5 = 300 seconds, which is five minutes.
     */
    public final static Integer LOCATION_REFRESH_MIN_SECONDS = 60;
    public final static Integer LOCATION_REFRESH_MAX_SECONDS = 60 * 5;

    /**
     * Used to specify if the API call should return the address for latitude and longitude position.
     */
    public static final boolean IS_INCLUDE_ADDRESS = true;

    /**
     * Default setting to order alerts by.
     */
    public static final String DEFAULT_ORDER_BY = "LatestFirst";
}
