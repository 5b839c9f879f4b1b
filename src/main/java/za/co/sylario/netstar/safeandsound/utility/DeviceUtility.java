package za.co.sylario.netstar.safeandsound.utility;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;

/**
 * Device checks and description.
 */
public class DeviceUtility
{
    public static final String TAG = DeviceUtility.class.getSimpleName();

    /**
     * True when Google Play services is available on the device.
     */
    public static boolean checkPlayServices(Activity activity)
    {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (DebugConstants.showLogMessages)
                Log.w(TAG, "Google Play services unavailable, result " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-G991B"; the manufacturer is left out when the model
     * already starts with it.
     */
    public static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return model;
        return manufacturer + " " + model;
    }
}
