package za.co.sylario.netstar.safeandsound;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): brings the app up under Robolectric as Android would, against the
 * telematics stand-in, and prints what the screen shows. With -Duser and -Dpassword it signs in
 * and prints the screen that follows. Not a test: Surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void start()
    {
        System.out.println("Telematics stand-in at " + host.server.baseUrl());
        Activity screen = host.launch();
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + AppHost.screen(screen));
        if (System.getProperty("password") != null)
        {
            screen = host.signIn(screen, System.getProperty("user"), System.getProperty("password"));
            System.out.println("== " + screen.getClass().getSimpleName() + "\n" + AppHost.screen(screen));
        }
    }
}
