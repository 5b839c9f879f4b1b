// Stand-in for the Samsung Accessory SDK (not served by a registry; the stand-in plays the accessory host and the paired watch): SDK not usable on this device.
package com.samsung.android.sdk;

/**
 * Why the SDK can't be used; getType() is 0-4 (vendor, device, not installed, update needed,
 * update recommended).
 */
public class SsdkUnsupportedException extends Exception {

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
