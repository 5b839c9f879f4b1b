/*
 * Custom View that keeps a centre, a zoom level, marker layers and info windows, and paints them
 * in onDraw. The setters that change the view call refreshMap, which only invalidates, so the
 * drawing happens later on the UI thread. A position becomes a screen pixel by projecting both it
 * and the centre with Util.mercatorPixel, then shifting so the centre lands in the middle of the
 * view. addOverlay and deleteOverlaysByName do not redraw, so callers call refreshMap afterwards.
 */
package za.co.sylario.netstar.safeandsound.decarta.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.decarta.util.Util;
import za.co.sylario.netstar.safeandsound.decarta.util.XYFloat;

/**
 * Draws marker layers and info window messages around a centre position at a zoom level. No map
 * tiles are drawn; nothing is drawn until a centre is set.
 */
public class MapView extends View {
    public enum MapType { STREET }

    private MapType mMapType = MapType.STREET;
    private float mZoomLevel;
    private Position mCenterPosition;
    private final List<ItemizedOverlay> mOverlays = new ArrayList<>();
    private List<InfoWindow> mInfoWindowList = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14 scaled pixels, so the text follows the user's font size setting.
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // Centre alignment puts the middle of the text on the computed x.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void changeMapType(MapType mapType) {
        mMapType = mapType;
        refreshMap();
    }

    public void setZoomLevelFloat(float zoomLevel) {
        mZoomLevel = zoomLevel;
        refreshMap();
    }

    public void centerOnPosition(Position position, float zoomLevel) {
        mCenterPosition = position;
        // The centre is set first, so the redraw from setZoomLevelFloat uses both new values.
        setZoomLevelFloat(zoomLevel);
    }

    public void setInfoWindowList(List<InfoWindow> infoWindowList) {
        mInfoWindowList = infoWindowList;
        refreshMap();
    }

    public void addOverlay(ItemizedOverlay overlay) {
        // Does not invalidate; the new layer shows on the next draw.
        mOverlays.add(overlay);
    }

    public void deleteOverlaysByName(String name) {
        Iterator<ItemizedOverlay> iterator = mOverlays.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getName().equals(name)) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                iterator.remove();
            }
        }
    }

    public void refreshMap() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCenterPosition == null) {
            return;
        }
        for (ItemizedOverlay overlay : mOverlays) {
            for (OverlayItem item : overlay.getOverlayItems()) {
                XYFloat point = toScreen(item.getPosition());
                Icon icon = item.getIcon();
                // The anchor is subtracted so that the anchor pixel of the bitmap lands on the
                // item's position; for example, an anchor of (16, 32) draws the image 16 pixels
                // left of the point and 32 pixels up.
                canvas.drawBitmap(icon.getImage(), point.x - icon.getAnchor().x, point.y - icon.getAnchor().y, null);
            }
        }
        for (InfoWindow infoWindow : mInfoWindowList) {
            if (infoWindow.isVisible() && infoWindow.getMessage() != null) {
                XYFloat point = toScreen(infoWindow.getPosition());
                // The x offset is added and the y offset subtracted, so a positive y lifts the
                // text above the position; windows are drawn after the markers, so the text sits
                // on top of them.
                canvas.drawText(infoWindow.getMessage(), point.x + infoWindow.getOffset().x, point.y - infoWindow.getOffset().y, mTextPaint);
            }
        }
    }

    /**
     * Screen pixel of a position, with the centre position in the middle of the view.
     */
    private XYFloat toScreen(Position position) {
        XYFloat point = Util.mercatorPixel(position, mZoomLevel);
        XYFloat center = Util.mercatorPixel(mCenterPosition, mZoomLevel);
        // Example: in a view 400 pixels wide, an item 50 world pixels east of the centre gets x =
        // 50 + 400 / 2 = 250.
        return new XYFloat(point.x - center.x + getWidth() / 2f, point.y - center.y + getHeight() / 2f);
    }
}
