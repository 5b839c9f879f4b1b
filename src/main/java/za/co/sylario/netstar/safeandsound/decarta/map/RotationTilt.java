package za.co.sylario.netstar.safeandsound.decarta.map;

/**
 * What an overlay item or info window turns and tilts with.
 */
public class RotationTilt {
    public enum RotateReference { MAP }

    public enum TiltReference { MAP }

    private final RotateReference mRotateReference;
    private final TiltReference mTiltReference;

    public RotationTilt(RotateReference rotateReference, TiltReference tiltReference) {
        mRotateReference = rotateReference;
        mTiltReference = tiltReference;
    }
}
