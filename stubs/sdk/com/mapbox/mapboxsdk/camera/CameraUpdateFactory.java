// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): builds camera moves.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.UiSettings;

/**
 * Camera moves, worked out in Web Mercator where the world is 512 px wide at zoom 0.
 */
public final class CameraUpdateFactory {

    private static final double WORLD_SIZE = 512;
    private static final double MAX_ZOOM = 25.5;

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map view less the
     * padding. Before the view has a size the zoom is kept.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return mapboxMap -> {
            UiSettings uiSettings = mapboxMap.getUiSettings();
            double width = uiSettings.getWidth() - paddingLeft - paddingRight;
            double height = uiSettings.getHeight() - paddingTop - paddingBottom;
            double zoom = mapboxMap.getCameraPosition().zoom;
            if (width > 0 && height > 0) {
                double lonSpan = bounds.getLonEast() - bounds.getLonWest();
                double ySpan = mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth());
                double fit = Math.min(log2(width * 360 / (WORLD_SIZE * lonSpan)), log2(height * 2 * Math.PI / (WORLD_SIZE * ySpan)));
                zoom = Math.max(0, Math.min(MAX_ZOOM, fit));
            }
            return new CameraPosition(bounds.getCenter(), zoom);
        };
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
