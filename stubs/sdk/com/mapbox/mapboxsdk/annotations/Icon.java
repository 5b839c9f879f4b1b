// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a marker image.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

/**
 * Keeps the bitmap a marker is drawn with.
 */
public class Icon {

    private final Bitmap bitmap;

    Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
