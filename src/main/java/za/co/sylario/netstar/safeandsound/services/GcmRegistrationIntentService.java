/*
 * Runs on the IntentService worker thread and fetches a registration token from the InstanceID
 * API. It reports the result to the rest of the app over the default EventBus rather than
 * returning it. Success and failure are both posted as sticky events, so a subscriber that
 * registers after the work has finished still receives the latest outcome.
 */
package za.co.sylario.netstar.safeandsound.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import de.greenrobot.event.EventBus;

import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.model.Events;

public class GcmRegistrationIntentService extends IntentService {

    private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();

    public GcmRegistrationIntentService() {
        // The superclass uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Requests a GCM registration token and posts the outcome as a sticky event.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

            if (DebugConstants.showLogMessages) Log.d(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);
        }
        catch (Exception e) {
            if (DebugConstants.showLogMessages) Log.e(TAG, "Failed to complete token refresh", e);
            // Any exception from token retrieval ends here, so subscribers receive a failure
            // event.
            EventBus.getDefault().postSticky(new Events.FailedGcmRegId());
        }
    }

    /**
     * Posts the received registration token as a sticky event.
     */
    private void sendRegistrationToServer(String regId) {
        try {
            if (DebugConstants.showLogMessages) Log.d(TAG, "GCM: Successfully Registered");

            EventBus.getDefault().postSticky(new Events.SuccessGcmRegId(regId));
        }
        catch (Exception e) {
            // Errors raised while posting the success event are only logged; no failure event is
            // sent from this path.
            if (DebugConstants.showLogMessages) Log.e(TAG, e.toString());
        }
    }
}
