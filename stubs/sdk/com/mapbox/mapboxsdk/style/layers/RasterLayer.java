// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a layer of map tiles.
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {

    public RasterLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
