package za.co.sylario.netstar.safeandsound.decarta.map;

import android.graphics.Bitmap;

import za.co.sylario.netstar.safeandsound.decarta.util.XYInteger;

/**
 * A marker image with its size and the pixel that sits on the marker's position.
 */
public class Icon {
    private final Bitmap mImage;
    private final XYInteger mSize;
    private final XYInteger mAnchor;

    public Icon(Bitmap image, XYInteger size, XYInteger anchor) {
        mImage = image;
        mSize = size;
        mAnchor = anchor;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public XYInteger getSize() {
        return mSize;
    }

    public XYInteger getAnchor() {
        return mAnchor;
    }
}
