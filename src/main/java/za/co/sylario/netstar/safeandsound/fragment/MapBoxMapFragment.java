/*
 * Shows the user's vehicles, one trip or one alert on a Mapbox map, picking the mode from the
 * fragment arguments. In vehicle mode it draws one marker per located vehicle from MainActivity's
 * vehicle map and keeps a marker-id to vehicle-id map, so taps, refreshes and the active-vehicle
 * buttons resolve to the same vehicle. Trip and trip-alert data can arrive through the
 * IDeCartaFragment calls before the map is ready; it is stored and then drawn in onMapReady, or
 * drawn at once once isMapReady is true. The options menu swaps the base style and raster tile
 * layers. A my-location marker is driven by SettingsConfiguration together with EventBus location
 * and GPS events.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.MapConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.decarta.CONFIG;
import za.co.sylario.netstar.safeandsound.decarta.exception.APIException;
import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.decarta.map.InfoWindow;
import za.co.sylario.netstar.safeandsound.decarta.map.ItemizedOverlay;
import za.co.sylario.netstar.safeandsound.decarta.map.OverlayItem;
import za.co.sylario.netstar.safeandsound.decarta.map.RotationTilt;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IDeCartaFragment;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.services.LocationService;
import za.co.sylario.netstar.safeandsound.utility.AlertUtility;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.utility.DeviceUtility;
import za.co.sylario.netstar.safeandsound.utility.LocationUtility;
import za.co.sylario.netstar.safeandsound.utility.MeasurementSystemUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class MapBoxMapFragment extends Fragment implements IDeCartaFragment, OnMapReadyCallback, MapboxMap.OnMarkerClickListener, MapboxMap.OnInfoWindowClickListener {

    /**
     * Trip start, stop and route icons, built by SetMarkerIcons once the map is ready; they are
     * null before onMapReady has run.
     */
    public com.mapbox.mapboxsdk.annotations.Icon mStartIconBitMap;
    public com.mapbox.mapboxsdk.annotations.Icon mStopIconBitMap;
    public com.mapbox.mapboxsdk.annotations.Icon mRouteIconBitMap;
    public com.mapbox.mapboxsdk.annotations.Icon mMyLocationIcon;
    /**
     * Id of the annotation symbol layer; clearMapMarkers looks it up, and addTileSources places
     * the street raster layer directly below it so the marker symbols draw above the tiles.
     */
    private static final String ANNOTATION_LAYER_ID = "com.mapbox.annotations.points";
    public final static String TAG = "MapBoxMapFragment";
    /**
     * Mode flags that onMarkerClick and onInfoWindowClick branch on; they are set by
     * SetFragmentArguments and later changed by trip drawing, ClearCurrentTrip, ClearSelectedAlert
     * and ResetMarkers.
     */
    public boolean isTrip;
    public boolean isAlert;
    public MapView mMapView;
    public MapboxMap mMapboxMap;
    /**
     * mCurrentVehicle is set on the first selection, and updatePosition checks it;
     * mPreviousVehicle is the vehicle whose label ResetLastMarkerView restores.
     */
    public Vehicle mCurrentVehicle, mPreviousVehicle;
    /**
     * mCurrentMarker and mPreviousMarker track the vehicle selection, and mPreviousMarker is the
     * marker drawn as selected most recently; the trip pair tracks taps on trip markers, and
     * mMyLocationMarker is the device position marker.
     */
    public Marker mCurrentMarker, mPreviousMarker, mSelectedAlertMarker, mMyLocationMarker,
            mCurrentTriptMarker, mPreviousTripMarker, mCurrentAlertMarker;
    /**
     * Maps a Mapbox marker id to a vehicle id; AddVehicleMarker fills it, and
     * redrawMarkersonMapReady and ClearMap reset it; forward lookups are direct, while reverse
     * lookups scan every entry.
     */
    public HashMap<Long, Long> VehicleMarkerMap;
    /**
     * Selected and unselected vehicle icons; mPreviousIcon is what a marker reverts to when the
     * selection moves away from it.
     */
    public Icon mCurrentIcon, mPreviousIcon, mPrimaryCurrentIcon, mPrimaryPreviousIcon;
    /**
     * Polyline of the trip now shown; it is kept so it can be removed before a redraw or a clear,
     * and re-added after a map-type switch.
     */
    public Polyline mCurrentTripPolyline;
    /**
     * Trip points as Positions, used to fit the camera; both this list and the LatLng list below
     * are rebuilt in the same loop in drawTripOnMap, so they keep the same order and length.
     */
    public List<Position> TripPosition;
    public List<LatLng> TripLatLonPosition;
    /**
     * Markers added for the current trip and for its alerts, kept so they can be removed as a
     * group.
     */
    public List<Marker> TripMarkers, TripAlertMarkers;
    OverlayItem mPreviousActiveMarker;
    OverlayItem mActiveMarker;
    /**
     * Refresh button; its click handler reloads vehicles and may refit the camera.
     */
    Button mRefreshButton;
    /**
     * Trip locations and alerts held here when they arrive before the map is ready; onMapReady
     * draws them.
     */
    ArrayList<VehicleLocation> tripLocations;
    ArrayList<VehicleAlert> tripAlertList;
    /**
     * Request codes matched in onRequestPermissionsResult; only the location code is acted on.
     */
    private final static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 55;
    /**
     * Display size in pixels; setScreenDimensions fills it, and showAllMarkers overwrites it with
     * the MapView size once the view has been laid out.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private final static int MY_PERMISSIONS_READ_EXTERNAL = 56;
    final RotationTilt mRotationTilt = new RotationTilt(RotationTilt.RotateReference.MAP, RotationTilt.TiltReference.MAP);
    Map<Long, OverlayItem> mMapMarkerList = null;
    /**
     * Last vehicle set drawn; ClearSelectedAlert refreshes vehicles only when this is non-null.
     */
    private LongSparseArray<Vehicle> mCurrentVehicles;
    private ArrayList<Position> mVehiclePositions;
    /**
     * Alert passed in under "AlertItem"; alert mode needs it to be non-null.
     */
    private VehicleAlert mSelectedVehicleAlert;
    /**
     * Last known device position; UpdateMyLocationMarker reads it, so refreshLocation or a
     * location event must set it before any my-location marker is drawn.
     */
    private Position mMyPosition;
    private za.co.sylario.netstar.safeandsound.decarta.map.Icon mMapMarkerNotSelected;
    private za.co.sylario.netstar.safeandsound.decarta.map.Icon mMapMarkerSelected;
    private za.co.sylario.netstar.safeandsound.decarta.map.Icon mIcon;
    private ItemizedOverlay mOverlay = null;
    /**
     * Makes showAllMarkers fit the camera on its first call even when it is not forced.
     */
    public Boolean mFirstLoad = true;
    /**
     * One of "NoSearch", "AlertSearch" or "TripSearch", as compared throughout; without arguments
     * it stays "NoSearch".
     */
    private String mSearchType = "NoSearch";
    private List<InfoWindow> mInfoWindowList = new ArrayList<>();
    private boolean mDrawVehicleRegistrationNumbers = true;
    /**
     * Set when map configuration was not yet available; the next successful
     * setDeCartaMapConfigurations call clears it and re-initialises the map.
     */
    private boolean mReInitMap = false;
    public boolean isLatestTrip = false;
    public boolean islastTripActive = false;
    /**
     * Gates direct drawing in DrawVehicleTrip and DrawTripAlertsAlertsOnMap; onMapReady sets it
     * only after everything else there has succeeded, and onCreateView clears it.
     */
    public boolean isMapReady = false;
    public boolean tripLocationsReceived = false;
    public boolean tripAlertsReceived = false;
    /**
     * Set by the my-location menu item so the next UpdateMyLocationMarker call zooms once to the
     * device and then clears it.
     */
    public boolean mShowMylocationButton = false;
    /**
     * Lets the refresh button force a fit; it is set only when refreshVehicles or the map-ready
     * redraw finds no active vehicle.
     */
    public boolean isRefreshButton = false;
    /**
     * One-shot request to fit all vehicles; each place that fits because of it sets it back to
     * false.
     */
    public boolean isResetMarkerPosition = true;
    /**
     * Makes the next DrawMarkersToMap call fit all vehicles and then clears itself.
     */
    public boolean isMarkersFirstLoad = true;
    /**
     * Gates showing the refresh button again after a trip or alert is cleared; drawing a trip or
     * an alert sets it to false.
     */
    public boolean showFreshButton = false;


    /**
     * Acts only once a style has loaded and the annotation layer exists as a SymbolLayer; a
     * missing or differently typed layer is passed over by the instanceof check.
     */
    private void clearMapMarkers() {
        if (this.mMapboxMap.getStyle() != null) {
            Style style = mMapboxMap.getStyle();
            Layer layer = style.getLayer(ANNOTATION_LAYER_ID);
            if (layer instanceof SymbolLayer) {
                ((SymbolLayer) layer).setProperties();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with EventBus so the onEventMainThread handlers receive location and GPS
        // events, and reads the arguments here so the mode is known before any view or map
        // callback runs.
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onCreate Called");
        }
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which supplies the map-type and my-location
        // items.
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
        SetFragmentArguments(getArguments());
    }

    /**
     * Forwards the destroy to the MapView that onViewCreated created, so this has to be called
     * before the view reference is dropped.
     */
    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mMapboxMap != null) {
            clearMapMarkers();
        }
        super.onDestroy();
    }

    public void setMarkers() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
    }

    /**
     * Readiness and received flags are cleared because the map is created anew for this view, so
     * data that came for an earlier view must not count as drawable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isMapReady = false;
        tripLocationsReceived = false;
        tripAlertsReceived = false;
        if (mMapboxMap != null) {
            clearMapMarkers();
        }
        tripLocations = new ArrayList<>();
        tripAlertList = new ArrayList<>();

        View someView = inflater.inflate(R.layout.main_popup, null);

        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onCreateView");
        }
        // Asks for storage permission on each view creation; the request is asynchronous and the
        // layout goes on without waiting for it.
        readExternalPermissionsMarshMellow();
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        Toolbar toolbar = MainActivity.getToolbarHelper().getToolbar();
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_map_view));
        toolbar.setTitle(getActivity().getString(R.string.title_map_view));
        setMarkers();
        mRefreshButton = (Button) v.findViewById(R.id.btnRefresh);
        // Reloads vehicles through the presenter; if isRefreshButton is set, it also forces one
        // fit by raising isResetMarkerPosition, fitting, and lowering it again.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                reloadVehicles();
                if (isRefreshButton) {
                    isResetMarkerPosition = true;
                    FitMarkersToBoundingBox();
                    isResetMarkerPosition = false;
                }
            }
        });

        // Creates fresh empty collections before the map exists, so the trip and mapping code
        // never meets null lists.
        InitialiseMapboxProperties();

        return v;
    }


    /**
     * Map configuration is copied before MapView.onCreate; onResume is called right away so the
     * map starts rendering, and getMapAsync leads to onMapReady.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onViewCreated Called");
        }
        super.onViewCreated(view, savedInstanceState);
        mMapView = (MapView) view.findViewById(R.id.mapboxView);
        setDeCartaMapConfigurations();
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);
        getMainView().ResetVehicleButtons();
    }

    /**
     * Order matters here. The map reference is set first, icons must exist before any marker is
     * drawn, and the street layer is chosen before tile sources are added, so their style loads
     * last. isMapReady is set last.
     * Trip data that arrives before this point is stored and drawn here; data that arrives after
     * is drawn directly. If an APIException is thrown, isMapReady stays false.
     */
    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        try {
            if (DebugConstants.showLogMessages) {
                Log.d(TAG, "onMapReady Called");
            }
            this.mMapboxMap = mapboxMap;
            // The camera is set to the default centre first, so there is a sensible view even when
            // no vehicle, trip or alert is drawn.
            SetMapDefaultZoom();
            setScreenDimensions();
            ModifyMapBoxUISettings();
            // Icons are built here, and not in onCreateView, because they are only needed once
            // markers can be added.
            SetMarkerIcons();
            createOverlays();

            changeToStreetMap();

            addTileSources();

            clearMapMarkers();

            // Alert mode draws only when an alert was passed in; AlertSearch without an alert
            // draws nothing, because the NoSearch branch below is skipped as well.
            if (mSearchType.equals("AlertSearch") && mSelectedVehicleAlert != null) {
                drawCurrentAlert(this.mMapboxMap);
            }
            if (mSearchType.equals("TripSearch")) {

                if (DebugConstants.showLogMessages) {
                    Log.e(TAG, "OnMapReady Loading from TRIP_SEARCH: Alerts received: " + tripAlertsReceived + " Locations: " + tripLocationsReceived);
                }
                //Trip Search Route Alerts
                if (tripAlertsReceived && tripAlertList != null && tripAlertList.size() > 0) {
                    drawTripAlerts(this.mMapboxMap, tripAlertList);
                }

                //Trip Search Route
                if (tripLocationsReceived && tripLocations != null && tripLocations.size() > 0) {
                    drawTripOnMap(tripLocations);
                }

            }
            // Vehicle mode rebuilds every marker from MainActivity's vehicle map instead of
            // trusting markers from before.
            if (mSearchType.equals("NoSearch")) {
                redrawMarkersonMapReady();
            }

            // Click listeners are registered after drawing, so the marker selections made while
            // drawing are not routed through the tap handlers.
            this.mMapboxMap.setOnMarkerClickListener(this);
            this.mMapboxMap.setOnInfoWindowClickListener(this);
            isMapReady = true;
        } catch (APIException err) {
            Log.e(TAG, "APIException:", err);
        }


    }

    /**
     * Reads the mode from the bundle; a null bundle keeps the defaults. For example,
     * {SearchType:"AlertSearch", AlertItem:null} leaves both isTrip and isAlert false, so taps
     * behave as in vehicle mode while mSearchType still reads "AlertSearch".
     */
    public void SetFragmentArguments(Bundle bundle) {
        if (bundle != null) {
            mSearchType = bundle.getString("SearchType", "NoSearch");
            mSelectedVehicleAlert = (VehicleAlert) bundle.getSerializable("AlertItem");
            isTrip = false;
            isAlert = false;
            if (mSearchType.equals("AlertSearch") && mSelectedVehicleAlert != null) {
                isAlert = true;
            } else if (mSearchType.equals("TripSearch")) {
                isTrip = true;
            }
        }
    }

    /**
     * Jumps to the configured default centre and zoom with no animation.
     */
    public void SetMapDefaultZoom() {
        this.mMapboxMap.setCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(MapConstants.DEFAULT_LATITUDE, MapConstants.DEFAULT_LONGITUDE))
                .zoom(MapConstants.DEFAULT_MAP_ZOOM)
                .build());
    }

    /**
     * Only replaces the lists and the map; markers already on the map are not removed here.
     */
    public void InitialiseMapboxProperties() {
        this.VehicleMarkerMap = new HashMap<>();
        this.TripPosition = new ArrayList<>();
        this.TripLatLonPosition = new ArrayList<>();
        this.TripMarkers = new ArrayList<>();
        this.TripAlertMarkers = new ArrayList<>();
    }

    /**
     * Hides the logo and attribution, turns off rotation and tilt, lets several info windows stay
     * open at once so every vehicle's label can show, and stops a map tap from closing them.
     */
    public void ModifyMapBoxUISettings() {
        this.mMapboxMap.getUiSettings().setLogoEnabled(false);
        this.mMapboxMap.getUiSettings().setAttributionEnabled(false);
        this.mMapboxMap.setAllowConcurrentMultipleOpenInfoWindows(true);
        this.mMapboxMap.getUiSettings().setRotateGesturesEnabled(false);
        this.mMapboxMap.getUiSettings().setDeselectMarkersOnTap(false);
        this.mMapboxMap.getUiSettings().setTiltGesturesEnabled(false);
    }

    /**
     * Needs an attached Activity, because each icon is decoded through getResources and built with
     * the Activity's IconFactory.
     */
    public void SetMarkerIcons() {
        this.mStartIconBitMap = this.InitializeIcon(R.drawable.trip_start);
        this.mStopIconBitMap = this.InitializeIcon(R.drawable.trip_stop);
        this.mRouteIconBitMap = this.InitializeIcon(R.drawable.trip_position);
        this.mCurrentIcon = this.InitializeIcon(R.drawable.map_veh_sel_round);
        this.mPreviousIcon = this.InitializeIcon(R.drawable.map_veh_round);
        this.mPrimaryCurrentIcon = this.InitializeIcon(R.drawable.map_vehicle_selected);
        this.mPrimaryPreviousIcon = this.InitializeIcon(R.drawable.map_vehicle);
        this.mMyLocationIcon = this.InitializeIcon(R.drawable.ic_my_location);
    }

    /**
     * Decodes the drawable and makes a scaled copy at its own width and height, so the icon keeps
     * the decoded size.
     */
    public com.mapbox.mapboxsdk.annotations.Icon InitializeIcon(int intResource) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), intResource);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, icon.getWidth(), icon.getHeight(), true);
        IconFactory iconFactory = com.mapbox.mapboxsdk.annotations.IconFactory.getInstance(getActivity());
        return iconFactory.fromBitmap(scaledIcon);
    }

    /**
     * Returns the shared vehicle map owned by MainActivity; this fragment reads it but does not
     * own it.
     */
    private LongSparseArray<Vehicle> getMainVehicleList() {
        return MainActivity.getVehicleMap();
    }

    /**
     * Resolves marker id, then vehicle id, then index in MainActivity's map; it returns null when
     * the marker is unmapped or the vehicle is no longer in the map.
     */
    private Vehicle getVehicleAtKey(Long key) {
        int index = getVehicleIndexFromMapping(MainActivity.getVehicleMap(), key);
        if (index < 0) {
            return null;
        }
        return MainActivity.getVehicleMap().valueAt(index);
    }

    /**
     * Returns -1 for an unmapped marker; for a mapped vehicle that has left the array, indexOfKey
     * gives its own negative value, so callers need to treat any negative result as missing.
     */
    private Integer getVehicleIndexFromMapping(LongSparseArray<Vehicle> currentVehicles, Long key) {
        Long vehicleID = VehicleMarkerMap.get(key);
        if (vehicleID == null) {
            return -1;
        } else {
            int index = currentVehicles.indexOfKey(vehicleID);
            return index;
        }
    }

    /**
     * Linear scan that returns the first marker id whose value matches; the == test also matches a
     * null vehicleID to a null value. For example, {7→101, 8→102} with 102 gives 8; with 103 it
     * gives null.
     */
    private Long getMarkerKeyfromMapping(Long vehicleID) {
        for (Map.Entry<Long, Long> entry : this.VehicleMarkerMap.entrySet()) {
            if (entry.getValue() == vehicleID || (entry.getValue() != null && entry.getValue().equals(vehicleID))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Refreshes a marker's info window after its snippet or icon has changed: selecting builds the
     * window view so it can be padded, then deselect, hide and updateMarker push the change, and a
     * final select reopens it. If the window shows, the cycle runs once more and makes the view
     * focusable. The marker ends up selected; a null marker, or one without a window view, is
     * returned unchanged.
     */
    public Marker UpdateVehicleMarkerToolTip(Marker temp) {

        if (temp != null) {
            if (temp.getInfoWindow() != null && temp.getInfoWindow().getView() != null) {
                this.mMapboxMap.selectMarker(temp);
                temp.getInfoWindow().getView().setPadding(20, 0, 20, 20);
                this.mMapboxMap.deselectMarker(temp);
                temp.hideInfoWindow();
                this.mMapboxMap.updateMarker(temp);
                this.mMapboxMap.selectMarker(temp);
                if (temp.isInfoWindowShown()) {
                    temp.getInfoWindow().getView().setFocusable(true);
                    this.mMapboxMap.deselectMarker(temp);
                    this.mMapboxMap.updateMarker(temp);
                    this.mMapboxMap.selectMarker(temp);
                    temp.getInfoWindow().getView().setPadding(20, 0, 20, 20);
                }
            }
        }

        return temp;
    }

    /**
     * Vehicles without a location get no marker. The marker is selected before padding because its
     * info window view exists only once it has been shown, and it stays open after the tooltip
     * refresh; the mapping is recorded last, when the marker id is known.
     */
    public void AddVehicleMarker(Vehicle vehicle, boolean centreVehicle) {
        if (vehicle.getVehicleLocation() != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setSnippet(getVehicleLabelOrReg(vehicle));
            markerOptions.position(new LatLng(vehicle.getVehicleLocation().getLatitude(), vehicle.getVehicleLocation().getLongitude()));
            // The starting icon is the unselected one, rotated by the vehicle's heading.
            markerOptions.setIcon(this.GetVehicleHeadingIcon(vehicle.getVehicleLocation(), false));
            Marker marker = this.mMapboxMap.addMarker(markerOptions);
            this.mMapboxMap.selectMarker(marker);
            marker.getInfoWindow().getView().setPadding(20, 0, 20, 20);
            marker = UpdateVehicleMarkerToolTip(marker);
            this.VehicleMarkerMap.put(marker.getId(), vehicle.getId());
        }
    }

    /**
     * With a non-null tripPosition the marker gets it as a title and a start or end snippet; with
     * null it gets the per-point detail snippet. Each marker is left closed and is added to
     * TripMarkers so the trip can be removed as a group.
     */
    public void AddTripMarker(VehicleLocation location, com.mapbox.mapboxsdk.annotations.Icon iconType, String tripPosition) {
        MarkerOptions markerOptions = new MarkerOptions();
        if (tripPosition != null) {
            markerOptions.setTitle(tripPosition);
            markerOptions.setSnippet(GetToolTipTripStartEndInfo(location));
        } else {
            markerOptions.setSnippet(GetToolTipTripDetail(location));
        }

        markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
        markerOptions.setIcon(iconType);

        Marker marker = this.mMapboxMap.addMarker(markerOptions);
        this.mMapboxMap.selectMarker(marker);
        marker.getInfoWindow().getView().setPadding(20, 0, 20, 20);
        this.mMapboxMap.deselectMarker(marker);
        marker.hideInfoWindow();
        this.TripMarkers.add(marker);
    }

    /**
     * Uses the registration unless the subscriber's label setting equals the localized "name"
     * string and the vehicle name is non-blank; for example, a name of "  " still gives the
     * registration.
     */
    public String getVehicleLabelOrReg(Vehicle vehicle) {
        String snippet = vehicle.getRegistration();
        if (getSafeAndSoundApplication().getSubscriber().getVehicleLabel() != null
                && vehicle.getVehicleName() != null
                && getSafeAndSoundApplication().getSubscriber().getVehicleLabel().equals(getString(R.string.name))
                && !vehicle.getVehicleName().trim().isEmpty()) {
            snippet = vehicle.getVehicleName();
        }
        return snippet;
    }

    /**
     * Builds the full multi-line tooltip of label, ignition, time, speed with unit, address and
     * coordinates; the vehicle must have a location.
     */
    public String GetToolTipVehicleInfo(Vehicle vehicle) {
        return getVehicleLabelOrReg(vehicle)
                + " - "
                + getString(vehicle.getVehicleLocation().getIsIgnitionOn() ? R.string.ignition_on : R.string.ignition_off)
                + "\n"
                + vehicle.getVehicleLocation().getDateTimeFriendly()
                + "\n"
                + getActivity().getString(R.string.speed)
                + ": "
                + vehicle.getVehicleLocation().getSpeed()
                + " "
                + MeasurementSystemUtility.getMeasurementSystemSpeedUnit(getSafeAndSoundApplication())
                + "\n"
                + vehicle.getVehicleLocation().getGeoAddress()
                + "\n"
                + getActivity().getString(R.string.lat)
                + ": "
                + vehicle.getVehicleLocation().getLatitude()
                + "\n" + getActivity().getString(R.string.lon)
                + ": "
                + vehicle.getVehicleLocation().getLongitude();
    }

    /**
     * In vehicle mode any marker except the my-location marker selects its vehicle with details;
     * trip mode toggles the trip marker's window, and alert mode only refreshes the tooltip.
     * Returning true consumes the click so Mapbox's default selection does not also run.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        if (!this.isTrip && !this.isAlert) {
            if (this.mMyLocationMarker == null) {
                UpdateVehicleMarkerInfo(marker, true);
            } else if (mMyLocationMarker != marker) {
                UpdateVehicleMarkerInfo(marker, true);
            }
        } else if (this.isTrip) {
            ShowTripMarkerInfo(marker);
        } else {
            UpdateVehicleMarkerToolTip(marker);
        }

        return true;
    }

    @Override
    public boolean onInfoWindowClick(@NonNull Marker marker) {
        if (marker == null) {
            return true;
        }
        // The snippet toggles between the short label and the full details. For example, a marker
        // showing "ABC123", which equals the label, switches to the details, and the next tap
        // switches back; after the change the window is reopened so the new text shows.
        if (!this.isTrip && !this.isAlert) {
            Vehicle vehicle = getVehicleAtKey(marker.getId());
            String snippet = getVehicleLabelOrReg(vehicle);
            if (TextUtils.equals(marker.getSnippet(), snippet)) {
                marker.setSnippet(GetToolTipVehicleInfo(getVehicleAtKey(marker.getId())));
            } else {
                marker.setSnippet(snippet);
            }
            ReOpenInfoWindow(marker);
            UpdateVehicleMarkerToolTip(marker);
        } else {
            // In trip and alert mode, tapping the window just closes it.
            this.mMapboxMap.deselectMarker(marker);
        }

        return true;
    }

    /**
     * A deselect followed by a select forces the info window to redraw with the marker's current
     * snippet.
     */
    public Marker ReOpenInfoWindow(Marker marker) {
        this.mMapboxMap.deselectMarker(marker);
        this.mMapboxMap.selectMarker(marker);
        return marker;
    }

    /**
     * The first tap on a trip marker records it in both fields and opens it. Later taps first
     * close the previously tapped marker if it differs. They then close the tapped marker if its window is open,
     * or open it otherwise. Both fields are cleared when a new trip is drawn.
     */
    private Marker ShowTripMarkerInfo(Marker marker) {
        if (marker != null) {
            if (mCurrentTriptMarker != null || mPreviousTripMarker != null) {
                // Closes the previously tapped marker only when a different one is tapped, then
                // records this one as the previous marker before toggling it.
                if (mPreviousTripMarker != marker) {
                    this.mMapboxMap.deselectMarker(mPreviousTripMarker);
                }
                mPreviousTripMarker = marker;
                if (marker.isInfoWindowShown()) {
                    this.mMapboxMap.deselectMarker(marker);
                } else {
                    marker = ShowMarkerInfoWindow(marker);
                }
            } else {
                mCurrentTriptMarker = marker;
                mPreviousTripMarker = marker;
                marker = ShowMarkerInfoWindow(marker);
            }
        }
        return marker;
    }

    /**
     * Same select, pad, hide, update and select cycle as the first half of
     * UpdateVehicleMarkerToolTip; the marker ends up open.
     */
    public Marker ShowMarkerInfoWindow(Marker marker) {
        this.mMapboxMap.selectMarker(marker);
        marker.getInfoWindow().getView().setPadding(20, 0, 20, 20);
        this.mMapboxMap.deselectMarker(marker);
        marker.hideInfoWindow();
        this.mMapboxMap.updateMarker(marker);
        this.mMapboxMap.selectMarker(marker);
        return marker;
    }

    /**
     * Three cases. With no earlier selection, both fields take this marker. When another marker
     * was selected, that marker is put back to its short label and unselected icon before this one
     * becomes selected and is recorded as previous. Tapping the same marker again just re-applies
     * the selected state. Each case zooms to the vehicle, and errors are caught, so the marker is
     * returned either way.
     */
    private Marker UpdateVehicleMarkerInfo(Marker temp, boolean showDetails) {
        try {
            Vehicle vehicle = getVehicleAtKey(temp.getId());
            // An unmapped marker, such as a trip or alert marker, resolves to no vehicle and is
            // left untouched.
            if (vehicle != null) {

                LatLng latLng = new LatLng(vehicle.getVehicleLocation().getLatitude(), vehicle.getVehicleLocation().getLongitude());

                if (mCurrentMarker == null && mPreviousMarker == null) {
                    this.mCurrentVehicle = vehicle;
                    this.mCurrentMarker = temp;
                    this.mPreviousMarker = temp;
                    temp = SetCurrentVehicleMarker(temp, vehicle);
                    ZoomToMarker(latLng);
                } else {

                    if (this.mPreviousMarker.getId() != temp.getId()) {
                        mPreviousVehicle = getVehicleAtKey(this.mPreviousMarker.getId());
                        mPreviousMarker.setSnippet(getVehicleLabelOrReg(mPreviousVehicle));
                        mPreviousMarker.setPosition(new LatLng(mPreviousMarker.getPosition()));
                        mPreviousMarker.setIcon(this.mPreviousIcon);
                        mPreviousMarker = UpdateVehicleMarkerToolTip(mPreviousMarker);

                        temp = SetCurrentVehicleMarker(temp, vehicle);
                        this.mPreviousMarker = temp;
                        ZoomToMarker(latLng);
                    } else {

                        this.mPreviousMarker = temp;
                        temp = SetCurrentVehicleMarker(temp, vehicle);
                        ZoomToMarker(latLng);
                    }
                }
                // Taps pass true and drive the main view's vehicle buttons; SetActiveVehicle
                // passes false, so those button calls are skipped.
                if (showDetails) {
                    getMarkerTouchEventListener(vehicle);
                }
            }


        } catch (Exception e) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, "Encountered an error refreshing vehicles" + e.getMessage());
            }
        }
        return temp;
    }

    /**
     * Picks the selected or unselected drawable and rotates it by the heading truncated to whole
     * degrees, for example 90.7 becomes 90. The heading must be non-null; for angles that are not
     * multiples of 90, the rotated bitmap is larger than the source.
     */
    public com.mapbox.mapboxsdk.annotations.Icon GetVehicleHeadingIcon(VehicleLocation vehicleLocation, boolean showSelected) {
        IconFactory iconFactory = IconFactory.getInstance(getActivity().getBaseContext());
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        Bitmap bitmapOrg;
        if (showSelected) {
            bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.map_veh_sel_round, bitmapOptions);
        } else {
            bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.map_veh_round, bitmapOptions);
        }
        Matrix m = new Matrix();
        m.postRotate(vehicleLocation.getHeading().intValue());
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), m, true);
        return iconFactory.fromBitmap(rotatedBitmap);
    }

    /**
     * The marker is deselected first so the full-detail snippet, the selected heading icon and the
     * latest position are all applied before it is selected and opened again.
     */
    public Marker SetCurrentVehicleMarker(Marker temp, Vehicle vehicle) {

        this.mMapboxMap.deselectMarker(temp);
        temp.setSnippet(GetToolTipVehicleInfo(vehicle));
        //Sets the heading towards the way the car is heading
        temp.setIcon(GetVehicleHeadingIcon(vehicle.getVehicleLocation(), true));
        temp.setPosition(new LatLng(vehicle.getVehicleLocation().getLatitude(), vehicle.getVehicleLocation().getLongitude()));
        temp = UpdateVehicleMarkerToolTip(temp);
        this.mMapboxMap.updateMarker(temp);
        this.mMapboxMap.selectMarker(temp);

        return temp;
    }

    /**
     * Jumps with no animation to a fixed zoom of 14, whatever the current zoom.
     */
    public void ZoomToMarker(LatLng latLngMarker) {
        //Zoom to marker and centre the map
        this.mMapboxMap.setCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(latLngMarker.getLatitude(), latLngMarker.getLongitude()))
                .zoom(14)
                .build());
    }

    /**
     * The previous marker is restored only when its vehicle is known; all four fields are cleared
     * in every case, so the next tap takes the first-selection path.
     */
    public void ResetLastMarkerView() {
        if (mPreviousMarker != null && mPreviousVehicle != null) {
            mPreviousMarker.setSnippet(getVehicleLabelOrReg(mPreviousVehicle));
            mPreviousMarker.setIcon(this.mPreviousIcon);
            mPreviousMarker = UpdateVehicleMarkerToolTip(mPreviousMarker);
        }
        mCurrentMarker = null;
        mPreviousMarker = null;
        mCurrentVehicle = null;
        mPreviousVehicle = null;
    }

    /**
     * Leaves trip and alert mode. Fitting happens only when requested, either by this call or by
     * an earlier one, and the request is consumed.
     */
    public void ResetMarkers(boolean fromActiveButton) {
        this.isTrip = false;
        this.isAlert = false;
        ResetLastMarkerView();
        isTrip = false;
        if (fromActiveButton) {
            this.isResetMarkerPosition = true;
        }
        if (this.isResetMarkerPosition) {
            FitMarkersToBoundingBox();
            isResetMarkerPosition = false;
        }
    }

    /**
     * Gathers every located vehicle plus the my-location marker. With no vehicles nothing happens,
     * even if the my-location marker exists; two or more points ease into their bounds, and a
     * single point zooms to it. For example, one vehicle alone zooms to level 14, while one
     * vehicle plus my location fits both.
     */
    public void FitMarkersToBoundingBox() {

        if (this.mMapboxMap != null) {
            LongSparseArray<Vehicle> vehicleMap = getMainVehicleList();
            int vehicleCount = vehicleMap.size();
            List<LatLng> markerPositions = new ArrayList<LatLng>();
            Vehicle vehicle;


            if (DebugConstants.showLogMessages) {
                Log.e(TAG, "start validating all marker positions for zooming on Map");
            }
            if (vehicleCount > 0) {
                for (int i = 0; i < vehicleCount; i++) {
                    vehicle = vehicleMap.valueAt(i);
                    if (vehicle.getVehicleLocation() != null) {
                        markerPositions.add(new LatLng(vehicle.getVehicleLocation().getLatitude(), vehicle.getVehicleLocation().getLongitude()));
                    }
                }

                if (mMyLocationMarker != null) {
                    markerPositions.add(new LatLng(mMyLocationMarker.getPosition()));
                }

                if (markerPositions.size() > 0) {
                    if (DebugConstants.showLogMessages) {
                        Log.e(TAG, "Marker position found, now starting zoom on Map");
                    }

                    if (markerPositions.size() > 1) {


                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .includes(markerPositions)
                                .build();
                        // Padding is 70 pixels on the left, top and right and 155 at the bottom,
                        // and the ease lasts 50 ms.
                        this.mMapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70, 70, 70, 155), 50);
                        mMapView.refreshDrawableState();

                        if (DebugConstants.showLogMessages) {
                            Log.e(TAG, "Marker positions calculated and zoomed in on Map");
                        }
                    } else if (markerPositions.size() == 1) {
                        ZoomToMarker(new LatLng(markerPositions.get(0).getLatitude(), markerPositions.get(0).getLongitude()));
                        if (DebugConstants.showLogMessages) {
                            Log.e(TAG, "Single position for zoomed in on Map");
                        }
                    }
                }
            }
        }
    }

	/**
	 * Clears the active overlay marker and turns the registration drawing flag back on.
	 */
	public void hideActiveBalloon() {
		if (this.mActiveMarker != null) {
			this.mActiveMarker = null;
		}
		mDrawVehicleRegistrationNumbers = true;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On a MenuBuilder, reflection turns on icons for the overflow items; a missing method is only
     * logged, while any other reflection failure is rethrown unchecked.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            String menuBuilder = "MenuBuilder";
            if (menu.getClass().getSimpleName().equals(menuBuilder)) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    if (DebugConstants.showLogMessages) {
                        Log.e(TAG, "onMenuOpened", e);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            MenuItem itemTrafficMap = menu.findItem(R.id.action_traffic_map);
            final String menuTraffic = this.getString(R.string.menu_traffic_overlay);
            // Hides the traffic item unless the main view reports that the traffic overlay menu is
            // enabled.
            if (!getMainView().checkMenu(menuTraffic)) {
                itemTrafficMap.setVisible(false);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each map-type choice switches the style, then re-adds the trip polyline if one is drawn.
        switch (item.getItemId()) {
            case R.id.action_hybrid_map:
                changeToHybridMap();
                validateTripLine();
                return true;
            case R.id.action_traffic_map:
                changeToTrafficMap();
                validateTripLine();
                return true;
            case R.id.action_street_map:
                changeToStreetMap();
                validateTripLine();
                return true;
            case R.id.action_satellite_map:
                changeToSatelliteMap();
                validateTripLine();
                return true;
            // Flags a one-time zoom, so the next my-location marker that is drawn centres the
            // camera on it.
            case R.id.action_my_location:
                this.mShowMylocationButton = true;
                showMyLocation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing without a trip polyline; otherwise it removes the polyline and builds a new one
     * from TripLatLonPosition.
     */
    private void validateTripLine() {
        if (this.mCurrentTripPolyline != null) {
            this.mMapboxMap.removePolyline(this.mCurrentTripPolyline);
            ConnectTripMarkers();
        }
    }

    /**
     * The position is not used; the call only shows the refresh button again when showFreshButton
     * allows it.
     */
    @Override
    public void CenterMapOnPosition(Position geoPoint) {
        if (this.showFreshButton) {
            mRefreshButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean IsTripDrawnOnMap() {
        return true;
    }

    /**
     * Removes each marker from the map; the list passed in is not modified here.
     */
    public void RemoveMarkers(List<Marker> temp) {
        for (Marker m : temp) {
            this.mMapboxMap.removeMarker(m);
        }
    }

    /**
     * Drops every marker-to-vehicle mapping, so later lookups treat all existing markers as
     * unmapped.
     */
    public void ClearMap() {
        VehicleMarkerMap.clear();
        clearMapMarkers();
    }

    /**
     * Removes every marker on the map, my-location and trip markers included, but leaves
     * VehicleMarkerMap as it is.
     */
    public void ClearMapMarkers() {
        if (this.mMapboxMap != null) {
            RemoveMarkers(this.mMapboxMap.getMarkers());
        }
    }

    /**
     * Removes the polyline and the trip markers; trip alert markers are removed only while
     * mCurrentAlertMarker is null. The refresh button returns only when showFreshButton allows it.
     */
    @Override
    public void ClearCurrentTrip() {
        if (this.mCurrentTripPolyline != null) {
            this.mMapboxMap.removePolyline(this.mCurrentTripPolyline);
        }
        if (this.mCurrentAlertMarker == null && this.TripAlertMarkers.size() > 0) {
            RemoveMarkers(this.TripAlertMarkers);
        }
        if (this.TripMarkers.size() > 0) {
            RemoveMarkers(this.TripMarkers);
        }
        if (showFreshButton) {
            mRefreshButton.setVisibility(View.VISIBLE);
        }
        this.isTrip = false;
    }

    /**
     * Does nothing outside alert mode. Vehicles are refreshed only when asked and after a vehicle
     * set has been drawn; isAlert is cleared before the marker is removed, so refreshVehicles sees
     * that alert mode is still on when it runs.
     */
    @Override
    public void ClearSelectedAlert(boolean refreshAll) {
        if (this.isAlert) {
            if (refreshAll && mCurrentVehicles != null) {
                refreshVehicles();
            }
            if (showFreshButton) {
                mRefreshButton.setVisibility(View.VISIBLE);
            }
            this.isAlert = false;
            if (this.mMapboxMap != null && this.mSelectedAlertMarker != null) {
                this.mMapboxMap.removeMarker(this.mSelectedAlertMarker);
            }

            this.mSelectedAlertMarker = null;
        }
    }

    /**
     * Always stores the locations and sets trip mode; the drawing happens now when the map is
     * ready, and otherwise in onMapReady.
     */
    @Override
    public void DrawVehicleTrip(ArrayList<VehicleLocation> tripLocations) {
        this.tripLocations = tripLocations;
        this.tripLocationsReceived = true;
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, "TRIP_SEARCH locations received: isMapready: " + this.isMapReady);
        }
        if (this.isMapReady) {
            drawTripOnMap(tripLocations);
        }
        this.isTrip = true;
    }

    /**
     * Clears the previous selection, and draws every vehicle first when the map has no markers
     * yet, so the reverse mapping can find the active vehicle's marker. After selection,
     * mPreviousVehicle is set to this vehicle so a later ResetLastMarkerView can restore its
     * label.
     */
    @Override
    public void SetActiveVehicle(Vehicle activeVehicle) {
        if (this.mMapboxMap != null) {
            ResetLastMarkerView();
            if (this.mMapboxMap.getMarkers().size() == 0 && getMainVehicleList().size() != 0) {
                mCurrentVehicles = getMainVehicleList();
                DrawMarkersToMap(mCurrentVehicles);
            }
            Long markerKey = getMarkerKeyfromMapping(activeVehicle.getId());
            if (markerKey != null) {
                for (Marker temp : this.mMapboxMap.getMarkers()) {
                    // Marker ids are compared as primitives here, because the Long key is unboxed
                    // against getId.
                    if (temp.getId() == markerKey) {
                        this.mMapboxMap.deselectMarker(temp);
                        temp = UpdateVehicleMarkerInfo(temp, false);
                        this.mPreviousVehicle = activeVehicle;
                        this.mCurrentMarker = temp;
                        this.mMapboxMap.selectMarker(temp);
                        getMainView().SetActiveButton(activeVehicle);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Switches the main view to this vehicle, in order: leave the all-vehicles view, record the
     * active vehicle in MainActivity, then mark and press its button.
     */
    private void SetActiveVehicleMenu(Vehicle vehicle) {
        getMainView().AllVehicleButtonClick();
        MainActivity.setActiveVehicle(vehicle);
        getMainView().SetActiveButton(vehicle);
        getMainView().ActiveButtonClick();
    }

    /**
     * Runs after a marker tap: clears both button states and the active overlay, marks this
     * vehicle's button as active, and then opens its action container.
     */
    private void getMarkerTouchEventListener(Vehicle vehicle) {
        getMainView().ClearAllVehiclesButton();
        getMainView().ClearActiveButton();
        this.hideActiveBalloon();
        getMainView().SetActiveButton(vehicle);
        getMainView().ActiveButtonClick();
        SetActiveVehicleMenu(vehicle);
        getMainView().ShowVehicleActionContainer(vehicle);
    }

    private IMainView getMainView() {
        return MainPresenter.getMainView();
    }

    /**
     * Copies the main view's map configuration values into the static CONFIG fields, together with
     * fixed rendering settings. If configuration is missing, it asks the presenter to fetch it and
     * flags a re-initialise for the next call, or finishes the Activity when there is no presenter
     * or main view.
     */
    public void setDeCartaMapConfigurations() {
        if (getMainView() != null && getMainView().GetMapConfigurations() != null) {
            CONFIG.host = getMainView().GetMapConfigurations().getHost();
            CONFIG.clientName = getMainView().GetMapConfigurations().getClientName();
            CONFIG.clientPassword = getMainView().GetMapConfigurations().getClientPassword();
            CONFIG.configuration = getMainView().GetMapConfigurations().getConfiguration();
            CONFIG.transparentConfiguration = getMainView().GetMapConfigurations().getTransparentConfiguration();
            CONFIG.DRAW_BY_OPENGL = true;
            CONFIG.FADING_TIME = 100;
            CONFIG.ONLY_CACHE_NETWORK_SLOW = false;
            CONFIG.SNAP_TO_CLOSEST_ZOOMLEVEL = true;
            CONFIG.BORDER = 0;
            CONFIG.CACHE_SIZE = 5000;
            CONFIG.BACKGROUND_GRID_COLOR = Color.WHITE;
            CONFIG.BACKGROUND_COLOR_OPENGL = Math.round((float) (ContextCompat.getColor(getActivity(), R.color.map_background)) / 1);

            // Runs only on the call after a fetch was requested: it re-initialises and forces a
            // fit of all markers.
            if (mReInitMap) {
                mReInitMap = false;
                initializeMap();
                showAllMarkers(true);
            }
        } else {
            mReInitMap = true;
            if (MainActivity.getMainPresenter() != null && getMainView() != null) {
                MainActivity.getMainPresenter().GetConfigurationSettings();
            } else {
                this.getActivity().finish();
            }
        }
    }

    /**
     * Reads the default display size through the main view's application context, so a main view
     * must exist.
     */
    public void setScreenDimensions() {
        WindowManager wm = (WindowManager) getMainView().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    /**
     * Only asks the presenter for fresh locations; nothing on the map changes here.
     */
    public void reloadVehicles() {
        MainActivity.getMainPresenter().GetAllVehicleLocations(true);
    }

    /**
     * Does nothing in trip or alert mode. With no active vehicle, the map fits all vehicles and
     * the refresh button is allowed to refit. Otherwise the active vehicle is selected and, when it
     * has a location, zoomed to.
     */
    public void refreshVehicles() {
        if (!this.isAlert && !this.isTrip) {
            Vehicle activeVehicle = MainActivity.getActiveVehicle();
            if (activeVehicle == null) {
                FitMarkersToBoundingBox();
                isRefreshButton = true;
            }
            if (activeVehicle != null) {
                SetActiveVehicle(activeVehicle);
                if (activeVehicle.getVehicleLocation() != null) {
                    LatLng latLng = new LatLng(activeVehicle.getVehicleLocation().getLatitude(), activeVehicle.getVehicleLocation().getLongitude());
                    ZoomToMarker(latLng);
                }
            } else {
                isRefreshButton = true;
            }
        }
    }

    /**
     * Removes every marker and starts a new mapping, then draws all vehicles with the first-load
     * fit enabled. isMarkersFirstLoad is set again afterwards, so the next DrawMarkersToMap call
     * fits too. With no active vehicle the camera fits all and the refresh button may refit;
     * otherwise the active vehicle is selected and zoomed to.
     */
    private void redrawMarkersonMapReady() {
        this.isResetMarkerPosition = true;
        RemoveMarkers(this.mMapboxMap.getMarkers());
        this.VehicleMarkerMap = new HashMap<>();
        Vehicle activeVehicle = MainActivity.getActiveVehicle();
        this.isMarkersFirstLoad = true;
        drawVehicleMarkers(getMainVehicleList());
        this.isMarkersFirstLoad = true;
        if (activeVehicle == null) {
            FitMarkersToBoundingBox();
            isRefreshButton = true;
        }
        if (activeVehicle != null) {
            SetActiveVehicle(activeVehicle);
            if (activeVehicle.getVehicleLocation() != null) {
                LatLng latLng = new LatLng(activeVehicle.getVehicleLocation().getLatitude(), activeVehicle.getVehicleLocation().getLongitude());
                ZoomToMarker(latLng);
            }
        } else {
            isRefreshButton = true;
        }
    }

    /**
     * Loads the streets style, then adds 256-pixel raster sources from the configured templates.
     * The satellite option must be non-null, because equals is called on it.
     */
    private void addTileSources() {
        ConfigurationSettings.MapTemplates templates = MainActivity.getMapTemplatesConfigs();
        this.mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                style.addSource(new RasterSource("street-source", new TileSet("tileset", templates.getTiles()), 256));
                RasterLayer streetLayer = new RasterLayer("streetLayer", "street-source");
                // With the Overlay option the final stack, from bottom to top, is satellite, wmts,
                // hybrid, traffic, street, then annotations, since each later layer is inserted
                // directly below streetLayer.
                style.addLayerBelow(streetLayer, ANNOTATION_LAYER_ID);

                String satelliteOption = templates.getSatelliteOption();

                // Overlay adds both satellite and wmts sources, Wmts adds only wmts, and any other
                // value adds only satellite.
                if (satelliteOption.equals(ConfigurationSettings.SatelliteOption.Overlay.name())) {
                    style.addSource(new RasterSource("satellite-source", new TileSet("tileset", templates.getSatellite()), 256));
                    style.addSource(new RasterSource("wmts-source", new TileSet("tileset", templates.getSatelliteWithHeaderKey()), 256));
                    RasterLayer wmtsLayer = new RasterLayer("wmtsLayer", "wmts-source");
                    style.addLayerBelow(wmtsLayer, "streetLayer");
                    RasterLayer satelliteLayer = new RasterLayer("satelliteLayer", "satellite-source");
                    style.addLayerBelow(satelliteLayer, "wmtsLayer");

                } else if (satelliteOption.equals(ConfigurationSettings.SatelliteOption.Wmts.name())) {
                    style.addSource(new RasterSource("wmts-source", new TileSet("tileset", templates.getSatelliteWithHeaderKey()), 256));
                    RasterLayer wmtsLayer = new RasterLayer("wmtsLayer", "wmts-source");
                    style.addLayerBelow(wmtsLayer, "streetLayer");
                } else {
                    style.addSource(new RasterSource("satellite-source", new TileSet("tileset", templates.getSatellite()), 256));
                    RasterLayer satLayer = new RasterLayer("satelliteLayer", "satellite-source");
                    style.addLayerBelow(satLayer, "streetLayer");
                }

                style.addSource(new RasterSource("hybrid-source", new TileSet("tileset", templates.getHybrid()), 256));
                RasterLayer hybridLayer = new RasterLayer("hybridLayer", "hybrid-source");
                style.addLayerBelow(hybridLayer, "streetLayer");
                style.addSource(new RasterSource("traffic-source", new TileSet("tileset", templates.getTraffic()), 256));
                RasterLayer trafficLayer = new RasterLayer("trafficLayer", "traffic-source");
                style.addLayerBelow(trafficLayer, "streetLayer");
            }
        });
    }

    /**
     * Clears the raster layers from the current style, then loads the satellite-streets style; the
     * hybrid layer lookup runs on the new style and is skipped when that style has no such layer.
     */
    public void changeToHybridMap() {
        Cleanup();
        this.mMapboxMap.setStyle("mapbox://styles/mapbox/satellite-streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                RasterLayer hybridLayer = (RasterLayer) style.getLayer("hybridLayer");
                if (hybridLayer != null) {
                    hybridLayer.setProperties(PropertyFactory.visibility("visible"));
                }
            }
        });
    }

    /**
     * Same pattern as the hybrid switch, using the traffic style and trafficLayer.
     */
    public void changeToTrafficMap() {
        Cleanup();
        this.mMapboxMap.setStyle("mapbox://styles/mapbox/traffic-day-v2", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                RasterLayer trafficLayer = (RasterLayer) style.getLayer("trafficLayer");
                if (trafficLayer != null) {
                    trafficLayer.setProperties(PropertyFactory.visibility("visible"));
                }
            }
        });
    }

    /**
     * Same pattern, using the streets style and streetLayer.
     */
    public void changeToStreetMap() {
        Cleanup();
        this.mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                RasterLayer streetLayer = (RasterLayer) style.getLayer("streetLayer");
                if (streetLayer != null) {
                    streetLayer.setProperties(PropertyFactory.visibility("visible"));
                }
            }
        });
    }

    /**
     * Same pattern, using the satellite style and satelliteLayer.
     */
    public void changeToSatelliteMap() {
        Cleanup();
        this.mMapboxMap.setStyle("mapbox://styles/mapbox/satellite-v9", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                RasterLayer satelliteLayer = (RasterLayer) style.getLayer("satelliteLayer");
                if (satelliteLayer != null) {
                    satelliteLayer.setProperties(PropertyFactory.visibility("visible"));
                }
            }
        });
    }

    /**
     * Removes each mode's raster layer and the wmts layer from the current style, once a style
     * has loaded.
     */
    private void Cleanup() {
        Style style = this.mMapboxMap.getStyle();
        if (style != null) {
            style.removeLayer("streetLayer");
            style.removeLayer("trafficLayer");
            style.removeLayer("satelliteLayer");
            style.removeLayer("hybridLayer");
            style.removeLayer("wmtsLayer");
        }
    }

    /**
     * Asks only when storage permission is missing; below API 23 no runtime request is made.
     */
    public void readExternalPermissionsMarshMellow() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The result arrives in onRequestPermissionsResult with this request code
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_READ_EXTERNAL);
            }
        }

    }

    /**
     * Asks only when fine location is missing; the request does not wait, so callers go on at
     * once.
     */
    public void mapPermissionsMarshMellow() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The result arrives in onRequestPermissionsResult with this request code
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        }

    }

    /**
     * Only the location request is handled; once it is granted, my location is turned on. The
     * storage result is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // showMyLocation toggles the setting, so it is cleared first to turn it on.
                        SettingsConfiguration.setShowMyLocation(false);
                        showMyLocation();
                    }
                }
            }
        }
    }

    /**
     * Needs Play Services, location services and the GPS provider. With them, it toggles the
     * setting: on turns it off and removes the marker; off turns it on, starts the location
     * service and places the marker. Without location, a dialog offers the system location
     * settings. Exceptions are caught and logged only in debug.
     */
    public void showMyLocation() {
        mapPermissionsMarshMellow();
        if (DeviceUtility.checkPlayServices(getActivity())) {
            try {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if ((LocationUtility.isLocationEnabled(getActivity())) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    if (SettingsConfiguration.getShowMyLocation()) {
                        SettingsConfiguration.setShowMyLocation(false);
                        updatePosition();
                    } else {
                        SettingsConfiguration.setShowMyLocation(true);
                        refreshLocation(true);
                        updatePosition();
                    }
                } else {
                    final String title = getActivity().getString(R.string.title_location_disabled);
                    final String message = getActivity().getString(R.string.message_location_disabled);
                    final String locationSetings = getActivity().getString(R.string.action_settings);
                    final String cancel = getActivity().getString(R.string.cancel);

                    DialogInterface.OnClickListener positiveClick = new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivity(myIntent);
                                    dialog.dismiss();
                                }
                            };
                    DialogInterface.OnClickListener negativeClick = new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            };


                    getMainView().ShowAlertDialog(title, message, locationSetings, cancel, positiveClick, negativeClick);

                }

            } catch (Exception err) {
                if (DebugConstants.showLogMessages) {
                    Log.e(TAG, err.getMessage());
                }
            }
        }
    }

    /**
     * Starts the location service and reads its last fix; a latitude or longitude of exactly 0
     * counts as no fix, so -26.1, 0.0 shows the "fetching location" snackbar instead. A zoom
     * happens only in vehicle mode, with no active marker and a my-location marker already placed.
     */
    private void refreshLocation(boolean zoomToMyLocation) {
        this.getActivity().startService(new Intent(getActivity(), LocationService.class));

        Location location = LocationService.getLocation();
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

            mMyPosition = new Position(location.getLatitude(), location.getLongitude());
            if (zoomToMyLocation) {
                try {
                    if (mMapboxMap != null && mActiveMarker == null && !this.isTrip && !this.isAlert) {
                        if (mMyLocationMarker != null) {

                            LatLng myLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                            ZoomToMarker(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                    }
                } catch (Exception err) {
                    if (DebugConstants.showLogMessages) {
                        Log.e(TAG, err.getMessage());
                    }
                }
                updatePosition();
            }
        } else {
            Snackbar.make(getView(), R.string.fetching_location, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a new marker on every call, so callers must remove the old one first; mMyPosition must
     * already be set.
     */
    public void UpdateMyLocationMarker() {
        LatLng myLatLng = new LatLng(mMyPosition.getLat(), mMyPosition.getLon());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(myLatLng));
        markerOptions.setIcon(this.mMyLocationIcon);
        this.mMyLocationMarker = this.mMapboxMap.addMarker(markerOptions);
        if (this.mShowMylocationButton) {
            ZoomToMarker(myLatLng);
            this.mShowMylocationButton = false;
        }
    }

    /**
     * With the setting on, the marker is replaced at the current position. With it off, the marker
     * is removed and the camera returns to the last selected vehicle, or fits all vehicles; if
     * there was no marker and no current vehicle, the camera goes back to the default centre.
     */
    private void updatePosition() {
        if (SettingsConfiguration.getShowMyLocation()) {
            try {
                // The ItemizedOverlay constructor can throw APIException, which the catch below
                // logs; the object is not kept.
                new ItemizedOverlay("MY_LOCATION");
                if (mMyLocationMarker == null) {
                    UpdateMyLocationMarker();
                } else {
                    this.mMapboxMap.removeMarker(mMyLocationMarker);
                    UpdateMyLocationMarker();
                }
            } catch (APIException err) {
                if (DebugConstants.showLogMessages) {
                    Log.e(TAG, err.getMessage());
                }
                Log.e(TAG, err.getMessage());
            }
        } else {

            if (this.mMyLocationMarker != null) {
                this.mMapboxMap.removeMarker(this.mMyLocationMarker);
                this.mMyLocationMarker = null;
                if (this.mPreviousMarker != null) {
                    ZoomToMarker(new LatLng(this.mPreviousMarker.getPosition().getLatitude(), this.mPreviousMarker.getPosition().getLongitude()));
                } else {
                    FitMarkersToBoundingBox();
                }
            } else if (mCurrentVehicle == null) {
                SetMapDefaultZoom();
            }
        }
    }

    /**
     * An empty map gets one marker per located vehicle; otherwise existing markers are updated.
     * The my-location marker alone counts as non-empty, and then UpdateAllVehiclesInfo adds the
     * missing vehicles. The first-load and reset flags each cause one fit and are then cleared, so
     * both set means two fits.
     */
    public void DrawMarkersToMap(LongSparseArray<Vehicle> vehicles) {
        if (mMapboxMap != null) {
            Vehicle vehicle;
            try {
                if (this.mMapboxMap.getMarkers().size() == 0) {
                    for (int i = 0; i < vehicles.size(); i++) {
                        vehicle = vehicles.valueAt(i);
                        if (vehicle.getVehicleLocation() != null) {
                            AddVehicleMarker(vehicle, true);
                        }
                    }
                } else {
                    UpdateAllVehiclesInfo(vehicles);
                }
                if (isMarkersFirstLoad) {
                    FitMarkersToBoundingBox();
                    isMarkersFirstLoad = false;
                }
                if (isResetMarkerPosition) {
                    FitMarkersToBoundingBox();
                    isResetMarkerPosition = false;
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Deselects all markers, moves each mapped marker to its vehicle's new location, and adds
     * markers for located vehicles that have no mapping yet. With no active overlay marker, open
     * windows are refreshed and closed ones are shown, so every label ends up visible.
     */
    public void UpdateAllVehiclesInfo(LongSparseArray<Vehicle> vehicles) {
        Vehicle temp;
        if (this.mMapboxMap != null) {
            this.mMapboxMap.deselectMarkers();
            for (Marker m : this.mMapboxMap.getMarkers()) {
                Integer intIndex = getVehicleIndexFromMapping(vehicles, m.getId());
                // Only -1 is skipped; a mapped vehicle's location is read without a null check.
                if (intIndex != -1) {
                    temp = vehicles.valueAt(intIndex);
                    m.setPosition(new LatLng(temp.getVehicleLocation().getLatitude(), temp.getVehicleLocation().getLongitude()));
                    this.mMapboxMap.updateMarker(m);
                }
            }

            for (int i = 0; i < vehicles.size(); i++) {
                Vehicle v = vehicles.valueAt(i);
                Long key = getMarkerKeyfromMapping(v.getId());
                if (key == null && v.getVehicleLocation() != null) {
                    AddVehicleMarker(v, true);
                }
            }

            if (this.mActiveMarker == null) {
                for (Marker m : this.mMapboxMap.getMarkers()) {
                    if (m.isInfoWindowShown()) {
                        this.mMapboxMap.deselectMarker(m);
                        m = UpdateVehicleMarkerToolTip(m);
                        this.mMapboxMap.selectMarker(m);
                    } else {
                        m.showInfoWindow(this.mMapboxMap, mMapView);
                    }
                }
            }
        }
    }

    /**
     * Remembers the vehicle set, draws or updates the markers, and in vehicle mode reapplies
     * MainActivity's active vehicle so its selection survives the redraw.
     */
    public void drawVehicleMarkers(LongSparseArray<Vehicle> vehicles) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Drawing Vehicles On The Map: Vehicles = " + vehicles.size());
        }
        mCurrentVehicles = vehicles;
        new ArrayList<Position>();
        this.mInfoWindowList.clear();
        DrawMarkersToMap(vehicles);
        Vehicle vehicle = MainActivity.getActiveVehicle();
        if (this.mSearchType.equals("NoSearch") && vehicle != null) {
            SetActiveVehicle(vehicle);
        }
    }

    /**
     * Ignored in trip and alert mode; while my location is shown, the fix is refreshed without
     * zooming.
     */
    public void updateVehicleMarkers(LongSparseArray<Vehicle> vehicles) {
        if (!this.isTrip && !this.isAlert) {
            drawVehicleMarkers(vehicles);
            if (SettingsConfiguration.getShowMyLocation()) {
                refreshLocation(false);
            }
        }
    }

    /**
     * Uses the MapView size once it has been laid out, which is when its width is non-zero. It
     * fits on the first call or when forced, and clears the reset request so a pending reset does
     * not fit again.
     */
    public void showAllMarkers(Boolean first) {
        try {
            if (mMapView.getWidth() != 0) {
                this.mScreenWidth = mMapView.getWidth();
                this.mScreenHeight = mMapView.getHeight();
            }
            if ((this.mFirstLoad || first)) {
                this.mFirstLoad = false;
                this.isResetMarkerPosition = false;
                FitMarkersToBoundingBox();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decode and same-size copy as InitializeIcon, but built with the base context after a
     * garbage-collection hint.
     */
    public com.mapbox.mapboxsdk.annotations.Icon GetMarkerIcon(int intResource) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        IconFactory iconFactory = com.mapbox.mapboxsdk.annotations.IconFactory.getInstance(getActivity().getBaseContext());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), intResource, options);
        Bitmap scaledIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        return iconFactory.fromBitmap(scaledIcon);
    }

    /**
     * Works on the map passed in. The select, pad and deselect steps build and pad the window;
     * centreVehicle true leaves it open, and false leaves it closed.
     */
    public Marker AddAlertMarker(MapboxMap map, VehicleAlert alert, com.mapbox.mapboxsdk.annotations.Icon alertIcon, boolean centreVehicle) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setSnippet(GetToolTipVehicleAlert(alert));
        markerOptions.position(new LatLng(alert.getLocation().getGeoCoordinates().getLat(), alert.getLocation().getGeoCoordinates().getLon()));
        markerOptions.setIcon(alertIcon);
        Marker marker = map.addMarker(markerOptions);
        map.selectMarker(marker);
        marker.getInfoWindow().getView().setPadding(20, 0, 20, 20);
        map.deselectMarker(marker);
        if (centreVehicle) {
            map.selectMarker(marker);
            map.updateMarker(marker);
            map.selectMarker(marker);
        } else {
            map.deselectMarker(marker);
        }


        return marker;
    }

    /**
     * Hides the refresh button, adds the alert marker open with its type icon, and zooms to it;
     * the result is kept as mSelectedAlertMarker so ClearSelectedAlert can remove it. Errors are
     * caught, and the MapView is invalidated either way.
     */
    private void drawCurrentAlert(MapboxMap map) {
        this.showFreshButton = false;
        mRefreshButton.setVisibility(View.GONE);
        if (this.mSelectedVehicleAlert != null) {
            try {
                Icon alert_icon = GetMarkerIcon(AlertUtility.getAlertTypeIcon(this.mSelectedVehicleAlert));
                Marker marker = AddAlertMarker(map, this.mSelectedVehicleAlert, alert_icon, true);

                map.selectMarker(marker);
                marker.getInfoWindow().getView().setPadding(20, 0, 20, 20);
                map.updateMarker(marker);
                LatLng latLngMarker = new LatLng(this.mSelectedVehicleAlert.getLocation().getLatitude(), this.mSelectedVehicleAlert.getLocation().getLongitude());

                map.selectMarker(marker);
                ZoomToMarker(latLngMarker);
                this.mSelectedAlertMarker = this.UpdateVehicleMarkerToolTip(marker);
            } catch (Exception err) {
                if (DebugConstants.showLogMessages) {
                    Log.e(TAG, err.toString());
                }
            }
        }

        mMapView.invalidate();
    }

    /**
     * Like DrawVehicleTrip, it stores the alerts and draws them at once only when the map is
     * ready, but it does not set trip mode.
     */
    @Override
    public void DrawTripAlertsAlertsOnMap(ArrayList<VehicleAlert> tripAlerts) {
        this.tripAlertsReceived = true;
        this.tripAlertList = tripAlerts;
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, "TRIP_SEARCH alerts received: isMapready: " + this.isMapReady);
        }
        if (this.isMapReady) {
            drawTripAlerts(this.mMapboxMap, tripAlerts);
        }
    }

    /**
     * Removes the previous trip alert markers, then adds one closed marker per alert; if one
     * fails, the markers already added stay on the map and in TripAlertMarkers.
     */
    private void drawTripAlerts(MapboxMap map, ArrayList<VehicleAlert> tripAlerts) {
        try {
            if (this.TripAlertMarkers.size() > 0) {
                RemoveMarkers(this.TripAlertMarkers);
            }
            for (VehicleAlert temp : tripAlerts) {
                Icon alert_icon = GetMarkerIcon(AlertUtility.getAlertTypeIcon(temp));
                Marker marker = AddAlertMarker(map, temp, alert_icon, false);
                TripAlertMarkers.add(marker);

            }
        } catch (Exception err) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, err.toString());
            }
        }
    }

    /**
     * Drops only consecutive duplicate points, so [A, A, B, A] becomes [A, B, A] and the camera
     * fits their bounds, while [A, A] becomes [A] and the camera zooms to that single point.
     */
    public void FitTripToBoundingBox() {

        if (DebugConstants.showLogMessages) {
            Log.e(TAG, "start validating trip positions for zooming on Map");
        }
        List<LatLng> markerPositions = new ArrayList<LatLng>();
        LatLng previousPosition = null;
        LatLng latLng;
        for (Position temp : this.TripPosition) {
            latLng = new LatLng(temp.getLat(), temp.getLon());
            if (previousPosition == null) {
                previousPosition = latLng;
                markerPositions.add(previousPosition);

            } else {
                if (!latLng.equals(previousPosition)) {
                    previousPosition = latLng;
                    markerPositions.add(previousPosition);
                }
            }
        }
        if (markerPositions.size() > 1) {

            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .includes(markerPositions)
                    .build();

            this.mMapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70, 70, 70, 155), 50);
            mMapView.refreshDrawableState();

            if (DebugConstants.showLogMessages) {
                Log.e(TAG, "Trip positions calculated and zoomed on Map");
            }
        } else {
            ZoomToMarker(previousPosition);

            if (DebugConstants.showLogMessages) {
                Log.e(TAG, "Trip positions all the same, zoomed to single position on Map");
            }
        }
    }

    /**
     * Draws a translucent blue line three pixels wide through TripLatLonPosition in order, and
     * keeps it so it can be removed later.
     */
    public void ConnectTripMarkers() {
        this.mCurrentTripPolyline = mMapboxMap.addPolyline(new PolylineOptions()
                .addAll(this.TripLatLonPosition)
                .alpha(0.4f)
                .color(Color.BLUE)
                .width(3));
    }

    /**
     * Same rotation as GetVehicleHeadingIcon, applied to the route point drawable; the location's
     * heading must be non-null.
     */
    public com.mapbox.mapboxsdk.annotations.Icon GetRouteIcon(VehicleLocation location) {
        IconFactory iconFactory = IconFactory.getInstance(getActivity().getBaseContext());
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.trip_position, bitmapOptions);
        Matrix m = new Matrix();
        m.postRotate(location.getHeading().intValue());
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), m, true);
        return iconFactory.fromBitmap(rotatedBitmap);
    }

    /**
     * Resets the trip tap state, removes the old trip markers and line, and rebuilds both point
     * lists. The counter i is 1-based: the first point gets the start icon, the last gets the stop
     * icon, and points in between get rotated route icons. A single point therefore gets both
     * start and end markers, while two points get no route marker. isTrip is set only when nothing
     * throws.
     */
    private void drawTripOnMap(ArrayList<VehicleLocation> tripLocations) {
        mRefreshButton.setVisibility(View.GONE);
        this.showFreshButton = false;
        this.mCurrentTriptMarker = null;
        this.mPreviousTripMarker = null;
        this.islastTripActive = true;
        if (this.TripMarkers.size() > 0) {
            RemoveMarkers(this.TripMarkers);
        }
        if (this.mCurrentTripPolyline != null) {
            this.mMapboxMap.removePolyline(this.mCurrentTripPolyline);
        }
        this.TripLatLonPosition = new ArrayList<>();
        this.TripPosition = new ArrayList<Position>();
        this.mInfoWindowList.clear();
        ArrayList<Position> positionList = new ArrayList<Position>();
        int i = 0;
        try {
            for (VehicleLocation v : tripLocations) {
                i++;
                positionList.add(v.getGeoCoordinates());
                this.TripPosition.add(v.getGeoCoordinates());
                this.TripLatLonPosition.add(new LatLng(v.getLatitude(), v.getLongitude()));

                if (i == 1)                    //Start Node
                {
                    AddTripMarker(v, mStartIconBitMap, getString(R.string.trip_start));
                }

                if (i == tripLocations.size())     //End Node
                {
                    AddTripMarker(v, mStopIconBitMap, getString(R.string.trip_end));
                }

                if (i != 1 && i != tripLocations.size()) {
                    AddTripMarker(v, GetRouteIcon(v), null);
                }
            }
            ConnectTripMarkers();

            FitTripToBoundingBox();
            this.isTrip = true;
        } catch (Exception err) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, err.toString());
            }
        }
    }

    /**
     * Starts as null, so any failure while building it, such as parsing the date, returns null
     * instead of a partial string.
     */
    public String GetToolTipVehicleAlert(VehicleAlert alert) {
        String info = null;

        try {
            info = getActivity().getString(R.string.type)
                    + ": "
                    + alert.getMessage()
                    + "\n"
                    + getActivity().getString(R.string.name)
                    + ": "
                    + alert.getName()
                    + "\n"
                    + getActivity().getString(R.string.date)
                    + ": "
                    + DateTimeUtility.GetFriendlyDateTimeString(DateTimeUtility.getDate(alert.getLocation().getDateTime()))
                    + "\n"
                    + getActivity().getString(R.string.speed)
                    + ": "
                    + alert.getLocation().getSpeed()
                    + " "
                    + MeasurementSystemUtility.getMeasurementSystemSpeedUnit(getSafeAndSoundApplication())
                    + "\n"
                    + getActivity().getString(R.string.lat)
                    + ": "
                    + alert.getLocation().getLatitude()
                    + "\n"
                    + getActivity().getString(R.string.lon)
                    + ": "
                    + alert.getLocation().getLongitude()
                    + "\n"
                    + getActivity().getString(R.string.address)
                    + ": "
                    + alert.getLocation().getGeoAddress();
        } catch (Exception err) {
            err.printStackTrace();
        }

        return info;
    }

    /**
     * Date, coordinates and address for start and end markers; a null location gives an empty
     * string.
     */
    public String GetToolTipTripStartEndInfo(VehicleLocation locationItem) {

        if (locationItem != null) {
            return locationItem.getDateTimeFriendly() + "\n"
                    + getActivity().getString(R.string.lat) + ": " + locationItem.getLatitude() + "\n" + getActivity().getString(R.string.lon) + ": " + locationItem.getLongitude() + "\n" + locationItem.getGeoAddress();
        } else {
            return "";
        }
    }

    /**
     * A null location gives null; an APIException gives the empty string that info starts as.
     */
    public String GetToolTipTripDetail(VehicleLocation vehicleLocation) {

        String info = new String();
        if (vehicleLocation != null) {
            try {
                InfoWindow infoWindow = new InfoWindow();
                infoWindow.setPosition(new Position(vehicleLocation.getLatitude(), vehicleLocation.getLongitude()));

                info = getActivity().getString(R.string.date) + ": " + vehicleLocation.getDateTimeFriendly() + "\n" +
                        getActivity().getString(R.string.speed) + ": " + vehicleLocation.getSpeed() + " " + MeasurementSystemUtility.getMeasurementSystemSpeedUnit(getSafeAndSoundApplication()) + "\n" +
                        getActivity().getString(R.string.road_speed) + ": " + vehicleLocation.getSpeedLimit() + " " + MeasurementSystemUtility.getMeasurementSystemSpeedUnit(getSafeAndSoundApplication()) + "\n" +
                        getActivity().getString(R.string.lat) + ": " + vehicleLocation.getLatitude() + "\n" +
                        getActivity().getString(R.string.lon) + ": " + vehicleLocation.getLongitude() + "\n" + vehicleLocation.getGeoAddress();
            } catch (APIException err) {
                if (DebugConstants.showLogMessages) {
                    Log.e(TAG, err.toString());
                }
            }
            return info;
        }
        return null;
    }


    /**
     * Needs an attached Activity, whose Application is cast to SafeAndSoundApplication.
     */
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        SafeAndSoundApplication app = ((SafeAndSoundApplication) getActivity().getApplication());
        return app;
    }

    /**
     * EventBus calls this on the main thread because of its name. The position is stored only
     * while location services and the GPS provider are on, and updatePosition then draws it only
     * if showing my location is enabled.
     */
    public void onEventMainThread(Events.CurrentLocationUpdated locationUpdated) {
        try {
            if (DebugConstants.showLogMessages) {
                Log.d(TAG, "CurrentLocationUpdated");
            }

            if (locationUpdated != null && locationUpdated.getLocation() != null) {
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if ((LocationUtility.isLocationEnabled(getActivity())) && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    mMyPosition = new Position(locationUpdated.getLocation().getLatitude(), locationUpdated.getLocation().getLongitude());
                    updatePosition();
                }
            }
        } catch (Exception err) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, err.toString());
            }
        }
    }

    /**
     * When GPS is disabled, the setting is turned off and updatePosition removes the marker and
     * moves the camera back to the vehicles.
     */
    public void onEventMainThread(Events.GpsStatusChanged gpsStatusChanged) {
        try {
            if (DebugConstants.showLogMessages) {
                Log.d(TAG, "GpsStatusChanged");
            }

            if (gpsStatusChanged != null && gpsStatusChanged.getIsEnabled() != null) {
                if (gpsStatusChanged.getIsEnabled().booleanValue()) {
                    // showMyLocation toggles the setting, so it is cleared first to turn it on.
                    SettingsConfiguration.setShowMyLocation(false);
                    showMyLocation();
                } else {
                    SettingsConfiguration.setShowMyLocation(false);
                    updatePosition();
                }
            }
        } catch (Exception err) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, err.toString());
            }
        }
    }

    @Override
    public void CenterMapOnPosition(Position geoPoint, int i) {

    }

    public void createOverlays() throws APIException {
    }

    public void initializeMap() {
    }
}
