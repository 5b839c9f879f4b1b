package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import telematics.TelematicsServer;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.DrawerItem;

/**
 * Does the host's part for tests and the start command: a fresh telematics stand-in per test, the
 * app pointed at it once the Application has started, activities started the way Android starts
 * them, and the main looper idled while Volley's replies arrive.
 */
public class AppHost extends ExternalResource
{
    public static final String USER = "thandi";
    public static final String PASSWORD = "Secret123";

    public TelematicsServer server;
    private static AppHost current;

    @Override
    protected void before() throws Throwable
    {
        serve(TelematicsServer.DATA);
        current = this;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    protected void after()
    {
        // The app's request queue is process-wide: let this test's requests finish before the next.
        settle();
        server.stop();
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER, as a launcher does. */
    public Activity launch()
    {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        List<ResolveInfo> launchers = application.getPackageManager().queryIntentActivities(intent, 0);
        assertTrue("no launcher activity", launchers.size() == 1);
        intent.setClassName(application, launchers.get(0).activityInfo.name);
        return start(intent);
    }

    /** Starts the activity an intent names, as Android does, and lets its first requests finish. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent)
    {
        try
        {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked Android to start last. */
    public <T extends Activity> T next(Activity from)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return start(intent);
    }

    /** Restarts the stand-in from an edited copy of data.json and points the app at it. */
    public void restartStandIn(Consumer<JsonObject> edit)
    {
        try
        {
            JsonObject data = JsonParser.parseString(Files.readString(TelematicsServer.DATA)).getAsJsonObject();
            edit.accept(data);
            Path file = Files.createTempFile("data", ".json");
            file.toFile().deleteOnExit();
            Files.writeString(file, data.toString());
            server.stop();
            serve(file);
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Starts a stand-in on the data file and points the app at it. */
    private void serve(Path data) throws IOException
    {
        server = TelematicsServer.start(0, data);
        SettingsConfiguration.getServerDetail().setBaseUrl(server.baseUrl());
        SettingsConfiguration.getServerDetail().setImageBaseUrl(server.baseUrl());
    }

    /** Signs in as USER through the launcher and returns the screen that opens. */
    public MainActivity signIn()
    {
        return signIn(USER, PASSWORD);
    }

    /** Signs in as this user through the launcher and returns the screen that opens. */
    public MainActivity signIn(String user, String password)
    {
        return signIn(launch(), user, password);
    }

    /** Signs in on a sign-in screen already open and returns the screen that opens. */
    public MainActivity signIn(Activity signIn, String user, String password)
    {
        type(signIn, R.id.UsernameEditText, user);
        type(signIn, R.id.PasswordEditText, password);
        click(signIn, R.id.SignInButton);
        return next(awaitNext(signIn));
    }

    /** The stand-in's current record of this kind (a key of its state) with this Id. */
    public JsonObject record(String key, long id)
    {
        for (JsonElement item : server.state().getAsJsonArray(key))
        {
            if (item.getAsJsonObject().get("Id").getAsLong() == id)
            {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " " + id);
    }

    /** A request to the stand-in from another client; returns its JSON reply. */
    public JsonObject post(String path, String body) throws IOException
    {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream())
        {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Pieter, from another client, withdraws the access he gave Thandi to his vehicles. */
    public void pieterWithdrawsSharedAccess() throws IOException
    {
        String token = post("SafeAndSound/authenticate", "{\"userName\":\"pieter\",\"password\":\"Secret456\"}").get("Response").getAsString();
        post("VehicleSharedAccess/deletevehiclesharedaccess", "{\"token\":\"" + token + "\",\"sharedVehicleAccessId\":2}");
    }

    /** Takes the network away as this context sees it, so the app's connectivity checks fail. */
    public static void goOffline(Context context)
    {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Waits until the activity has asked Android to start another one, and returns it. */
    public static Activity awaitNext(Activity from)
    {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return from;
    }

    public static void type(Activity activity, int id, String text)
    {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id)
    {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** A tap on a view that may carry no click listener, as a switch or check box, then settles. */
    public static void tap(View view)
    {
        view.performClick();
        settle();
    }

    /** Clicks the vehicle's button in the strip above the map. */
    public static MainActivity focus(MainActivity main, String vehicle)
    {
        ViewGroup strip = main.getMapContainer();
        for (int i = 0; i < strip.getChildCount(); i++)
        {
            View child = strip.getChildAt(i);
            if (child instanceof Button && vehicle.contentEquals(((Button) child).getText()))
            {
                assertTrue(child.performClick());
                settle();
                return main;
            }
        }
        throw new AssertionError("no strip button " + vehicle);
    }

    /** Taps the drawer row showing the label's text, as the drawer list does. */
    public static MainActivity openDrawerItem(MainActivity main, int label)
    {
        return openDrawerItem(main, main.getString(label));
    }

    /** Taps the drawer row showing the name, as the drawer list hands the tap to MainActivity. */
    public static MainActivity openDrawerItem(MainActivity main, String name)
    {
        ListView drawer = main.getLeftDrawerListView();
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            Object item = adapter.getItem(i);
            if (item instanceof DrawerItem && ((DrawerItem) item).getName().equals(name))
            {
                assertTrue(drawer.performItemClick(adapter.getView(i, null, drawer), i, adapter.getItemId(i)));
                settle();
                return main;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    /** Opens the field's date picker, taps the day and OK, as a user picks a date. */
    public static void pickDate(Activity activity, int field, Calendar day)
    {
        click(activity, field);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DATE_PICKER");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick());
        settle();
    }

    /** Opens the field's time picker, sets the hands and taps OK. */
    public static void pickTime(Activity activity, int field, int hour, int minute)
    {
        click(activity, field);
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TIME_PICKER");
        ((RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker)).setTime(hour, minute);
        assertTrue(picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick());
        settle();
    }

    /** The dialog shown last, which must still be showing. */
    public static AlertDialog latestDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Presses the dialog's button and lets what it asked for finish. */
    public static void press(AlertDialog dialog, int which)
    {
        assertTrue(dialog.getButton(which).performClick());
        settle();
    }

    /** Presses a button of the dialog showing now. */
    public static void press(int which)
    {
        press(latestDialog(), which);
    }

    /** The dialog's title. */
    public static String title(Dialog dialog)
    {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The dialog's message. */
    public static String message(Dialog dialog)
    {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the activity's text view (or field). */
    public static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The error the field shows, or null. */
    public static String error(Activity activity, int id)
    {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The tick box of the vehicle with this label on a form's vehicle list. */
    public static CheckBox vehicleBox(Activity form, String label)
    {
        ViewGroup boxes = form.findViewById(R.id.VehicleContentLinearLayout);
        for (int i = 0; i < boxes.getChildCount(); i++)
        {
            if (((TextView) boxes.getChildAt(i)).getText().toString().equals(label))
            {
                return (CheckBox) boxes.getChildAt(i);
            }
        }
        throw new AssertionError("no vehicle " + label);
    }

    /** The snippets of the map's markers, in the map's order. */
    public static List<String> snippets(MapboxMap map)
    {
        List<String> snippets = new ArrayList<>();
        for (Marker marker : map.getMarkers())
        {
            snippets.add(marker.getSnippet());
        }
        return snippets;
    }

    /** The item of a JSON array whose Name is the name. */
    public static JsonObject byName(JsonArray items, String name)
    {
        for (JsonElement item : items)
        {
            if (item.getAsJsonObject().get("Name").getAsString().equals(name))
            {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The features of the service deal with this name in data.json's Configuration. */
    public static JsonObject feature(JsonObject data, String name)
    {
        return byName(data.getAsJsonObject("Configuration").getAsJsonArray("Features"), name);
    }

    /** The last item of a list, such as the stand-in's outbox, which must not be empty. */
    public static <T> T last(List<T> list)
    {
        assertFalse("nothing sent", list.isEmpty());
        return list.get(list.size() - 1);
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; Volley answers on its own threads. */
    public static void waitFor(BooleanSupplier condition)
    {
        long deadline = System.currentTimeMillis() + 15_000;
        idle();
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Lets outstanding requests finish: idles for a moment, so that requests just asked for reach
     * the stand-in, then until the stand-in has been quiet for a while.
     */
    public static void settle()
    {
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start >= 300 && current.server.quietFor(300));
    }

    /** The text a user sees on the activity's screen, one view per line. */
    public static String screen(Activity activity)
    {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The text a user sees on the dialog, one view per line. */
    public static String screen(Dialog dialog)
    {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 || !(view instanceof EditText) ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0)
            {
                text.append(view instanceof Button ? "[" + shown + "]" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
