// Stand-in for Google Play services (not served to this host; the stand-in plays the Play services app): connection results.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
