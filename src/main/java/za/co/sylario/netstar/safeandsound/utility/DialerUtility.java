package za.co.sylario.netstar.safeandsound.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the phone dialer.
 */
public class DialerUtility
{
    public static final String TAG = DialerUtility.class.getSimpleName();

    /**
     * Opens the dialer with the number filled in; the user still places the call.
     */
    public static void openDialer(Context context, String phoneNumber)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phoneNumber == null ? "" : phoneNumber)));
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            Log.e(TAG, "No dialer: " + ex.toString());
        }
    }
}
