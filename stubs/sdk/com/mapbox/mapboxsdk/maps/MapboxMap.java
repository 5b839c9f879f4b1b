// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): the map's content.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the app draws: markers (with their selection), polylines, polygons, the style and
 * the camera, so a test can read them. The tap methods stand for the user's touches on the map.
 */
public final class MapboxMap {

    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView mapView;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Marker> selectedMarkers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private boolean allowConcurrentMultipleOpenInfoWindows;
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private Style style;
    private Style loadingStyle;
    private long nextMarkerId;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setAllowConcurrentMultipleOpenInfoWindows(boolean allow) {
        allowConcurrentMultipleOpenInfoWindows = allow;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /**
     * Nothing is animated: the camera is at the end of the move at once.
     */
    public void easeCamera(CameraUpdate update, int durationMs) {
        cameraPosition = update.getCameraPosition(this);
    }

    /**
     * As in the SDK, the style is null while a new one loads, and only the style of the latest
     * call is loaded; its callback arrives on the main looper.
     */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style loading = new Style(uri);
        loadingStyle = loading;
        style = null;
        handler.post(() -> {
            if (loadingStyle == loading) {
                style = loading;
                callback.onStyleLoaded(loading);
            }
        });
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Ids count up from 0 per map.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, nextMarkerId++);
        markers.add(marker);
        return marker;
    }

    /**
     * A copy, so the caller may remove markers while going through it.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Marker> getSelectedMarkers() {
        return new ArrayList<>(selectedMarkers);
    }

    /**
     * Redraws the marker: an open info window shows its current text.
     */
    public void updateMarker(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.getInfoWindow().update();
        }
    }

    public void removeMarker(Marker marker) {
        marker.hideInfoWindow();
        selectedMarkers.remove(marker);
        markers.remove(marker);
    }

    /**
     * As in the SDK: other markers are deselected first unless several windows may be open, and
     * the info window opens only for a marker with a title or snippet.
     */
    public void selectMarker(Marker marker) {
        if (marker == null || selectedMarkers.contains(marker)) {
            return;
        }
        if (!allowConcurrentMultipleOpenInfoWindows) {
            deselectMarkers();
        }
        if (!TextUtils.isEmpty(marker.getTitle()) || !TextUtils.isEmpty(marker.getSnippet())) {
            marker.showInfoWindow(this, mapView);
        }
        selectedMarkers.add(marker);
    }

    public void deselectMarker(Marker marker) {
        if (selectedMarkers.remove(marker)) {
            marker.hideInfoWindow();
        }
    }

    public void deselectMarkers() {
        for (Marker marker : getSelectedMarkers()) {
            deselectMarker(marker);
        }
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options.getPolyline());
        return options.getPolyline();
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public Polygon addPolygon(PolygonOptions options) {
        polygons.add(options.getPolygon());
        return options.getPolygon();
    }

    public void removePolygon(Polygon polygon) {
        polygons.remove(polygon);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    /**
     * A tap on the marker. Unless the listener consumes it, the marker is selected, or deselected
     * when it already was.
     */
    public void tapMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        if (selectedMarkers.contains(marker)) {
            deselectMarker(marker);
        } else {
            selectMarker(marker);
        }
    }

    /**
     * A tap on the marker's open info window. Unless the listener consumes it, the window closes.
     */
    public void tapInfoWindow(Marker marker) {
        if (onInfoWindowClickListener == null || !onInfoWindowClickListener.onInfoWindowClick(marker)) {
            deselectMarker(marker);
        }
    }

    public void tapPolygon(Polygon polygon) {
        if (onPolygonClickListener != null) {
            onPolygonClickListener.onPolygonClick(polygon);
        }
    }

    /**
     * A tap on the map away from markers and shapes: markers are deselected if the settings say
     * so, then the listeners run until one consumes the tap.
     */
    public void tapMap(LatLng point) {
        if (uiSettings.isDeselectMarkersOnTap()) {
            deselectMarkers();
        }
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {

        boolean onMapClick(LatLng point);
    }

    public interface OnPolygonClickListener {

        void onPolygonClick(Polygon polygon);
    }
}
