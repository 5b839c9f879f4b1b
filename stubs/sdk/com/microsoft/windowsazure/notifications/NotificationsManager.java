// Stand-in for the Azure notifications library (not served by a registry; the stand-in plays the push host): push registration and delivery.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Remembers the app's handler class in SharedPreferences, as the library does, so a push still
 * finds it after a restart. deliver does the push host's part.
 */
public class NotificationsManager {

    private static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    private static final String HANDLER_CLASS = "HandlerClass";

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HANDLER_CLASS, handlerClass.getName()).commit();
    }

    /**
     * A push message arrives: a new instance of the remembered handler gets it. Nothing happens
     * before handleNotifications was called.
     */
    public static void deliver(Context context, Bundle bundle) {
        String handlerClass = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(HANDLER_CLASS, null);
        if (handlerClass == null) {
            return;
        }
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass).getConstructor().newInstance();
            handler.onReceive(context, bundle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + handlerClass, e);
        }
    }
}
