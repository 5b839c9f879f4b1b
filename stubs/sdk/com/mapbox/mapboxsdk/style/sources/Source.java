// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a style source.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
