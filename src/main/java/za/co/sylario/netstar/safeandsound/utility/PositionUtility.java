/*
 * Solves both geodesic problems on the ellipsoid: the direct one (destination and arrival bearing
 * from a start, bearing and distance) and the inverse one (distance and both bearings between two
 * points). Both fill a caller's double[] rather than returning a value, so the array needs at
 * least three slots. Both iterate a fixed-point equation until it settles, sharing getA and getB
 * for the series coefficients and getDeltaSigma for the arc-length correction.
 */
package za.co.sylario.netstar.safeandsound.utility;

/**
 * Geodesic calculations on the WGS84 ellipsoid with Vincenty's formulae, the ellipsoidal
 * counterpart of the haversine code in ZoneMapActivity. Angles are degrees, distances metres.
 */
public class PositionUtility
{
    /**
     * A is the equatorial radius and F the flattening; B, the polar radius (1 - F) * A, comes to
     * about 6356752.3 m.
     */
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double B = (1 - F) * A;
    /**
     * A loop stops once its value moves by at most 1e-12 radians between passes, or after 100
     * passes, in which case the last value is used as it stands.
     */
    private static final int MAX_ITERATIONS = 100;
    private static final double EPSILON = 1e-12;

    /**
     * Walks distance metres from lat/lon along the initial bearing. results[0] and results[1] get
     * the destination latitude and longitude, results[2] the bearing on arrival.
     */
    public static void computeDestinationAndBearing(double lat, double lon, double bearing, double distance, double[] results)
    {
        double alpha1 = Math.toRadians(bearing);
        double sinAlpha1 = Math.sin(alpha1);
        double cosAlpha1 = Math.cos(alpha1);

        // tanU1 is the tangent of the reduced latitude; its cosine and sine are derived from it
        // without an atan call.
        double tanU1 = (1 - F) * Math.tan(Math.toRadians(lat));
        double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
        double sinU1 = tanU1 * cosU1;
        // sigma1 is the arc on the auxiliary sphere from the equator to the start point, used
        // below for the midpoint angle.
        double sigma1 = Math.atan2(tanU1, cosAlpha1);
        // sinAlpha is the sine of the azimuth where the geodesic crosses the equator; it is
        // constant along the whole line.
        double sinAlpha = cosU1 * sinAlpha1;
        double cosSqAlpha = 1 - sinAlpha * sinAlpha;
        double uSq = cosSqAlpha * (A * A - B * B) / (B * B);
        double bigA = getA(uSq);
        double bigB = getB(uSq);

        // The first guess treats each radian of arc as B * bigA metres, e.g. with uSq 0, bigA is 1
        // and 1000 m gives about 1000 / 6356752.3 rad.
        double sigma = distance / (B * bigA);
        double previousSigma;
        int iterations = 0;
        do
        {
            // The midpoint angle 2 * sigmaM is 2 * sigma1 + sigma, so it changes as sigma is
            // refined.
            double cos2SigmaM = Math.cos(2 * sigma1 + sigma);
            previousSigma = sigma;
            sigma = distance / (B * bigA) + getDeltaSigma(bigB, Math.sin(sigma), Math.cos(sigma), cos2SigmaM);
        }
        while (Math.abs(sigma - previousSigma) > EPSILON && ++iterations < MAX_ITERATIONS);

        double sinSigma = Math.sin(sigma);
        double cosSigma = Math.cos(sigma);
        double cos2SigmaM = Math.cos(2 * sigma1 + sigma);
        // x is shared by the latitude formula and by the arrival bearing in results[2].
        double x = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
        double lat2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1, (1 - F) * Math.sqrt(sinAlpha * sinAlpha + x * x));
        double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
        double c = F / 16 * cosSqAlpha * (4 + F * (4 - 3 * cosSqAlpha));
        double l = lambda - (1 - c) * F * sinAlpha
                * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        // l is the longitude change on the ellipsoid, added to the start; only the longitude is
        // wrapped, not the latitude.
        double lon2 = Math.toRadians(lon) + l;

        results[0] = Math.toDegrees(lat2);
        results[1] = normaliseLongitude(Math.toDegrees(lon2));
        results[2] = Math.toDegrees(Math.atan2(sinAlpha, -x));
    }

    /**
     * results[0] gets the distance in metres between the two points, results[1] the initial and
     * results[2] the final bearing, as android.location.Location.distanceBetween does.
     */
    public static void computeDistanceAndBearing(double lat1, double lon1, double lat2, double lon2, double[] results)
    {
        double l = Math.toRadians(lon2 - lon1);
        double u1 = Math.atan((1 - F) * Math.tan(Math.toRadians(lat1)));
        // Reduced latitudes, the start points on the auxiliary sphere.
        double u2 = Math.atan((1 - F) * Math.tan(Math.toRadians(lat2)));
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1);
        double sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);

        // Starts from the spherical guess that the auxiliary longitude difference equals the real
        // one.
        double lambda = l;
        double previousLambda;
        double sinLambda, cosLambda, sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM;
        int iterations = 0;
        do
        {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);
            double y = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(cosU2 * sinLambda * cosU2 * sinLambda + y * y);
            if (sinSigma == 0)
            {
                // The same point.
                results[0] = 0;
                results[1] = 0;
                results[2] = 0;
                return;
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            // sinAlpha divides by sinSigma, which the early return above keeps from being 0.
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            // cosSqAlpha is 0 on the equator.
            cos2SigmaM = cosSqAlpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
            double c = F / 16 * cosSqAlpha * (4 + F * (4 - 3 * cosSqAlpha));
            previousLambda = lambda;
            // Each pass corrects lambda by the flattening term; the loop ends when it stops
            // moving.
            lambda = l + (1 - c) * F * sinAlpha
                    * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        }
        while (Math.abs(lambda - previousLambda) > EPSILON && ++iterations < MAX_ITERATIONS);

        double uSq = cosSqAlpha * (A * A - B * B) / (B * B);
        double deltaSigma = getDeltaSigma(getB(uSq), sinSigma, cosSigma, cos2SigmaM);

        // The distance is the arc in metres, B * A * (sigma - deltaSigma).
        results[0] = B * getA(uSq) * (sigma - deltaSigma);
        // Bearings come from atan2, so they range from -180 to 180 degrees, with 0 north and 90
        // east.
        results[1] = Math.toDegrees(Math.atan2(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
        results[2] = Math.toDegrees(Math.atan2(cosU1 * sinLambda, -sinU1 * cosU2 + cosU1 * sinU2 * cosLambda));
    }

    private static double getA(double uSq)
    {
        // With uSq 0 this gives 1, so the arc-to-metre scale is just B.
        return 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
    }

    private static double getB(double uSq)
    {
        // With uSq 0 this gives 0, which makes getDeltaSigma 0 as well.
        return uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
    }

    private static double getDeltaSigma(double bigB, double sinSigma, double cosSigma, double cos2SigmaM)
    {
        // The correction subtracted from sigma to turn the auxiliary-sphere arc into ellipsoid arc
        // length.
        return bigB * sinSigma * (cos2SigmaM + bigB / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                - bigB / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
    }

    /**
     * Wraps into -180..180, e.g. 190 becomes -170.
     */
    private static double normaliseLongitude(double lon)
    {
        // 180 also gives -180, since 720 % 360 is 0.
        return ((lon + 540) % 360) - 180;
    }
}
