package za.co.sylario.netstar.safeandsound.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import de.greenrobot.event.EventBus;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.model.Events;

/**
 * Started service that follows the device position on every enabled provider. The latest fix is
 * kept for getLocation() and each fix is posted as a sticky CurrentLocationUpdated event. Callers
 * check the location permission and GPS before starting it.
 */
public class LocationService extends Service implements LocationListener {

    private static final String TAG = LocationService.class.getSimpleName();
    private static final long MIN_UPDATE_MILLISECONDS = 10000;
    private static final float MIN_UPDATE_METRES = 10;

    /**
     * Null until the first fix. It stays after the service stops.
     */
    private static Location mLocation;
    private LocationManager mLocationManager;

    public static Location getLocation() {
        return mLocation;
    }

    /**
     * Every start comes here; updates are requested only until they are running. The newest last
     * known fix is posted at once, since a live fix can take minutes.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mLocationManager == null) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location lastKnown = null;
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                        lastKnown = location;
                    }
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_MILLISECONDS, MIN_UPDATE_METRES, this);
                    mLocationManager = locationManager;
                }
            } catch (SecurityException e) {
                if (DebugConstants.showLogMessages) Log.e(TAG, e.toString());
            }
            if (lastKnown != null) {
                onLocationChanged(lastKnown);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        EventBus.getDefault().postSticky(new Events.CurrentLocationUpdated(location));
    }

    // Older platforms declare these without defaults.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Started only, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
