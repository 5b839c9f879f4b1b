// Stand-in for the Azure notifications library (not served by a registry; the stand-in plays the push host): the app's push handler.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's push handler; it is made from its class, so it needs a public no-arg
 * constructor.
 */
public abstract class NotificationsHandler {

    public abstract void onReceive(Context context, Bundle bundle);
}
