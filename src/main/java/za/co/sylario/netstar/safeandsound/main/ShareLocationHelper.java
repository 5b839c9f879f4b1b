/*
 * Shares a vehicle's current location as plain text through the system share chooser, but only
 * when the vehicle helper reports the share-location service as enabled; otherwise the activity
 * shows its not-enabled dialog. The message combines the subscriber's name, the vehicle's label,
 * its address and coordinates, and a Google Maps link built from those coordinates. The activity
 * reference is static, so each new instance replaces it for all.
 */
package za.co.sylario.netstar.safeandsound.main;

import android.content.Intent;
import android.net.Uri;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.Vehicle;

/**
 * Utility class to perform various activities of the MainActivity class.
 */

public class ShareLocationHelper {
    public static final String TAG = ShareLocationHelper.class.getSimpleName();

    private static MainActivity mMainActivity;

    public ShareLocationHelper(MainActivity passedInMainActivity) {
        mMainActivity = passedInMainActivity;
    }

    public void ShareLocationButtonClick(Vehicle vehicle) {
        if (!MainActivity.getVehicleHelper().isShareLocationServiceEnabled()) {
            mMainActivity.ServiceNotEnabledDialog();
        } else {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, LocationShareMessage(vehicle));
            // The text/plain type limits the chooser to apps that accept plain text.
            sendIntent.setType("text/plain");
            mMainActivity.startActivity(Intent.createChooser(sendIntent, mMainActivity.getString(R.string.share_location)));
        }
    }

    private String LocationShareMessage(Vehicle vehicle) {
        // The registration is the default label; the vehicle name replaces it only when the
        // subscriber's label setting is exactly "Name" and the name is not blank after trimming.
        String name = vehicle.getRegistration();

        if (mMainActivity.getSafeAndSoundApplication().getSubscriber().getVehicleLabel().equals("Name") && vehicle.getVehicleName() != null && !vehicle.getVehicleName().trim().isEmpty()) {
            name = vehicle.getVehicleName();
        }

        // Coordinates appear both as raw lines and inside the maps link, which joins the message
        // through the Uri's string form.
        return mMainActivity.getString(R.string.hi) + ",\n\n" + mMainActivity.getSafeAndSoundApplication().getSubscriber().getName() + " " + mMainActivity.getSafeAndSoundApplication().getSubscriber().getSurname() + " " + mMainActivity.getString(R.string.location_inform_request) + " " + name + " " + mMainActivity.getString(R.string.is) + ". \n\n" + vehicle.getVehicleLocation().getGeoAddress() + "\n" + vehicle.getVehicleLocation().getLatitude() + "\n" + vehicle.getVehicleLocation().getLongitude() + "\n" + getGoogleMapsUrl(vehicle.getVehicleLocation().getLatitude().toString(), vehicle.getVehicleLocation().getLongitude().toString()) + "\n" + mMainActivity.getString(R.string.location_link) + "\n\n" + mMainActivity.getString(R.string.regards) + ",\n" + mMainActivity.getString(R.string.safe_and_sound_team);
    }

    private Uri getGoogleMapsUrl(String latitude, String longitude) {
        // Both coordinates go into one q query separated by a comma, e.g. -26.2 and 28.0 give
        // ?q=-26.2,28.0.
        return Uri.parse("http://maps.google.com/?q=" + latitude + "," + longitude);
    }
}
