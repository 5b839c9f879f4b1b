/*
 * Checks under Robolectric that the application class built from the manifest is the app's own
 * SafeAndSoundApplication. It also checks that, once the test starts, the settings already hold
 * the configured server base URL and an active vehicle id of -1, meaning no vehicle is chosen.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest
{
    @Test
    public void manifestApplicationStartsAndInitialisesSettings()
    {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof SafeAndSoundApplication);
        assertEquals("https://telematics.example", SettingsConfiguration.getServerDetail().getBaseUrl());
        assertEquals(-1L, SettingsConfiguration.getActiveVehicleId().longValue());
    }
}
