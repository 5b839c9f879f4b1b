// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a camera move.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Works out the camera position a move ends at on the given map.
 */
public interface CameraUpdate {

    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
