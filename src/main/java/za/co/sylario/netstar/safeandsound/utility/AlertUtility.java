package za.co.sylario.netstar.safeandsound.utility;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;

/**
 * Alert display helpers.
 */
public class AlertUtility
{
    /**
     * Icon of the alert's category: the alert types of AlertTypeConstants, with zone alerts as
     * "Geo-Fencing". An unknown or missing category gets the general alert icon. The icons are
     * bitmaps, because the map decodes them with BitmapFactory.
     */
    public static int getAlertTypeIcon(VehicleAlert alert)
    {
        String category = alert == null ? null : alert.getCategory();
        if (category == null)
            return R.drawable.alert_default;

        switch (category)
        {
            case "Speeding":
                return R.drawable.alert_speeding;
            case "Impacts":
                return R.drawable.alert_impacts;
            case "Acceleration":
                return R.drawable.alert_acceleration;
            case "Cornering":
                return R.drawable.alert_cornering;
            case "Lane-Change":
                return R.drawable.alert_lane_change;
            case "Braking":
                return R.drawable.alert_braking;
            case "Geo-Fencing":
            case "Geo Zone":
                return R.drawable.alert_geo_zone;
            case "Time Rule":
                return R.drawable.alert_time_rule;
            default:
                return R.drawable.alert_default;
        }
    }
}
