package za.co.sylario.netstar.safeandsound.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.material.snackbar.Snackbar;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * Tells whether the device has a connected network.
 */
public class CheckConnectivity
{
    public static boolean isOnline(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Same as isOnline, but when offline it also shows the no-connectivity message on the view.
     */
    public static boolean networkAvailable(Context context, IMainView mainView)
    {
        boolean online = isOnline(context);
        if (!online)
            mainView.ShowSnackbarMessage(context.getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        return online;
    }
}
