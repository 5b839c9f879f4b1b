package za.co.sylario.netstar.safeandsound.utility;

import android.os.Handler;
import android.os.Looper;

import za.co.sylario.netstar.safeandsound.common.SettingsConstants;

/**
 * Runs a task on the main thread now and then every LOCATION_REFRESH_MIN_SECONDS. Only one
 * updater runs at a time: Start() stops the one started before it, so repeated starts do not
 * stack up refreshes.
 */
public class UiUpdater
{
    private static UiUpdater sRunning;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTask;

    private final Runnable mTicker = new Runnable()
    {
        @Override
        public void run()
        {
            mHandler.postDelayed(this, SettingsConstants.LOCATION_REFRESH_MIN_SECONDS * 1000L);
            mTask.run();
        }
    };

    public UiUpdater(Runnable task)
    {
        mTask = task;
    }

    public void Start()
    {
        if (sRunning != null)
            sRunning.mHandler.removeCallbacks(sRunning.mTicker);
        sRunning = this;
        mHandler.post(mTicker);
    }
}
