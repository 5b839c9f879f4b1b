package za.co.sylario.netstar.safeandsound.decarta.util;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.decarta.location.Position;

/**
 * Map maths on the Web Mercator projection: 256 pixel tiles, the world doubling in size with each
 * zoom level.
 */
public class Util {
    public static final float MAX_ZOOM_LEVEL = 20f;

    /**
     * Pixel of a position in the whole world map at the given zoom level, from the top left.
     */
    public static XYFloat mercatorPixel(Position position, float zoomLevel) {
        double worldSize = 256 * Math.pow(2, zoomLevel);
        double latRadians = Math.toRadians(position.getLat());
        double x = (position.getLon() + 180) / 360 * worldSize;
        double y = (1 - Math.log(Math.tan(latRadians) + 1 / Math.cos(latRadians)) / Math.PI) / 2 * worldSize;
        return new XYFloat((float) x, (float) y);
    }

    /**
     * The highest zoom level, up to MAX_ZOOM_LEVEL, at which all positions fit in width by height
     * pixels.
     */
    public static float getZoomLevelToFitPositions(int width, int height, ArrayList<Position> positions) {
        BoundingBox box = getBoundingBoxToFitPositions(positions);
        XYFloat min = mercatorPixel(new Position(box.mMaxLat, box.mMinLon), 0);
        XYFloat max = mercatorPixel(new Position(box.mMinLat, box.mMaxLon), 0);
        double scale = Math.min(width / (max.x - min.x), height / (max.y - min.y));
        return (float) Math.max(0, Math.min(MAX_ZOOM_LEVEL, Math.log(scale) / Math.log(2)));
    }

    public static BoundingBox getBoundingBoxToFitPositions(ArrayList<Position> positions) {
        BoundingBox box = new BoundingBox();
        for (Position position : positions) {
            box.mMinLat = Math.min(box.mMinLat, position.getLat());
            box.mMaxLat = Math.max(box.mMaxLat, position.getLat());
            box.mMinLon = Math.min(box.mMinLon, position.getLon());
            box.mMaxLon = Math.max(box.mMaxLon, position.getLon());
        }
        return box;
    }

    /**
     * The smallest latitude and longitude range holding a set of positions.
     */
    public static class BoundingBox {
        private double mMinLat = 90, mMaxLat = -90, mMinLon = 180, mMaxLon = -180;

        public Position getCenterPosition() {
            return new Position((mMinLat + mMaxLat) / 2, (mMinLon + mMaxLon) / 2);
        }
    }
}
