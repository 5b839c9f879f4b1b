// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a filled shape on the map.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled outline through its points, with the SDK's defaults: black, opaque.
 */
public class Polygon {

    final List<LatLng> points = new ArrayList<>();
    int fillColor = Color.BLACK;
    float alpha = 1;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getAlpha() {
        return alpha;
    }
}
