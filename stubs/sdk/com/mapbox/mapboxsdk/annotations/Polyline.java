// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a line on the map.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through its points, with the SDK's defaults: black, 10 px, opaque.
 */
public class Polyline {

    final List<LatLng> points = new ArrayList<>();
    float alpha = 1;
    int color = Color.BLACK;
    float width = 10;

    public List<LatLng> getPoints() {
        return points;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
