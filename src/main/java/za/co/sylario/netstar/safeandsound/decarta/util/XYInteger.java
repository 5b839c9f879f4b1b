package za.co.sylario.netstar.safeandsound.decarta.util;

/**
 * A pair of int screen values, such as an icon size or anchor in pixels.
 */
public class XYInteger {
    public int x;
    public int y;

    public XYInteger(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
