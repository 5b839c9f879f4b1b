// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): tile URL templates.
package com.mapbox.mapboxsdk.style.sources;

/**
 * The tile URL templates of a raster source. The TileJSON version is not needed here.
 */
public class TileSet {

    private final String[] tiles;

    public TileSet(String tilejson, String... tiles) {
        this.tiles = tiles;
    }

    public String[] getTiles() {
        return tiles;
    }
}
