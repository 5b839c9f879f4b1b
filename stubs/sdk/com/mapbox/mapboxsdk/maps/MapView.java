// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): the map's view.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain view holding its MapboxMap; open info windows are its children. Nothing is rendered,
 * so the lifecycle calls have nothing to start or stop, except that onDestroy drops map callbacks
 * not yet delivered.
 */
public class MapView extends FrameLayout {

    private final MapboxMap mapboxMap = new MapboxMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The map arrives on the main looper, as on a device.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mapboxMap.handler.post(() -> callback.onMapReady(mapboxMap));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        mapboxMap.handler.removeCallbacksAndMessages(null);
    }
}
