/*
 * Mutable holder read by MapView.onDraw, which draws a window only when it is visible and its
 * message is not null, at its position shifted by mOffset. The setters change fields only; MapView
 * redraws on refreshMap or setInfoWindowList.
 */
package za.co.sylario.netstar.safeandsound.decarta.map;

import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.decarta.util.XYFloat;

/**
 * A message shown above a position, lifted by an offset in pixels. MapView draws the visible ones.
 */
public class InfoWindow {
    private Position mPosition;
    private String mMessage;
    private boolean mTriangleBottom;
    /**
     * Starts at zero, so a window with no offset set draws right on its position.
     */
    private XYFloat mOffset = new XYFloat(0, 0);
    private RotationTilt mRotationTilt;
    private boolean mVisible;
    private OverlayItem mAssociatedOverlayItem;

    public Position getPosition() {
        return mPosition;
    }

    public void setPosition(Position position) {
        mPosition = position;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setTriangleBottom(boolean triangleBottom) {
        mTriangleBottom = triangleBottom;
    }

    public XYFloat getOffset() {
        return mOffset;
    }

    /**
     * The offset and the rotation reference are set together; MapView draws with the offset only.
     */
    public void setOffset(XYFloat offset, RotationTilt rotationTilt) {
        mOffset = offset;
        mRotationTilt = rotationTilt;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setAssociatedOverlayItem(OverlayItem overlayItem) {
        mAssociatedOverlayItem = overlayItem;
    }
}
