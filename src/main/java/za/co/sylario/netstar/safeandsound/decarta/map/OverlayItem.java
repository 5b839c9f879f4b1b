/*
 * Immutable marker read by MapView.onDraw, which draws the icon with its anchor on the position.
 * The message and rotation reference are kept with the marker, but MapView does not draw them.
 */
package za.co.sylario.netstar.safeandsound.decarta.map;

import za.co.sylario.netstar.safeandsound.decarta.location.Position;

/**
 * A marker: an icon at a position, with a message.
 */
public class OverlayItem {
    private final Position mPosition;
    private final Icon mIcon;
    private final String mMessage;
    private final RotationTilt mRotationTilt;

    public OverlayItem(Position position, Icon icon, String message, RotationTilt rotationTilt) {
        mPosition = position;
        mIcon = icon;
        mMessage = message;
        mRotationTilt = rotationTilt;
    }

    public Position getPosition() {
        return mPosition;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public String getMessage() {
        return mMessage;
    }
}
