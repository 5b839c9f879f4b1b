/*
 * Turns an incoming push message into a system notification whose tap opens either the sign-in
 * screen or the main screen. The push library calls onReceive with the message bundle. onReceive
 * stores the context in a static field and then calls sendNotification, which reads that field, so
 * the two must run in that order. Every notification uses the same id and channel, so a newer push
 * replaces the one already showing.
 */
package za.co.sylario.netstar.safeandsound.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.view.SignInActivity;

public class NotificationHandler extends NotificationsHandler
{
    public static String CHANNEL_ID = "sas_channel_01";
    public static String CHANNEL_NAME = "Safe and Sound Channel";
    public static final int NOTIFICATION_ID = 1;

    /**
     * Shared between onReceive and sendNotification, and only valid once onReceive has set it.
     */
    private static Context mContext;
    public static final String TAG = NotificationHandler.class.getSimpleName();

    @Override
    public void onReceive(Context context, Bundle bundle)
    {
        mContext = context;
        // Bundle.getString returns null when the payload has no "message" key, and the
        // notification is then built with no text.
        String message = bundle.getString("message");
        sendNotification(message);

        if (DebugConstants.showLogMessages)
        {
            Log.d(TAG, "Received Notification: " + message);
        }
    }

    private void sendNotification(String message)
    {
        PendingIntent contentIntent = null;
        // A null result from MainActivity.getDecartaMapConfigs is taken to mean the main screen
        // has not been set up in this process.
        boolean isAppInitialized = MainActivity.getDecartaMapConfigs() != null;

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // With no stored username or an uninitialised main screen, the tap goes to sign-in. Only
        // when both are present does it open MainActivity directly.
        if ((SettingsConfiguration.getUsername() == null) || !isAppInitialized)
        {
            Intent intent = new Intent(mContext, SignInActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        Notification.Builder mBuilder = new Notification.Builder(mContext);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(mContext.getString(R.string.app_name));
        mBuilder.setStyle(new Notification.BigTextStyle().bigText(message));
        mBuilder.setContentText(message);
        // Because the id never changes, a repeat push updates the visible notification without
        // sounding again.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From Android 8.0 a notification must name a channel. Creating a channel whose id
            // already exists does not make a second one, so repeating this on every push reuses
            // the same channel.
            mBuilder.setChannelId(CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Notification notification = mBuilder.build();

        manager.notify(NOTIFICATION_ID, notification);
    }
}
