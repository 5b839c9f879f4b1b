package za.co.sylario.netstar.safeandsound.common;

import android.app.Application;
import android.util.Log;

import za.co.sylario.netstar.safeandsound.model.Subscriber;

/**
 * The app's Application: initialises SettingsConfiguration at start-up and holds the signed-in
 * subscriber that every screen reads.
 */
public class SafeAndSoundApplication extends Application
{
    public static final String TAG = SafeAndSoundApplication.class.getSimpleName();

    private Subscriber mSubscriber;

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            SettingsConfiguration.Initialize(this);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Settings could not be loaded", e);
        }
    }

    public Subscriber getSubscriber()
    {
        return mSubscriber;
    }

    public void setSubscriber(Subscriber subscriber)
    {
        mSubscriber = subscriber;
    }

    /**
     * The user name itself is kept by SettingsConfiguration when the main screen opens.
     */
    public void setUserInformation(Subscriber subscriber, String userName)
    {
        mSubscriber = subscriber;
    }
}
