// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a loaded map style.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * A style loaded from its uri, with the sources and layers added to it. Layers are kept bottom
 * first.
 */
public class Style {

    private final String uri;
    private final List<Source> sources = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /**
     * As in the SDK, a source id can be added once.
     */
    public void addSource(Source source) {
        if (getSource(source.getId()) != null) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.add(source);
    }

    public Source getSource(String id) {
        for (Source source : sources) {
            if (source.getId().equals(id)) {
                return source;
            }
        }
        return null;
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources);
    }

    /**
     * Puts the layer under the one with id below, or on top when there is none (the marker
     * layer exists only in the SDK's renderer).
     */
    public void addLayerBelow(Layer layer, String below) {
        Layer belowLayer = getLayer(below);
        layers.add(belowLayer != null ? layers.indexOf(belowLayer) : layers.size(), layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public boolean removeLayer(String id) {
        return layers.remove(getLayer(id));
    }

    public interface OnStyleLoaded {

        void onStyleLoaded(Style style);
    }
}
