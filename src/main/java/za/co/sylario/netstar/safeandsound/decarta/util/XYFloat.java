package za.co.sylario.netstar.safeandsound.decarta.util;

/**
 * A pair of float screen values, such as a pixel offset.
 */
public class XYFloat {
    public float x;
    public float y;

    public XYFloat(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
