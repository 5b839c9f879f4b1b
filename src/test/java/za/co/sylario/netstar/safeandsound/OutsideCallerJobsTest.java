/*
 * Checks jobs that start outside the app under Robolectric: push delivery through
 * NotificationsManager.deliver, device registration by GcmRegistrationIntentService, and JSON
 * requests arriving on a watch socket. Each test usually signs in through the AppHost rule, plays
 * the outside caller, and then checks the posted notification, the server state held by host, or
 * the replies written back on the socket. Registration and watch replies arrive asynchronously, so
 * the helpers poll with AppHost.waitFor instead of reading once. The watchService field is shared
 * between connectWatch and the @After method, so any provider service a test created is destroyed
 * after it.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.services.GcmRegistrationIntentService;
import za.co.sylario.netstar.safeandsound.view.SignInActivity;
import za.co.sylario.netstar.safeandsound.wearable.SafeAndSoundProviderService;

/** Jobs whose caller is outside the app: the push host, device registration, the paired watch. */
@RunWith(RobolectricTestRunner.class)
public class OutsideCallerJobsTest
{
    /**
     * A new AppHost per test gives each test its own app and its own server state, which
     * host.server.state() and host.record read back.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * Stays null unless connectWatch ran in this test; stopWatchService reads it after the test.
     */
    private ServiceController<SafeAndSoundProviderService> watchService;

    @After
    public void stopWatchService()
    {
        // Tests that never connect a watch, such as the push tests, leave the field null, so there
        // is nothing to destroy.
        if (watchService != null)
        {
            watchService.destroy();
        }
    }

