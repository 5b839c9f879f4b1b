/*
 * Groups OverlayItems under a name; MapView draws the items in list order, and
 * deleteOverlaysByName drops every layer with that name.
 */
package za.co.sylario.netstar.safeandsound.decarta.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A named layer of markers; MapView removes layers by name.
 */
public class ItemizedOverlay {
    private final String mName;
    private final List<OverlayItem> mOverlayItems = new ArrayList<>();

    public ItemizedOverlay(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the live list, so changes made through it show on the next draw.
     */
    public List<OverlayItem> getOverlayItems() {
        return mOverlayItems;
    }

    public void addOverlayItem(OverlayItem overlayItem) {
        mOverlayItems.add(overlayItem);
    }
}
