// Stand-in for the Samsung Accessory SDK (not served by a registry; the stand-in plays the accessory host and the paired watch): the SDK entry.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {

    /**
     * The stand-in is the accessory framework, so it is there on every device.
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
