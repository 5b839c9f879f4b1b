// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a layer of icons and labels.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {

    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
