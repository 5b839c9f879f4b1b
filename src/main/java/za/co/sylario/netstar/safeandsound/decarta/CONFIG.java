/*
 * Holds map settings as mutable static fields shared by the whole process; each value stays at its
 * Java default (null, false or 0) until code assigns it.
 */
package za.co.sylario.netstar.safeandsound.decarta;

/**
 * Map settings, filled from the server's map configuration by the map screens.
 */
public class CONFIG {
    public static String host;
    public static String clientName;
    public static String clientPassword;
    public static String configuration;
    public static String transparentConfiguration;
    public static boolean DRAW_BY_OPENGL;
    public static boolean ONLY_CACHE_NETWORK_SLOW;
    public static boolean SNAP_TO_CLOSEST_ZOOMLEVEL;
    public static int FADING_TIME;
    public static int BORDER;
    public static int CACHE_SIZE;
    public static int BACKGROUND_GRID_COLOR;
    public static int BACKGROUND_COLOR_OPENGL;
}