    @Test
    public void pushMessageIsShownAndOpensTheMainScreen()
    {
        host.signIn();

        Notification notification = push("Your vehicle CA 123-456 left Home");

        assertEquals("Safe and Sound", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your vehicle CA 123-456 left Home", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent recovers the Intent wrapped in the PendingIntent, so the test can see
        // which screen a tap would open without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void pushAfterLogoutOpensSignIn()
    {
        MainActivity main = host.signIn();
        AppHost.openDrawerItem(main, R.string.logout);

        // The push arrives while signed out, so the same delivery path must now aim the tap at
        // SignInActivity.
        Notification notification = push("Ignition on");

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SignInActivity.class.getName(), tap.getComponent().getClassName());
        // host.start launches the tap's intent, and the screen text must show the sign-in button.
        assertTrue(AppHost.screen(host.start(tap)).contains("[Sign In]"));
    }

    @Test
    public void signInRegistersTheDeviceWithTheServer()
    {
        host.signIn();

        // Robolectric only records started services, so the test runs the service that sign-in
        // queued.
        runStartedRegistrationService();

        AppHost.waitFor(() -> host.server.state().getAsJsonArray("Devices").size() == 1);
        JsonObject device = host.server.state().getAsJsonArray("Devices").get(0).getAsJsonObject();
        // Only the handle's suffix is fixed by the test; the part before the colon is not checked.
        assertTrue(device.get("Handle").getAsString().endsWith(":za.co.sylario.netstar.safeandsound/YOUR_GCM_SENDER_ID"));
        assertEquals(1, device.get("SubscriberId").getAsLong());
        assertEquals("gcm", device.get("Platform").getAsString());
    }

    @Test
    public void failedTokenFetchRegistersAgain()
    {
        host.signIn();
        // getNextStartedService removes each intent it returns. This first wait consumes the start
        // made at sign-in, so the second wait passes only if the FailedGcmRegId event made the app
        // start registration again.
        awaitRegistrationStart();

        EventBus.getDefault().post(new Events.FailedGcmRegId());

        awaitRegistrationStart();
    }

    @Test
    public void watchGetsTheVehicleList() throws JSONException
    {
        host.signIn();
        SASocket watch = connectWatch();

        watch.onReceive(104, "{\"msgId\":\"safeandsound-req\"}".getBytes());

        // Waits for at least one reply tagged safeandsound-rsp and takes the first.
        JSONObject reply = awaitReply(watch, "safeandsound-rsp", 1).get(0);
        assertEquals("success", reply.getString("result"));
        // count is three, but only the first two entries of the list are inspected here.
        assertEquals(3, reply.getInt("count"));
        JSONArray list = reply.getJSONArray("list");
        JSONObject car = list.getJSONObject(0);
        assertEquals(101, car.getLong("id"));
        assertEquals("Family car", car.getString("name"));
        assertEquals("Early Warning", car.getString("earlywarning"));
        assertEquals("Disarmed", car.getString("status"));
        assertEquals("12 Mulbarton Rd, Bryanston", car.getString("address"));
        assertEquals(102, list.getJSONObject(1).getLong("id"));
        assertEquals("Work bakkie", list.getJSONObject(1).getString("name"));
    }

    @Test
    public void watchArmsTheVehicle() throws JSONException
    {
        host.signIn();
        SASocket watch = connectWatch();
        watch.onReceive(104, "{\"msgId\":\"safeandsound-req\"}".getBytes());
        // The list is fetched first so this test arms from a loaded list; the next test arms
        // without it.
        awaitReply(watch, "safeandsound-rsp", 1);

        watch.onReceive(104, "{\"msgId\":\"safeandsoundarm-req\",\"vehicleid\":101,\"status\":\"Armed\"}".getBytes());

        // The arm result comes back as safeandsoundlisten-rsp, possibly several times. optString
        // gives "" for replies without a result, so those are skipped instead of throwing.
        AppHost.waitFor(() -> replies(watch, "safeandsoundlisten-rsp").stream().anyMatch(r -> r.optString("result").equals("WaitingToArm")));
        assertEquals("WaitingToArm", host.record("Vehicles", 101).get("ArmStatus").getAsString());
    }

    @Test
    public void watchArmingBeforeAskingForTheListIsAnswered()
    {
        host.signIn();
        SASocket watch = connectWatch();

        watch.onReceive(104, "{\"msgId\":\"safeandsoundarm-req\",\"vehicleid\":101,\"status\":\"Armed\"}".getBytes());

        AppHost.waitFor(() -> replies(watch, "safeandsoundlisten-rsp").stream().anyMatch(r -> r.optString("result").equals("WaitingToArm")));
        assertEquals("WaitingToArm", host.record("Vehicles", 101).get("ArmStatus").getAsString());
    }

    @Test
    public void watchRequestsBeforeSignInGetErrorReplies() throws JSONException
    {
        // There is no signIn, so the service has no session and both requests must be refused.
        SASocket watch = connectWatch();

        watch.onReceive(104, "{\"msgId\":\"safeandsound-req\"}".getBytes());
        JSONObject listRefused = awaitReply(watch, "safeandsound-rsp", 1).get(0);
        assertEquals("There was a problem connecting to the server.", listRefused.getString("error"));
        assertEquals(0, listRefused.getInt("count"));

        watch.onReceive(104, "{\"msgId\":\"safeandsoundarm-req\",\"vehicleid\":101,\"status\":\"Armed\"}".getBytes());
        // Both refusals share the msgId safeandsound-rsp. Index 0 is the list refusal, so the test
        // waits for two and takes index 1.
        JSONObject armRefused = awaitReply(watch, "safeandsound-rsp", 2).get(1);
        assertEquals("Connection Problem.\nFailed to Armed your vehicle.", armRefused.getString("error"));
        // The refused arm request must leave the server record unchanged.
        assertEquals("Disarmed", host.record("Vehicles", 101).get("ArmStatus").getAsString());
    }

    /**
     * Delivers a bundle with a "message" key the way the push host would, then reads the
     * notification posted under id 1. The test fails with "no notification" if nothing was posted
     * under that id.
     */
    private static Notification push(String message)
    {
        Context context = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        NotificationsManager.deliver(context, bundle);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue("no notification", notification != null);
        return notification;
    }

    /** Waits until MainActivity has started the registration service and returns its intent. */
    private static Intent awaitRegistrationStart()
    {
        // The one-element array lets the lambda hand the matching intent out, since a lambda
        // cannot assign a local variable.
        Application application = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        AppHost.waitFor(() -> {
            // Drains the started-service queue on each poll. Intents for other services are
            // dropped, so later calls see only newer starts.
            for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; )
            {
                if (intent.getComponent().getClassName().equals(GcmRegistrationIntentService.class.getName()))
                {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** The host's part: runs the IntentService MainActivity started, as Android would. */
    private static void runStartedRegistrationService()
    {
        // create() and then startCommand hand the queued intent to the service as the system
        // would.
        Robolectric.buildService(GcmRegistrationIntentService.class, awaitRegistrationStart()).create().startCommand(0, 1);
    }

    /** The accessory host brings the service up from the manifest and the watch connects. */
    private SASocket connectWatch()
    {
        // create() runs the service's onCreate. The controller is kept so stopWatchService can
        // destroy it.
        watchService = Robolectric.buildService(SafeAndSoundProviderService.class).create();
        return watchService.get().connectPeer(new SAPeerAgent());
    }

    private static List<JSONObject> replies(SASocket watch, String msgId)
    {
        List<JSONObject> replies = new ArrayList<>();
        // Re-reads everything the service sent on channel 104 on every call, so the count only
        // grows over a test.
        for (byte[] bytes : watch.getSent(104))
        {
            try
            {
                JSONObject reply = new JSONObject(new String(bytes));
                if (reply.getString("msgId").equals(msgId))
                {
                    replies.add(reply);
                }
            }
            catch (JSONException e)
            {
                // A sent payload that is not JSON fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
        return replies;
    }

    /** Replies come from the service's background thread, so this polls for them. */
    private static List<JSONObject> awaitReply(SASocket watch, String msgId, int count)
    {
        // Polls until at least count matching replies exist, then parses them again. The list
        // returned may hold more than count.
        AppHost.waitFor(() -> replies(watch, msgId).size() >= count);
        return replies(watch, msgId);
    }
}
