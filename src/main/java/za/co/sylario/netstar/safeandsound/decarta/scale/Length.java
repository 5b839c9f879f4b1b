package za.co.sylario.netstar.safeandsound.decarta.scale;

/**
 * A distance and its unit.
 */
public class Length {
    public enum UOM { KM, MI, M, F }

    private double mDistance;
    private UOM mUom;

    public Length(double distance, UOM uom) {
        mDistance = distance;
        mUom = uom;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    /**
     * Only the unit changes; the distance is not converted.
     */
    public void setUom(UOM uom) {
        mUom = uom;
    }
}
