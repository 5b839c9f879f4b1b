package za.co.sylario.netstar.safeandsound.common;

import za.co.sylario.netstar.safeandsound.BuildConfig;

/**
 * Map defaults: the start position and zoom of the build, and the tile URL templates used when
 * the server's configuration carries no MapTemplates.
 */
public class MapConstants
{
    public static final Double DEFAULT_LATITUDE = BuildConfig.CENTER_LAT;
    public static final Double DEFAULT_LONGITUDE = BuildConfig.CENTER_LON;
    public static final Double DEFAULT_MAP_ZOOM = (double) BuildConfig.CENTER_ZOOM_LEVEL;

    public static final String STREET_VIEW = "https://tiles.example/street/{z}/{x}/{y}.png";
    public static final String SATELLITE_VIEW = "https://tiles.example/satellite/{z}/{x}/{y}.png";
    public static final String HYBRID_VIEW = "https://tiles.example/hybrid/{z}/{x}/{y}.png";
    public static final String TRAFFIC_VIEW = "https://tiles.example/traffic/{z}/{x}/{y}.png";
    public static final String WMTSSATELLITE_VIEW = "https://tiles.example/wmts/{z}/{x}/{y}.png";
    /**
     * No default key: without one the satellite layer is the plain SATELLITE_VIEW.
     */
    public static final String WMTSSATELLITE_KEY = "";
}
