// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a marker on the map.
package com.mapbox.mapboxsdk.annotations;

import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * A marker the map added, with its id, position, title, snippet and icon. Its info window is
 * made the first time it is shown; until then getInfoWindow() is null.
 */
public class Marker {

    private final long id;
    private LatLng position;
    private final String title;
    private String snippet;
    private Icon icon;
    private InfoWindow infoWindow;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, long id) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public long getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * An open info window shows the new snippet at once, as in the SDK.
     */
    public void setSnippet(String snippet) {
        this.snippet = snippet;
        if (infoWindowShown) {
            infoWindow.update();
        }
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Opens the info window with the current text and puts its view in the MapView.
     */
    public InfoWindow showInfoWindow(MapboxMap mapboxMap, MapView mapView) {
        if (infoWindow == null) {
            infoWindow = new InfoWindow(this, mapView.getContext());
        }
        infoWindow.update();
        if (infoWindow.getView().getParent() == null) {
            mapView.addView(infoWindow.getView());
        }
        infoWindowShown = true;
        return infoWindow;
    }

    public void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getView().getParent() != null) {
            ((ViewGroup) infoWindow.getView().getParent()).removeView(infoWindow.getView());
        }
        infoWindowShown = false;
    }
}
