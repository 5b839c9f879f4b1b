// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a filled shape to add.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * Builds the Polygon the map adds.
 */
public class PolygonOptions {

    private final Polygon polygon = new Polygon();

    public PolygonOptions addAll(List<LatLng> points) {
        polygon.points.addAll(points);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        polygon.fillColor = color;
        return this;
    }

    public PolygonOptions alpha(float alpha) {
        polygon.alpha = alpha;
        return this;
    }

    public Polygon getPolygon() {
        return polygon;
    }
}
