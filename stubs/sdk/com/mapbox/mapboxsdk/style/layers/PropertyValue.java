// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a layer property.
package com.mapbox.mapboxsdk.style.layers;

/**
 * A named layer property and its value.
 */
public class PropertyValue<T> {

    final String name;
    final T value;

    PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
