// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): map-ready callback.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
