// Stand-in for the Samsung Accessory SDK (not served by a registry; the stand-in plays the accessory host and the paired watch): the app on the paired watch.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
}
