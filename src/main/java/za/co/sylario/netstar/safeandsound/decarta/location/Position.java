/*
 * Holds a fixed latitude and longitude pair in degrees; Serializable, so it can be put in Intent
 * extras and saved state.
 */
package za.co.sylario.netstar.safeandsound.decarta.location;

import java.io.Serializable;

/**
 * A latitude and longitude in degrees.
 */
public class Position implements Serializable {
    private final double mLat;
    private final double mLon;

    public Position(double lat, double lon) {
        mLat = lat;
        mLon = lon;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }
}
