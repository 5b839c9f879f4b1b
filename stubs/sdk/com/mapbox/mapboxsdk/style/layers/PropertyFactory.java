// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): makes layer properties.
package com.mapbox.mapboxsdk.style.layers;

public final class PropertyFactory {

    /**
     * "visible" or "none".
     */
    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }
}
