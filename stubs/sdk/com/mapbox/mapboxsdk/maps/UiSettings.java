// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): the map's UI switches.
package com.mapbox.mapboxsdk.maps;

/**
 * The map's UI switches, all on by default as in the SDK, and the size of its view in px.
 */
public final class UiSettings {

    private final MapView mapView;
    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean deselectMarkersOnTap = true;
    private boolean tiltGesturesEnabled = true;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public float getWidth() {
        return mapView.getWidth();
    }

    public float getHeight() {
        return mapView.getHeight();
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isDeselectMarkersOnTap() {
        return deselectMarkersOnTap;
    }

    public void setDeselectMarkersOnTap(boolean deselect) {
        deselectMarkersOnTap = deselect;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
