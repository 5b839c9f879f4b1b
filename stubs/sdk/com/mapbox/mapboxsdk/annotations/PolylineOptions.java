// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a line to add.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * Builds the Polyline the map adds.
 */
public class PolylineOptions {

    private final Polyline polyline = new Polyline();

    public PolylineOptions addAll(List<LatLng> points) {
        polyline.points.addAll(points);
        return this;
    }

    public PolylineOptions alpha(float alpha) {
        polyline.alpha = alpha;
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.width = width;
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
