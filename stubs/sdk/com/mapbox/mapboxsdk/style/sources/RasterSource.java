// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a source of map tiles.
package com.mapbox.mapboxsdk.style.sources;

/**
 * Map tiles of tileSize px from the URL templates of a TileSet.
 */
public class RasterSource extends Source {

    private final TileSet tileSet;
    private final int tileSize;

    public RasterSource(String id, TileSet tileSet, int tileSize) {
        super(id);
        this.tileSet = tileSet;
        this.tileSize = tileSize;
    }

    public TileSet getTileSet() {
        return tileSet;
    }

    public int getTileSize() {
        return tileSize;
    }
}
