package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import telematics.TelematicsServer;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;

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
        server = TelematicsServer.start(0, TelematicsServer.DATA);
        current = this;
        SettingsConfiguration.getServerDetail().setBaseUrl(server.baseUrl());
        SettingsConfiguration.getServerDetail().setImageBaseUrl(server.baseUrl());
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

    /** Signs in through the launcher and returns the screen that opens. */
    public MainActivity signIn()
    {
        Activity signIn = launch();
        type(signIn, R.id.UsernameEditText, USER);
        type(signIn, R.id.PasswordEditText, PASSWORD);
        click(signIn, R.id.SignInButton);
        return next(awaitNext(signIn));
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
