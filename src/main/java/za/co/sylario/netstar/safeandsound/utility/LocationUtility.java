package za.co.sylario.netstar.safeandsound.utility;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import java.util.Locale;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.decarta.location.Position;

/**
 * Location settings and coordinate text.
 */
public class LocationUtility
{
    /**
     * True when the device's location setting is on.
     */
    public static boolean isLocationEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * "Lat: -26.104391, Lon: 28.103662" with the lat and lon labels; "" for no position.
     */
    public static String formatLatAndLon(Context context, Position position)
    {
        if (position == null)
            return "";
        return String.format(Locale.US, "%s: %.6f, %s: %.6f", context.getString(R.string.lat), position.getLat(),
                context.getString(R.string.lon), position.getLon());
    }
}
