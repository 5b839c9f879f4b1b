/*
 * Lets the user create or edit a geofence zone on a Mapbox map and submit it through a zone
 * presenter. Startup runs through onSetControls, which calls init() to read the action and zone
 * from the launching intent and request the map. The map-ready callback then wires listeners,
 * loads icons and either draws the stored zone or places a default circle at the device location.
 * Circles are sized by the seek bar in the user's display unit, drawn as a 200-sided polygon and
 * saved from a four-point ring in mCirclePositions, while other shapes are parsed from WKT and
 * shown with editing turned off. Static fields hold the action type, the current zone and the
 * position lists, so they are shared across instances and persist until init() or the clear path
 * resets them, and the presenter reports save results back through AddUpdateGeoZoneSuccessful or
 * AddUpdateGeoZoneUnsuccessful.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.MapConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.decarta.CONFIG;
import za.co.sylario.netstar.safeandsound.decarta.exception.APIException;
import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.decarta.map.ItemizedOverlay;
import za.co.sylario.netstar.safeandsound.decarta.map.RotationTilt;
import za.co.sylario.netstar.safeandsound.decarta.scale.Length;
import za.co.sylario.netstar.safeandsound.decarta.util.Util;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.ZoneMapPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IZoneMapPresenter;
import za.co.sylario.netstar.safeandsound.services.LocationService;
import za.co.sylario.netstar.safeandsound.utility.AnimationUtility;
import za.co.sylario.netstar.safeandsound.utility.DeviceUtility;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.utility.LocationUtility;
import za.co.sylario.netstar.safeandsound.utility.MeasurementSystemUtility;
import za.co.sylario.netstar.safeandsound.utility.PositionUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;
import za.co.sylario.netstar.safeandsound.viewInterface.IZoneMapView;

/**
 * Implements IZoneMapView so ZoneMapPresenter can report save results back, and overrides
 * BaseActivity's presenter, control and handler hooks.
 */
public class ZoneMapActivity extends BaseActivity implements IZoneMapView {
	private static final String TAG = ZoneMapActivity.class.getSimpleName();
	IZoneMapPresenter mZoneMapPresenter = null;
	/**
	 * CREATE or EDIT; init() overwrites it from the intent's ACTION extra, and onMapReady,
	 * submitZoneInfo and the toolbar title all branch on it. Being static, it outlives the
	 * activity instance.
	 */
	private static String ZONE_ACTION_TYPE = "CREATE";
	/**
	 * Shape being edited: "circle" enables seek bar resizing and circle saving, while
	 * setEditValues may set it to a stored shape name such as "rectangle" or "polygon".
	 */
	private static String ZONE_CURRENT_SHAPE = "circle";
	/**
	 * Zone from the GEO_ZONE_ITEM extra, or a fresh Geozone for CREATE; in EDIT mode
	 * submitZoneInfo mutates and sends this same object.
	 */
	private static Geozone mCurrentGeoZone;
	/**
	 * Zone size limits in metres; init() converts them to the seek bar's display unit, e.g. 1, 100
	 * and 1000 m become 3, 328 and 3280 ft at 3.28 feet per metre.
	 */
	private static final int mMinSizeMetres = 1,
			mDefaultSizeMetres = 100,
			mMaxSizeMetres = 1000;

	/**
	 * Fill colour for drawn shapes; init() replaces it with the map_background colour resource.
	 */
	private static int PRIMARY_FILL_COLOUR = Math.round(Long.parseLong("00275D", 16) / 255f);

	ImageButton mSettingsOpenButton,
			mSettingsCloseButton;
	za.co.sylario.netstar.safeandsound.decarta.map.MapView mZoneMapView;
	LinearLayout mZoneShapeLinearLayout,
			mZoneSettingsLinearLayout;
	RelativeLayout mZoneSeekBar1RelativeLayout;
	TextView mZoneSeekBar1LabelTextView,
			mZoneSeekBar1ValueTextView,
			mZoneUsageTextView;
	SeekBar mZoneSeekBar1;
	EditText mZoneNameEditText;
	Button mUpdateZoneButton,
			mClearZoneButton;
	/**
	 * Seek bar default, minimum and maximum in the display unit, recalculated by init() from the
	 * metre limits; the seek bar listener pushes progress below the minimum back up.
	 */
	private static int mDefaultSeekbarProgress = 100;
	private static int mMinSeekbarProgress = 1;
	private static int mMaxSeekbarProgress = 1000;

	private static int mPolygonMaxSize = 10;
	/**
	 * Rectangle and polygon vertices; positionsFromWkt keeps at most 10 points for non-circle
	 * shapes, matching this initial capacity.
	 */
	private static ArrayList<Position> mPolygonPositions = new ArrayList<Position>(mPolygonMaxSize);
	private static ArrayList<Position> mRectanglePositions = new ArrayList<Position>(5);
	/**
	 * Holds the closed five-point ring (south, east, north, west, south) that calculateCircle
	 * rebuilds on each perimeter draw and submitZoneInfo saves for circles.
	 */
	private static ArrayList<Position> mCirclePositions = new ArrayList<Position>(4);
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Current circle radius in the display unit; init() sets its unit from the measurement system
	 * and the seek bar listener updates its distance.
	 */
	private Length mCircleRadius = new Length(0, Length.UOM.M);
	private Length mCirclePointRadius = new Length(5, Length.UOM.M);
	/**
	 * Chooses the spherical formulas over PositionUtility for destinations and distances; it
	 * starts false, so PositionUtility is used unless it is changed.
	 */
	private static boolean mUseHaversine = false;
	/**
	 * Set when the radius moves off its default, so Clear asks for confirmation before discarding
	 * the change.
	 */
	private boolean mShapeEdited = false;
	/**
	 * False for non-circle zones loaded for editing, which also disables the Clear button.
	 */
	private boolean mEditingEnabled = true;

	final RotationTilt mRotationTilt = new RotationTilt(
			RotationTilt.RotateReference.MAP,
			RotationTilt.TiltReference.MAP);

	private MapView mMapView;
	/**
	 * Circle centre; ResizePolygon and the seek bar listener draw around it, so it must be set
	 * before the seek bar moves in circle mode.
	 */
	public LatLng mTempLatLng;
	/**
	 * Last polygon added to the map; InitializePolygon removes it from the map but keeps this
	 * reference, so after the first draw it stays non-null.
	 */
	public Polygon mTempPolygon;
	public MapConstants mapConfigurations;
	private MapboxMap mMapboxMap;
	/**
	 * Circle radius in the display unit used by DrawPolygon and EditCircle; DrawPolygon falls back
	 * to the seek bar default when it is zero or less.
	 */
	public int mTempRadius = 0;
	public boolean isEdit = false;
	public Icon mZoneIcon;
	public Icon mMyLocationIcon;
	/**
	 * Zone centre marker; while it is non-null, onMapReady centres the camera on it.
	 */
	public Marker mTempMarker;
	/**
	 * Last known device position, set before updatePosition places the my-location marker.
	 */
	private Position mMyPosition;
	public Marker mMyLocationMarker;
	public boolean isEditPolygone = false;

	/**
	 * Looks up the MapView and requests the map asynchronously; all map setup waits for the ready
	 * callback, and a failure during the lookup is shown as a toast.
	 */
	public void InitialiseMapBox() {
		try {
			mMapView = (MapView) findViewById(R.id.ZoneMapView);
			mMapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(@NonNull MapboxMap mapboxMap) {

					try {
						// Stored first because every helper below reaches the map through this
						// field rather than through a parameter.
						mMapboxMap = mapboxMap;
						// With no zone marker yet, the camera starts at the default coordinates
						// and zoom.
						if (mTempMarker == null) {
							SetMapDefaultZoom();
						}

						// Listeners are attached before setEditValues runs, so the seek bar
						// progress set while loading a stored circle reaches onProgressChanged;
						// icons must exist before any marker is added.
						ModifyMapBoxUISettings();
						addTileSources();
						SetMapBoxListeners(mMapboxMap);
						SetMarkerIcons();

						hideSoftKeyboard(mZoneNameEditText);

						// EDIT redraws the stored zone; any other action clears the name and
						// starts a default circle at the device location.
						if (ZONE_ACTION_TYPE.equals("EDIT")) {
							setEditValues();
						} else {
							mEditingEnabled = true;
							mZoneNameEditText.setText("");
							zoomToMyLocation(true);
						}
						// Either branch may have added a zone marker; the camera then centres on
						// it at zoom 16.
						if (mTempMarker != null) {
							LatLng mLatLng = new LatLng(mTempMarker.getPosition().getLatitude(), mTempMarker.getPosition().getLongitude());
							ZoomToMarker(mLatLng);
						}


					} catch (Exception e) {
						Log.e(TAG, "APIException:", e);
					}

				}
			});
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers the map click handler and the seek bar handler; both must be attached before a
	 * stored circle is loaded.
	 */
	public void SetMapBoxListeners(MapboxMap MapboxMap) {

		addOnMapClickListener(MapboxMap);
		OnSeekBarChange(MapboxMap);

	}

	/**
	 * Consumes every marker tap by returning true; when no polygon has been drawn, the zone marker
	 * held in mTempMarker is removed.
	 */
	public void OnMarkerListener(final MapboxMap mapboxMap) {

		mMapboxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(@NonNull Marker marker) {
				if (mTempPolygon == null)
					mapboxMap.removeMarker(mTempMarker);

				return true;
			}
		});
	}

	/**
	 * Drives circle resizing from the seek bar, with every value in the display unit.
	 */
	public void OnSeekBarChange(final MapboxMap MapboxMap) {
		mZoneSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Clamps values below the minimum, e.g. progress 0 with a 3 ft minimum is reset to
				// 3 before any drawing.
				if (progress < mMinSeekbarProgress) {
					seekBar.setProgress(mMinSeekbarProgress);
					progress = mMinSeekbarProgress;
				}

				// Any value other than the default counts as an edit, enabling save and making
				// Clear ask for confirmation.
				if (progress != mDefaultSeekbarProgress) {
					mShapeEdited = true;
					mUpdateZoneButton.setEnabled(true);
					mZoneSeekBar1.setEnabled(true);

				}

				mZoneSeekBar1ValueTextView.setText(String.valueOf(progress) + " " + MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()));

				// Only circles resize; for other shapes the listener just updates the label.
				if (ZONE_CURRENT_SHAPE.equals("circle")) {
					mCircleRadius.setDistance(progress);

					// Draws a first polygon when none exists yet, which needs mTempLatLng to be
					// set.
					if (mTempPolygon == null) {
						DrawPolygon(mMapboxMap, mTempLatLng);
					}


					// Removes the current polygon and adds one at the new radius around
					// mTempLatLng; that draw also rebuilds mCirclePositions, so the saved ring
					// follows the slider.
					if (mTempPolygon != null) {
						InitializePolygon(mMapboxMap);
						ResizePolygon((int) mCircleRadius.getDistance());
						// Stored after the redraw so a later DrawPolygon or EditCircle uses the
						// slider's radius.
						mTempRadius = progress;
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {


			}
		});
	}

	/**
	 * Returns true for every map tap, consuming it so later click listeners do not receive it.
	 */
	public void addOnMapClickListener(final MapboxMap MapboxMap) {
		MapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
			@Override
			public boolean onMapClick(@NonNull final LatLng point) {
				return true;
			}
		});


	}

	public void RemovePolygonMarker() {
		if (mTempMarker != null) {
			mMapboxMap.removeMarker(mTempMarker);
		}
	}

	/**
	 * A tap on any polygon removes the current shape and its centre marker from the map.
	 */
	public void OnPolygonListener(final MapboxMap MapboxMap) {
		MapboxMap.setOnPolygonClickListener(new MapboxMap.OnPolygonClickListener() {
			@Override
			public void onPolygonClick(Polygon polygon) {
				InitializePolygon(mMapboxMap);
				RemovePolygonMarker();
			}
		});
	}

	/**
	 * Removes the drawn shape from the map but leaves mTempPolygon pointing at it, so callers that
	 * test it for null still see a shape.
	 */
	public void InitializePolygon(MapboxMap MapboxMap) {
		if (mTempPolygon != null) {
			mMapboxMap.removePolygon(mTempPolygon);
		}
	}

	/**
	 * Adds the centre marker with the zone icon and keeps it in mTempMarker; SetMarkerIcons must
	 * have run first.
	 */
	public void AddEditZoneMarker(LatLng LatLng) {

		MarkerOptions MakerOptions = new MarkerOptions();
		MakerOptions.setIcon(mZoneIcon);
		MakerOptions.position(LatLng);
		mTempMarker = mMapboxMap.addMarker(MakerOptions);
	}

	/**
	 * Adds a 200-sided circle of radius mTempRadius around the given point; a zero or negative
	 * radius becomes the seek bar default, e.g. 100 m or 328 ft.
	 */
	public void DrawPolygon(MapboxMap MapboxMap, LatLng LatLng) {
		if (mTempRadius <= 0) {
			mTempRadius = mDefaultSeekbarProgress;
		}
		mTempPolygon = null;
		PolygonOptions PolygonOptions = generatePerimeter(new LatLng(LatLng.getLatitude(), LatLng.getLongitude()), mTempRadius, 200);
		mTempPolygon = MapboxMap.addPolygon(PolygonOptions);
	}

	/**
	 * Works like DrawPolygon but uses mTempRadius unchanged, which drawGeoZoneOnMap sets from the
	 * stored zone before calling it.
	 */
	public void EditCircle(MapboxMap MapboxMap, LatLng LatLng) {
		mTempPolygon=null;
		PolygonOptions PolygonOptions = generatePerimeter(new LatLng(LatLng.getLatitude(), LatLng.getLongitude()), mTempRadius, 200);
		mTempPolygon = MapboxMap.addPolygon(PolygonOptions);
	}

	/**
	 * Converts stored vertices to Mapbox coordinates in the same order and draws them as one
	 * filled shape at 40 percent opacity, recording it as mTempPolygon.
	 */
	public void DrawMapboxPolygone(MapboxMap MapboxMap, ArrayList<Position> Positions){
		List<com.mapbox.mapboxsdk.geometry.LatLng> MapBoxPositions = new ArrayList<>();
		for (Position pos:Positions
			 ) {
			MapBoxPositions.add(new com.mapbox.mapboxsdk.geometry.LatLng(pos.getLat(), pos.getLon()));
		}
		PolygonOptions PolygonOptions = new PolygonOptions()
				.addAll(MapBoxPositions)
				.fillColor(PRIMARY_FILL_COLOUR)
				.alpha(0.4f);
		mTempPolygon=MapboxMap.addPolygon(PolygonOptions);
	}

	/**
	 * Approximates a circle by numberOfSides points and, as a side effect, refreshes
	 * mCirclePositions through calculateCircle.
	 */
	private PolygonOptions generatePerimeter(LatLng centerCoordinates, double radius,
											 int numberOfSides) {
		List<LatLng> positions = new ArrayList<LatLng>();
		// The radius is in the display unit, as calculateCircle takes it.
		double radiusInMetres = MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()).equals(getString(R.string.ft)) ? radius * 0.3048 : radius;
		// Degree offsets treat 100000 metres as one degree, and longitude offsets grow by
		// 1/cos(latitude) so the shape stays round on the map; at latitude 60 a 100 m radius gives
		// distanceY 0.001 and distanceX 0.002.
		double distanceX = radiusInMetres / (Math.cos(centerCoordinates.getLatitude() * Math.PI / 180) * 100000);
		double distanceY = radiusInMetres / 100000;

		// Evenly spaced angles: 200 sides give a step of about 0.0314 radians, and the points run
		// anticlockwise starting due east.
		double slice = (2 * Math.PI) / numberOfSides;

		double theta, xPosition, yPosition;
		LatLng position;
		for (int i = 0; i < numberOfSides; ++i) {
			theta = slice * i;
			xPosition = distanceX * Math.cos(theta);
			yPosition = distanceY * Math.sin(theta);

			position = new LatLng(centerCoordinates.getLatitude() + yPosition, centerCoordinates.getLongitude() + xPosition);
			positions.add(position);
		}
		Position centerPosition = new Position(centerCoordinates.getLatitude(), centerCoordinates.getLongitude());
		// Passes the display-unit radius, since calculateCircle does its own feet conversion.
		calculateCircle(centerPosition, radius);

		return new PolygonOptions()
				.addAll(positions)
				.fillColor(PRIMARY_FILL_COLOUR)
				.alpha(0.4f);
	}

	/**
	 * Adds a new perimeter around mTempLatLng without removing the old one, so the seek bar
	 * listener runs InitializePolygon first.
	 */
	public void ResizePolygon(int ScreenDistance) {

		PolygonOptions PolygonOptions = generatePerimeter(new LatLng(mTempLatLng.getLatitude(), mTempLatLng.getLongitude()), ScreenDistance, 200);
		mTempPolygon = mMapboxMap.addPolygon(PolygonOptions);

	}

	/**
	 * Centres on the MapConstants default position and zoom; longValue() drops any fractional part
	 * of each constant.
	 */
	public void SetMapDefaultZoom() {
		mMapboxMap.setCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(MapConstants.DEFAULT_LATITUDE.longValue(), MapConstants.DEFAULT_LONGITUDE.longValue())) // Sets the new camera position
				.zoom(MapConstants.DEFAULT_MAP_ZOOM.longValue()) // Sets the zoom
				.build()); // Creates a CameraPosition from the builder
	}

	/**
	 * Must run before any marker is added, since AddEditZoneMarker and UpdateMyLocationMarker read
	 * these icons.
	 */
	public void SetMarkerIcons() {
		mZoneIcon = InitializeIcon(R.drawable.map_zone_centre);
		mMyLocationIcon = InitializeIcon(R.drawable.ic_my_location);
	}

	/**
	 * Decodes the drawable into a bitmap and wraps it as a Mapbox icon for this context.
	 */
	public Icon InitializeIcon(int resource) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = true;

		Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), resource));

		return IconFactory.getInstance(this).fromBitmap(bitmap);
	}

	/**
	 * Hides the logo and attribution, and turns off rotation and tilt so the map stays north-up
	 * and flat; taps keep markers selected and several info windows may be open at once.
	 */
	public void ModifyMapBoxUISettings() {
		mMapboxMap.getUiSettings().setLogoEnabled(false);
		mMapboxMap.getUiSettings().setAttributionEnabled(false);
		mMapboxMap.setAllowConcurrentMultipleOpenInfoWindows(true);
		mMapboxMap.getUiSettings().setRotateGesturesEnabled(false);
		mMapboxMap.getUiSettings().setDeselectMarkersOnTap(false);
		mMapboxMap.getUiSettings().setTiltGesturesEnabled(false);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration lets the onEventMainThread handlers receive location and GPS events.
		EventBus.getDefault().register(this);
	}

	private void hideSoftKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_zone_map;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Uses reflection on the support MenuBuilder to show icons in the overflow menu; a missing
	 * method is only logged, while any other reflection failure is rethrown unchecked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			String simpleName = menu.getClass().getSimpleName();
			if (simpleName.equals("MenuBuilder")) {
				try {
					Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					method.setAccessible(true);
					method.invoke(menu, Boolean.TRUE);
				} catch (NoSuchMethodException e) {
					if (DebugConstants.showLogMessages) {
						Log.e(TAG, "onMenuOpened", e);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Each map-type item swaps the raster layers and then calls setEditValues, which redraws a
	 * zone that has a stored shape and does nothing otherwise. Home finishes the activity, with
	 * the exit transition when the API level allows it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAfterTransition();
			} else {
				finish();
			}

			setEditValues();
			return true;
		} else if (item.getItemId() == R.id.action_street_map) {
			changeToStreetMap();
			setEditValues();
			return true;
		} else if (item.getItemId() == R.id.action_satellite_map) {
			changeToSatelliteMap();
			setEditValues();
			return true;
		} else if (item.getItemId() == R.id.action_hybrid_map) {
			changeToHybridMap();
			setEditValues();
			return true;
		} else if (item.getItemId() == R.id.action_traffic_map) {
			changeToTrafficMap();
			setEditValues();
			return true;
		} else if (item.getItemId() == R.id.action_my_location) {
			showMyLocation();
			setEditValues();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the presenter that saves zones and reports back through this view.
	 */
	@Override
	protected void onSetPresenters() {
		mZoneMapPresenter = new ZoneMapPresenter(this);
	}

	/**
	 * init() runs first so the action type, units and seek bar limits are ready before the
	 * controls below are configured.
	 */
	@Override
	protected void onSetControls() {
		init();

		mZoneNameEditText = (EditText) findViewById(R.id.ZoneNameEditText);
		mClearZoneButton = (Button) findViewById(R.id.ClearZoneButton);
		mUpdateZoneButton = (Button) findViewById(R.id.UpdateZoneButton);
		mSettingsOpenButton = (ImageButton) findViewById(R.id.SettingsOpenButton);
		mSettingsCloseButton = (ImageButton) findViewById(R.id.SettingsCloseButton);
		mZoneShapeLinearLayout = (LinearLayout) findViewById(R.id.ZoneShapeLinearLayout);
		mZoneSettingsLinearLayout = (LinearLayout) findViewById(R.id.ZoneSettingsLinearLayout);
		mZoneSeekBar1RelativeLayout = (RelativeLayout) findViewById(R.id.ZoneSeekBar1RelativeLayout);
		mZoneSeekBar1LabelTextView = (TextView) findViewById(R.id.ZoneSeekBar1LabelTextView);
		mZoneSeekBar1ValueTextView = (TextView) findViewById(R.id.ZoneSeekBar1ValueTextView);
		mZoneUsageTextView = (TextView) findViewById(R.id.ZoneUsageTextView);
		mZoneSeekBar1 = (SeekBar) findViewById(R.id.ZoneSeekBar1);

		// Starts capped at the default and disabled until a circle is drawn at the device location
		// or loaded from the stored zone.
		mZoneSeekBar1.setMax(mDefaultSeekbarProgress);
		mZoneSeekBar1.setEnabled(false);

		// Create shows a save label and starts in circle mode; edit shows an update label and
		// waits for setEditValues to pick the shape.
		boolean isCreateAction = ZONE_ACTION_TYPE.equals("CREATE");
		int zoneActionResourceId = (isCreateAction ? R.string.save_zone : R.string.update);
		mUpdateZoneButton.setText(zoneActionResourceId);

		if (isCreateAction) {
			changeToCircleShape();
		}
	}

	/**
	 * Clears all shapes and position lists, then sets the seek bar up as a radius control from
	 * minimum to maximum in the display unit, placed at the default.
	 */
	private void changeToCircleShape() {
		clearShapeValues();
		ZONE_CURRENT_SHAPE = "circle";
		mZoneUsageTextView.setText(R.string.zone_circle_usage);
		mZoneSeekBar1RelativeLayout.setVisibility(View.VISIBLE);
		mZoneSeekBar1LabelTextView.setText(R.string.radius);
		mZoneSeekBar1.setMax(mMaxSeekbarProgress);
		mZoneSeekBar1.setProgress(mDefaultSeekbarProgress);
		mZoneSeekBar1ValueTextView.setText(String.valueOf(mZoneSeekBar1.getProgress()) + " " + MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()));
	}

	/**
	 * Converts the size limits to the display unit, configures the tile client, reads the action
	 * and zone from the intent and sets the toolbar. InitialiseMapBox only registers a ready
	 * callback; the map work itself happens there.
	 */
	private void init() {

		InitialiseMapBox();


		PRIMARY_FILL_COLOUR = Math.round(ContextCompat.getColor(this, R.color.map_background) / 1f);
		// Feet use 3.28 per metre, e.g. mDefaultSizeMetres 100 becomes 328; metres keep the raw
		// limits.
		mDefaultSeekbarProgress = (MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()).equals(getString(R.string.ft))) ? (int) Math.round(mDefaultSizeMetres * 3.28) : mDefaultSizeMetres;
		mMinSeekbarProgress = (MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()).equals(getString(R.string.ft))) ? (int) Math.round(mMinSizeMetres * 3.28) : mMinSizeMetres;
		mMaxSeekbarProgress = (MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()).equals(getString(R.string.ft))) ? (int) Math.round(mMaxSizeMetres * 3.28) : mMaxSizeMetres;

		// Matches the radius unit to the display unit so distances set by the seek bar are read in
		// that unit.
		mCircleRadius.setUom(getUom(MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication())));
		setScreenDimensions();

		setDeCartaMapConfigurations();

		// ACTION and GEO_ZONE_ITEM replace the static values left by any earlier launch.
		Intent intent = getIntent();
		if (intent != null) {
			ZONE_ACTION_TYPE = intent.getStringExtra("ACTION");
			mCurrentGeoZone = (Geozone) intent.getSerializableExtra("GEO_ZONE_ITEM");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
			actionBar.setTitle((ZONE_ACTION_TYPE.equals("CREATE")) ? R.string.title_activity_create_zone : R.string.title_activity_edit_zone);
		}

		// A create starts from a fresh Geozone rather than one left over from an earlier edit.
		if (ZONE_ACTION_TYPE.equals("CREATE")) {
			mCurrentGeoZone = new Geozone();
		}
	}

	/**
	 * Only "circle" and "ALL" do work; "rectangle", "polygon" and any other value, such as
	 * "CLEAR", do nothing.
	 */
	private void removeZoneShapes(String currentShape) {
		if (currentShape != null) {
			switch (currentShape) {
				case "circle":
					removeCirclePositionShapes();
					break;
				case "rectangle":
					break;
				case "polygon":
					break;
				case "ALL":

					removeCirclePositionShapes();

					break;
			}
		}
	}

	/**
	 * Wires the name, settings-panel, save and clear controls, then resets the seek bar to its
	 * default range and value.
	 */
	@Override
	protected void onSetHandlers() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		mZoneNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An empty name shows an error and blocks saving; any text re-enables the save
				// button, even when the shape is unchanged.
				if (editable.toString().length() > 0) {
					mZoneNameEditText.setError(null);
					mUpdateZoneButton.setEnabled(true);
				} else {
					mZoneNameEditText.setError(getString(R.string.zone_name_missing));
					mUpdateZoneButton.setEnabled(false);
				}
			}
		});

		mSettingsOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnimationUtility.expand(mZoneSettingsLinearLayout);
				mSettingsOpenButton.setVisibility(View.GONE);
				mSettingsCloseButton.setVisibility(View.VISIBLE);
			}
		});

		mSettingsCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnimationUtility.collapse(mZoneSettingsLinearLayout);
				mSettingsCloseButton.setVisibility(View.GONE);
				mSettingsOpenButton.setVisibility(View.VISIBLE);
			}
		});

		mUpdateZoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitZoneInfo();
			}
		});

		mClearZoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unsaved radius changes need confirmation; otherwise the shape is cleared at
				// once.
				if (mShapeEdited) {
					final String newShape = "CLEAR";
					showShapeChangeConfirmationDialog(newShape);
				} else {
					clearShapeValues();
				}
			}
		});


		setDefaultSeekbarValues();
	}

	/**
	 * Applies the stored zone's shape, draws it and fills in the name. Circles reset the seek bar
	 * through changeToCircleShape and stay editable; every other shape keeps its name in
	 * ZONE_CURRENT_SHAPE and becomes read-only with Clear disabled.
	 */
	private void setEditValues() {
		if (mCurrentGeoZone != null && mCurrentGeoZone.getGeoZoneMetaData() != null && mCurrentGeoZone.getGeoZoneMetaData().getShape() != null) {
			String currentShape = mCurrentGeoZone.getGeoZoneMetaData().getShape();
			switch (currentShape) {
				case "circle":
					changeToCircleShape();
					mEditingEnabled = true;
					break;
				default:
					ZONE_CURRENT_SHAPE = currentShape;
					mEditingEnabled = false;
					break;
			}

			if (!mEditingEnabled) {
				mClearZoneButton.setEnabled(false);
			}

			drawGeoZoneOnMap(currentShape);
			// Setting the name fires the text watcher, which enables saving; the next line turns
			// it off again so only a real change enables it.
			mZoneNameEditText.setText(mCurrentGeoZone.getName());
			mUpdateZoneButton.setEnabled(false);
		}
	}

	/**
	 * Case-insensitive: "km", "mi", "m" and "ft" map to their units, and null or anything else
	 * gives metres.
	 */
	private Length.UOM getUom(String uom) {
		String units = "KM";
		if (uom != null) {
			uom = uom.toUpperCase();
			if (units.equals(uom)) {
				return Length.UOM.KM;
			} else if ("MI".equals(uom)) {
				return Length.UOM.MI;
			} else if ("M".equals(uom)) {
				return Length.UOM.M;
			} else if ("FT".equals(uom)) {
				return Length.UOM.F;
			}
		}
		return Length.UOM.M;
	}

	/**
	 * Builds the four compass points at the given radius and stores them as a closed five-point
	 * ring that starts and ends at south.
	 */
	private void calculateCircle(Position centerPosition, double radius) {
		// The radius is raised to the minimum first, in the display unit, e.g. 0 ft becomes 3 ft
		// before the feet-to-metres step turns it into about 0.91 m.
		radius = (radius < mMinSeekbarProgress) ? mMinSeekbarProgress : radius;

		if (mCirclePositions == null || centerPosition == null) {
			return;
		}

		// Feet convert at 0.3048 metres per foot, e.g. 328 ft gives about 99.97 m.
		if (MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()).equals(getString(R.string.ft))) {
			radius *= 0.3048;
		}

		mCirclePositions.clear();
		if (DebugConstants.showLogMessages) {
			Log.d(TAG, "calculateCircle: Radius: " + radius);
		}

		// Bearings are degrees clockwise from north, so 0, 90, 180 and 270 give north, east, south
		// and west.
		Position pointPositionNorth = getPositionByBearingAndDistance(centerPosition, 0, radius, mUseHaversine);
		Position pointPositionEast = getPositionByBearingAndDistance(centerPosition, 90, radius, mUseHaversine);
		Position pointPositionSouth = getPositionByBearingAndDistance(centerPosition, 180, radius, mUseHaversine);
		Position pointPositionWest = getPositionByBearingAndDistance(centerPosition, 270, radius, mUseHaversine);

		// South is repeated at the end so the stored ring is closed; positionsFromWkt later keeps
		// only the first four points.
		mCirclePositions.add(pointPositionSouth);
		mCirclePositions.add(pointPositionEast);
		mCirclePositions.add(pointPositionNorth);
		mCirclePositions.add(pointPositionWest);
		mCirclePositions.add(pointPositionSouth);

	}

	/**
	 * Chooses the spherical formula or PositionUtility; for the latter, slots 0 and 1 of the
	 * result array are read as latitude and longitude.
	 */
	private Position getPositionByBearingAndDistance(Position from, double bearing, double distance, boolean useHaversine) {
		if (useHaversine) {
			return getHaversinePositionByBearingAndDistance(from, bearing, distance);
		}

		double endPoint[] = new double[3];
		PositionUtility.computeDestinationAndBearing(from.getLat(), from.getLon(), bearing, distance, endPoint);
		return new Position(endPoint[0], endPoint[1]);
	}

	/**
	 * Spherical destination from a start point, a bearing in degrees and a distance in metres.
	 */
	private Position getHaversinePositionByBearingAndDistance(Position from, double bearing, double distance) {
		bearing = Math.toRadians(bearing);
		double lat1 = Math.toRadians(from.getLat());
		double lng1 = Math.toRadians(from.getLon());
		double earthRadius = 6378137;   /* Earth's radius in meters. */
		/* Angular distance in radians. */
		distance = (float) (distance / earthRadius);

		double dLat = Math.asin(Math.sin(lat1) * Math.cos(distance) +
				Math.cos(lat1) * Math.sin(distance) * Math.cos(bearing));

		double atan2 = Math.atan2(Math.sin(bearing) * Math.sin(distance) * Math.cos(lat1),
				Math.cos(distance) - Math.sin(lat1) * Math.sin(dLat));
		// Wraps longitude into the range -π to π, e.g. a raw 3.2 radians becomes about -3.083.
		double dLng = ((lng1 + atan2 + Math.PI) % (2 * Math.PI)) - Math.PI;

		return new Position(Math.toDegrees(dLat), Math.toDegrees(dLng));
	}

	/**
	 * Distance between two positions; the PositionUtility path returns its first result slot
	 * rounded to a whole number.
	 */
	public static double getRadius(Position pointOne, Position pointTwo, boolean useHaversine) {

		if (useHaversine) {
			return getHaversineRadius(pointOne, pointTwo);
		}

		double retVal[] = new double[3];
		PositionUtility.computeDistanceAndBearing(pointOne.getLat(), pointOne.getLon(), pointTwo.getLat(), pointTwo.getLon(), retVal);
		return Math.round(retVal[0]);
	}

	/**
	 * Great-circle distance in metres on a sphere of radius 6378137 using the haversine formula;
	 * identical points give 0.
	 */
	public static double getHaversineRadius(Position pointOne, Position pointTwo) {
		Double r = 6378137.0d;
		Double lat1 = pointOne.getLat();
		Double lng1 = pointOne.getLon();
		Double lat2 = pointTwo.getLat();
		Double lng2 = pointTwo.getLon();

		Double latDistance = Math.toRadians(lat2 - lat1);
		Double lngDistance = Math.toRadians(lng2 - lng1);
		Double a = Math.sin(latDistance / 2) *
				Math.sin(latDistance / 2) +
				Math.cos(Math.toRadians(lat1)) *
						Math.cos(Math.toRadians(lat2)) *
						Math.sin(lngDistance / 2) *
						Math.sin(lngDistance / 2);
		Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return r * c;
	}

	/**
	 * Returns the midpoint of the latitude range and of the longitude range over all positions;
	 * the variables named ...Longitude hold latitudes and the ...Latitude ones hold longitudes. It
	 * needs at least one position, or get(0) throws. E.g. S(-1,0), E(0,1), N(1,0), W(0,-1) give
	 * (0,0).
	 */
	public static Position getCenterPositionFromList(final ArrayList<Position> positions) {
		double maxLongitude = positions.get(0).getLat();
		double minLongitude = positions.get(0).getLat();
		double maxLatitude = positions.get(0).getLon();
		double minLatitude = positions.get(0).getLon();

		for (int index = 1; index < positions.size(); index++) {
			Position position = positions.get(index);
			if (position.getLon() > maxLatitude) {
				maxLatitude = position.getLon();
			} else if (position.getLon() < minLatitude) {
				minLatitude = position.getLon();
			}

			if (position.getLat() > maxLongitude) {
				maxLongitude = position.getLat();
			} else if (position.getLat() < minLongitude) {
				minLongitude = position.getLat();
			}
		}

		// Half the range below the maximum, e.g. latitudes from -26.3 to -26.1 give -26.1 - 0.1 =
		// -26.2.
		double longitude = maxLatitude - ((maxLatitude - minLatitude) / 2);
		double latitude = maxLongitude - ((maxLongitude - minLongitude) / 2);

		return new Position(latitude, longitude);
	}

	/**
	 * Posts a sticky refresh event, which a subscriber that registers later still receives, then
	 * closes the screen.
	 */
	@Override
	public void AddUpdateGeoZoneSuccessful(Geozone geozone) {
		EventBus.getDefault().postSticky(new Events.RefreshZoneManagement());
		finish();
	}

	/**
	 * Builds the error dialog from the status: 408 offers retry and cancel under a timeout title,
	 * 400 shows the server message with only OK, and any other code offers retry and cancel under
	 * a network title. Retry reruns submitZoneInfo, which asks for confirmation again.
	 */
	@Override
	public void AddUpdateGeoZoneUnsuccessful(String message, int statusCode) {
		if (DebugConstants.showLogMessages) {
			Log.e(TAG, message);
		}

		String title = getString(R.string.title_retrieve_manage_zones_error);
		String positiveButton = getString(R.string.ok);
		DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		};
		String negativeButton = null;
		DialogInterface.OnClickListener negativeButtonClick = null;

		if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
			title = getString(R.string.title_timeout_error);
			message = getString(R.string.message_failed_add_update_manage_zones);
			positiveButton = getString(R.string.retry);
			negativeButton = getString(R.string.cancel);
			positiveButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					submitZoneInfo();
					dialogInterface.dismiss();
				}
			};
			negativeButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			};
		} else if (statusCode != HttpURLConnection.HTTP_BAD_REQUEST) {
			title = getString(R.string.title_network_error);
			message = getString(R.string.message_failed_add_update_manage_zones);
			positiveButton = getString(R.string.retry);
			negativeButton = getString(R.string.cancel);
			positiveButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					submitZoneInfo();
					dialogInterface.dismiss();
				}
			};
			negativeButtonClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			};
		}

		ShowAlertDialog(title, message, positiveButton, negativeButton, positiveButtonClick, negativeButtonClick);
	}

	/**
	 * Checks connectivity, asks for confirmation, then builds the zone from the current name and
	 * shape and hands it to the presenter; when offline it only shows a snackbar.
	 */
	private void submitZoneInfo() {
		if (CheckConnectivity.isOnline(this)) {
			try {
				String title = (ZONE_ACTION_TYPE.equals("EDIT") ? getString(R.string.title_update_zone) : getString(R.string.title_create_zone));
				ShowAlertDialog(
						title,
						getString(R.string.message_proceed),
						getString(R.string.proceed),
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Geozone geoZone = new Geozone();
								geoZone.setGeoZoneMetaData(new Geozone.GeoZoneMetaData());

								// Edits reuse the loaded zone so its existing fields carry over;
								// creates keep the fresh object with new metadata.
								if (ZONE_ACTION_TYPE.equals("EDIT")) {
									geoZone = mCurrentGeoZone;
								}

								Subscriber subscriber = getSafeAndSoundApplication().getSubscriber();
								String zoneName = mZoneNameEditText.getText().toString();

								if (subscriber != null && !TextUtils.isEmpty(zoneName)) {

									geoZone.setOwnerId(subscriber.getId());
									geoZone.setName(zoneName);

									// Drops the alpha byte and formats the rest as #RRGGBB, e.g.
									// 0xFF112233 becomes #112233.
									int color = (ContextCompat.getColor(ZoneMapActivity.this, R.color.primary) & 0xffffff);
									String geoZoneColor = String.format("#%06X", color);
									geoZone.getGeoZoneMetaData().setColor(geoZoneColor);
									geoZone.getGeoZoneMetaData().setHeight("0");
									geoZone.getGeoZoneMetaData().setWidth("0");

									switch (ZONE_CURRENT_SHAPE) {
										case "circle":
											// A circle needs a drawn polygon with points; the
											// saved geometry is the ring from the last
											// calculateCircle, not the 200 drawn points.
											if (mTempPolygon == null || mTempPolygon.getPoints() == null || mTempPolygon.getPoints().size() <= 0) {
												String message = getResources().getString(R.string.message_shape_not_valid);
												ShowSnackbarMessage(message, Snackbar.LENGTH_LONG);
												return;
											}
											LatLng mLatLng = mTempMarker.getPosition();
											Position centerPosition = new Position(mLatLng.getLatitude(), mLatLng.getLatitude());
											geoZone.setZone(positionsToWkt("circle", mCirclePositions));
											geoZone.getGeoZoneMetaData().setShape("circle");
											break;
										case "rectangle":
											if (mPolygonPositions == null || mPolygonPositions.size() <= 0) {
												String message = getResources().getString(R.string.message_shape_not_valid);
												ShowSnackbarMessage(message, Snackbar.LENGTH_LONG);
												return;
											}
											// Appends the first vertex to close the ring before
											// conversion, which changes the shared static list.
											mPolygonPositions.add(mPolygonPositions.get(0));

											geoZone.setZone(positionsToWkt("rectangle", mPolygonPositions));
											geoZone.getGeoZoneMetaData().setShape("rectangle");
											break;
										case "polygon":
											if (mPolygonPositions == null || mPolygonPositions.size() <= 0) {
												String message = getResources().getString(R.string.message_shape_not_valid);
												ShowSnackbarMessage(message, Snackbar.LENGTH_LONG);
												return;
											}
											mPolygonPositions.add(mPolygonPositions.get(0));
											geoZone.setZone(positionsToWkt("polygon", mPolygonPositions));
											geoZone.getGeoZoneMetaData().setShape("polygon");
											break;
									}

									// The metadata is also stored as JSON in the editor metadata
									// field.
									geoZone.setEditorMetadata(new Gson().toJson(geoZone.getGeoZoneMetaData()));

									dialogInterface.dismiss();
									// Dismissed before the request; the result arrives through
									// AddUpdateGeoZoneSuccessful or AddUpdateGeoZoneUnsuccessful.
									mZoneMapPresenter.AddUpdateGeoZone(geoZone);
								} else {
									String message = getResources().getString(R.string.message_shape_name_not_valid);
									ShowSnackbarMessage(message, Snackbar.LENGTH_LONG);

								}
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
			} catch (Exception e) {
				if (DebugConstants.showLogMessages) {
					Log.e(TAG, e.toString());
				}

				if (DebugConstants.showLogMessages) {
					e.printStackTrace();
				}
			}
		} else {
			String message = getString(R.string.no_connectivity);
			ShowSnackbarMessage(message, Snackbar.LENGTH_LONG);
		}
	}

	/**
	 * Reads the main screen's view from MainPresenter's static accessor; callers check it for
	 * null.
	 */
	private IMainView getMainView() {
		return MainPresenter.getMainView();
	}

	/**
	 * Copies the host, client credentials and configuration names from the main view's map
	 * settings into the static CONFIG, plus fixed drawing and cache options; nothing changes when
	 * the main view or its settings are missing.
	 */
	private void setDeCartaMapConfigurations() {
		if (getMainView() != null && getMainView().GetMapConfigurations() != null) {

			CONFIG.host = getMainView().GetMapConfigurations().getHost();
			CONFIG.clientName = getMainView().GetMapConfigurations().getClientName();
			CONFIG.clientPassword = getMainView().GetMapConfigurations().getClientPassword();
			CONFIG.configuration = getMainView().GetMapConfigurations().getConfiguration();
			CONFIG.transparentConfiguration = getMainView().GetMapConfigurations().getTransparentConfiguration();

			//useOpenGl
			CONFIG.DRAW_BY_OPENGL = true;
			CONFIG.FADING_TIME = 100;
			CONFIG.ONLY_CACHE_NETWORK_SLOW = false;
			CONFIG.SNAP_TO_CLOSEST_ZOOMLEVEL = true;
			CONFIG.BORDER = 0;
			CONFIG.CACHE_SIZE = 5000;
			CONFIG.BACKGROUND_GRID_COLOR = Color.WHITE;
			CONFIG.BACKGROUND_COLOR_OPENGL = Math.round(ContextCompat.getColor(this, R.color.map_background) / 1f);

		}
	}

	/**
	 * Stores the default display size in pixels for zoomToPositions.
	 */
	public void setScreenDimensions() {
		Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		mScreenWidth = size.x;
		mScreenHeight = size.y;
	}

	/**
	 * Proceed applies the requested change ("circle" or "CLEAR"), resets the edit flag and removes
	 * shapes; Cancel leaves everything as it was.
	 */
	private void showShapeChangeConfirmationDialog(final String newShape) {
		ShowAlertDialog(
				getString(R.string.title_change_shape_confirmation),
				getString(R.string.message_change_shape_confirmation),
				getString(R.string.proceed),
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (newShape) {
							case "circle":
								changeToCircleShape();
								break;
							case "CLEAR":
								clearShapeValues();
								break;
						}
						mShapeEdited = false;
						removeZoneShapes(newShape);
						dialogInterface.dismiss();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
	}

	/**
	 * OK closes the dialog and then the activity.
	 */
	private void showInvalidZoneDialog() {
		ShowAlertDialog(
				getString(R.string.title_invalid_zone),
				getString(R.string.message_invalid_zone),
				getString(R.string.ok),
				null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						finish();
					}
				},
				null);
	}

	/**
	 * Needs Play services and a fix whose latitude and longitude are both non-zero; a fix at
	 * exactly 0 on either axis is treated as missing. On create it shows the my-location marker,
	 * puts the zone marker at the device position and draws the default circle there.
	 */
	private void zoomToMyLocation(Boolean isCreateAction) {
		if (DeviceUtility.checkPlayServices(this)) {


			Location location = LocationService.getLocation();
			if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
				mMyPosition = new Position(location.getLatitude(), location.getLongitude());
				try {
					if (isCreateAction) {
						updatePosition();
						mTempLatLng = new LatLng(mMyPosition.getLat(), mMyPosition.getLon());
						AddEditZoneMarker(mTempLatLng);
						DrawPolygon(mMapboxMap, mTempLatLng);
						// Enabled only once a centre exists, since the seek bar listener draws
						// around mTempLatLng.
						mZoneSeekBar1.setEnabled(true);
					}
				} catch (Exception ex) {
					if (DebugConstants.showLogMessages) {
						Log.e(TAG, ex.getMessage());
					}
				}
			}

		}
	}

	/**
	 * Centres on the point at a fixed zoom of 16 with no animation.
	 */
	public void ZoomToMarker(LatLng MarkerLatLng) {
		mMapboxMap.setCameraPosition(new CameraPosition.Builder()
				.target(new com.mapbox.mapboxsdk.geometry.LatLng(MarkerLatLng.getLatitude(), MarkerLatLng.getLongitude())) // Sets the new camera position
				.zoom(16d) // Sets the zoom
				.build()); // Creates a CameraPosition from the builder
	}

	/**
	 * Requires mMyPosition; adds a new my-location marker and moves the camera to it.
	 */
	public void UpdateMyLocationMarker() {
		LatLng LatLng = new LatLng(mMyPosition.getLat(), mMyPosition.getLon());
		MarkerOptions MarkerOptions = new MarkerOptions();
		MarkerOptions.position(new LatLng(LatLng));
		MarkerOptions.setIcon(mMyLocationIcon);
		mMyLocationMarker = mMapboxMap.addMarker(MarkerOptions);
		ZoomToMarker(LatLng);

	}


	/**
	 * With show-my-location on, replaces any existing my-location marker with one at mMyPosition;
	 * with it off, removes the marker if there is one.
	 */
	private void updatePosition() {
		if (SettingsConfiguration.getShowMyLocation()) {
			try {

				ItemizedOverlay poiOverlay = new ItemizedOverlay("MY_LOCATION");

				if (mMyLocationMarker == null) {
					UpdateMyLocationMarker();
				} else {
					mMapboxMap.removeMarker(mMyLocationMarker);
					UpdateMyLocationMarker();
				}


			} catch (APIException ex) {
				if (DebugConstants.showLogMessages) {
					Log.e(TAG, ex.getMessage());
				}
			}
		} else if (mMyLocationMarker != null) {
			mMapboxMap.removeMarker(mMyLocationMarker);
		}
	}

	/**
	 * Registers raster sources for street, hybrid and traffic tiles plus the satellite sources
	 * chosen by the configured option, all with 256-pixel tiles. The layers added by the changeTo
	 * methods refer to these source ids.
	 */
	private void addTileSources() {


		mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11"
				, new Style.OnStyleLoaded() {
					@Override
					public void onStyleLoaded(final @NonNull Style style) {
						ConfigurationSettings.MapTemplates mapTemplatesConfigs = MainActivity.getMapTemplatesConfigs();

						RasterSource streetSource = new RasterSource("street-source", new TileSet("tileset", mapTemplatesConfigs.getTiles()), 256);
						style.addSource(streetSource);

						RasterSource hybridSource = new RasterSource("hybrid-source", new TileSet("tileset", mapTemplatesConfigs.getHybrid()), 256);
						style.addSource(hybridSource);

						RasterSource trafficSource = new RasterSource("traffic-source", new TileSet("tileset", mapTemplatesConfigs.getTraffic()), 256);
						style.addSource(trafficSource);

						String satellitOption = mapTemplatesConfigs.getSatelliteOption();
						// Overlay registers both the satellite and header-keyed sources, Wmts only
						// the header-keyed one, and any other value only the plain satellite
						// source; changeToSatelliteMap and changeToHybridMap make the same choice.
						if (satellitOption.equals(ConfigurationSettings.SatelliteOption.Overlay.name())) {
							RasterSource satelliteSource = new RasterSource("satellite-source", new TileSet("tileset", mapTemplatesConfigs.getSatellite()), 256);
							style.addSource(satelliteSource);

							RasterSource wmtsSource = new RasterSource("wmts-source", new TileSet("tileset", mapTemplatesConfigs.getSatelliteWithHeaderKey()), 256);
							style.addSource(wmtsSource);
						} else if (satellitOption.equals(ConfigurationSettings.SatelliteOption.Wmts.name())) {
							RasterSource wmtsSource = new RasterSource("wmts-source", new TileSet("tileset", mapTemplatesConfigs.getSatelliteWithHeaderKey()), 256);
							style.addSource(wmtsSource);
						} else {
							RasterSource satelliteSource = new RasterSource("satellite-source", new TileSet("tileset", mapTemplatesConfigs.getSatellite()), 256);
							style.addSource(satelliteSource);
						}

					}
				});
	}

	/**
	 * The hybrid layer sits just below the annotation layer so markers and shapes stay on top,
	 * with satellite imagery beneath it.
	 */
	public void changeToHybridMap() {

		Cleanup();

		mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11"
				, new Style.OnStyleLoaded() {
					@Override
					public void onStyleLoaded(final @NonNull Style style) {

						RasterLayer hybridLayer = new RasterLayer("hybridLayer", "hybrid-source");
						style.addLayerBelow(hybridLayer, "com.mapbox.annotations.points");

						ConfigurationSettings.MapTemplates mapTemplatesConfigs = MainActivity.getMapTemplatesConfigs();
						String satellitOption = mapTemplatesConfigs.getSatelliteOption();
						// For Overlay the order from the top is hybrid, header-keyed tiles, then
						// satellite.
						if (satellitOption.equals(ConfigurationSettings.SatelliteOption.Overlay.name())) {

							RasterLayer wmtsLayer = new RasterLayer("wmtsLayer", "wmts-source");
							style.addLayerBelow(wmtsLayer, "hybridLayer");

							RasterLayer satelliteLayer = new RasterLayer("satelliteLayer", "satellite-source");
							style.addLayerBelow(satelliteLayer, "wmtsLayer");
						} else if (satellitOption.equals(ConfigurationSettings.SatelliteOption.Wmts.name())) {
							RasterLayer wmtsLayer = new RasterLayer("wmtsLayer", "wmts-source");
							style.addLayerBelow(wmtsLayer, "hybridLayer");
						} else {
							RasterLayer satelliteLayer = new RasterLayer("satelliteLayer", "satellite-source");
							style.addLayerBelow(satelliteLayer, "hybridLayer");
						}
					}
				});
	}

	/**
	 * Traffic tiles are drawn over the street tiles, both below the annotations.
	 */
	public void changeToTrafficMap() {

		Cleanup();

		mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11"
				, new Style.OnStyleLoaded() {
					@Override
					public void onStyleLoaded(final @NonNull Style style) {

						RasterLayer trafficLayer = new RasterLayer("trafficLayer", "traffic-source");
						style.addLayerBelow(trafficLayer, "com.mapbox.annotations.points");

						RasterLayer streetLayer = new RasterLayer("streetLayer", "street-source");
						style.addLayerBelow(streetLayer, "trafficLayer");

					}
				});
	}

	public void changeToStreetMap() {

		Cleanup();

		mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11"
				, new Style.OnStyleLoaded() {
					@Override
					public void onStyleLoaded(final @NonNull Style style) {

						RasterLayer streetLayer = new RasterLayer("streetLayer", "street-source");
						style.addLayerBelow(streetLayer, "com.mapbox.annotations.points");

					}
				});
	}

	/**
	 * Uses the same source choice as addTileSources; with Overlay the header-keyed layer lies
	 * above the satellite layer.
	 */
	public void changeToSatelliteMap() {

		Cleanup();

		mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11"
				, new Style.OnStyleLoaded() {
					@Override
					public void onStyleLoaded(final @NonNull Style style) {

						String satellitOption = MainActivity.getMapTemplatesConfigs().getSatelliteOption();
						if (satellitOption.equals(ConfigurationSettings.SatelliteOption.Overlay.name())) {

							RasterLayer wmtsLayer = new RasterLayer("wmtsLayer", "wmts-source");
							style.addLayerBelow(wmtsLayer, "com.mapbox.annotations.points");

							RasterLayer satelliteLayer = new RasterLayer("satelliteLayer", "satellite-source");
							style.addLayerBelow(satelliteLayer, "wmtsLayer");
						} else if (satellitOption.equals(ConfigurationSettings.SatelliteOption.Wmts.name())) {
							RasterLayer wmtsLayer = new RasterLayer("wmtsLayer", "wmts-source");
							style.addLayerBelow(wmtsLayer, "com.mapbox.annotations.points");
						} else {
							RasterLayer satelliteLayer = new RasterLayer("satelliteLayer", "satellite-source");
							style.addLayerBelow(satelliteLayer, "com.mapbox.annotations.points");
						}

					}
				});
	}

	/**
	 * Reloads the base style and, once it has loaded, removes the five named raster layers.
	 */
	private void Cleanup() {

		mMapboxMap.setStyle("mapbox://styles/mapbox/streets-v11"
				, new Style.OnStyleLoaded() {
					@Override
					public void onStyleLoaded(final @NonNull Style style) {
						style.removeLayer("streetLayer");
						style.removeLayer("trafficLayer");
						style.removeLayer("hybridLayer");
						style.removeLayer("satelliteLayer");
						style.removeLayer("wmtsLayer");
					}
				});
	}


	/**
	 * Requires Play services, location turned on and the GPS provider enabled; it then enables the
	 * setting, starts LocationService and shows the service's last fix if that fix has a non-zero
	 * position. Otherwise it offers to open the system location settings.
	 */
	public void showMyLocation() {

		if (DeviceUtility.checkPlayServices(this)) {
			try {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (LocationUtility.isLocationEnabled(this) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					SettingsConfiguration.setShowMyLocation(true);

					startService(new Intent(this, LocationService.class));

					Location location = LocationService.getLocation();
					if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

						mMyPosition = new Position(location.getLatitude(), location.getLongitude());

						updatePosition();

					}

				} else {
					ShowAlertDialog(getString(R.string.title_location_disabled), getString(R.string.message_location_disabled), getString(R.string.action_settings), getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(gpsOptionsIntent);
							dialogInterface.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});


				}
			} catch (Exception ex) {
				if (DebugConstants.showLogMessages) {
					Log.e(TAG, ex.getMessage());
				}
			}
		}
	}

	/**
	 * Resets the seek bar to its default, clears all three position lists and disables the seek
	 * bar.
	 */
	private void clearShapeValues() {
		removeCirclePositionShapes();
		removeZoneShapes("ALL");
		setDefaultSeekbarValues();

		mCirclePositions.clear();
		mPolygonPositions.clear();
		mRectanglePositions.clear();
		mZoneSeekBar1.setEnabled(false);
	}

	/**
	 * Max is set before progress so the default is not clamped by a smaller earlier cap, e.g. a
	 * 328 ft default under a cap of 100 would end at 100.
	 */
	private void setDefaultSeekbarValues() {
		mZoneSeekBar1.setMax(mMaxSeekbarProgress);
		mZoneSeekBar1.setProgress(mDefaultSeekbarProgress);
		mCircleRadius.setDistance(mDefaultSeekbarProgress);
	}

	/**
	 * Parses the stored WKT and draws it: circles fill the seek bar and are redrawn, while other
	 * shapes are drawn read-only as polygons. An exception from parsing or drawing outside the
	 * inner catches shows the invalid-zone dialog, which closes the screen.
	 */
	private void drawGeoZoneOnMap(String shapeFromWkt) {
		final ArrayList<Position> positionList = new ArrayList<>();

		if (mCurrentGeoZone == null || mCurrentGeoZone.getZone() == null) {
			return;
		}

		try {
			switch (shapeFromWkt) {

				default:
					// Every shape other than a circle is drawn from its polygon points
					mPolygonPositions.clear();
					for (Position position : positionsFromWkt(mCurrentGeoZone.getZone(), "polygon")) {
						positionList.add(position);
						mPolygonPositions.add(position);
					}
					// The save closes the ring again, so the stored closing point is left out.
					Position closing = mPolygonPositions.get(mPolygonPositions.size() - 1);
					if (closing.getLat() == positionList.get(0).getLat() && closing.getLon() == positionList.get(0).getLon()) {
						mPolygonPositions.remove(closing);
					}
					// Centre of the bounding box; the marker added for it is removed again right
					// after drawing, so only the shape shows.
					Position centerPosition = getCenterPositionFromList(positionList);
					try {
						InitializePolygon(mMapboxMap);
						isEditPolygone = true;
						AddEditZoneMarker(new LatLng(centerPosition.getLat(), centerPosition.getLon()));

						DrawMapboxPolygone(mMapboxMap, positionList);
						mMapboxMap.removeMarker(mTempMarker);
						FitShapToBoundingBox();
					} catch (Exception ex) {
						Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case "circle":
					// Reads at most four points, so the repeated south point of a saved ring is
					// dropped, leaving south, east, north and west.
					for (Position position : positionsFromWkt(mCurrentGeoZone.getZone(), "circle")) {
						positionList.add(position);
					}
					centerPosition = getCenterPositionFromList(positionList);
					// The radius is the distance from the box centre to the first point, south; in
					// feet 100 m becomes 328 ft at 3.28084 feet per metre.
					int radius = (int) Math.round(getRadius(centerPosition, positionList.get(0), mUseHaversine));
					if (MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()).equals(getString(R.string.ft))) {
						radius = (int) Math.round(radius * 3.28084);
					}

					// mTempLatLng is set before setProgress because the progress change reaches
					// the seek bar listener, which draws around it.
					mTempRadius = radius;
					mTempLatLng = new LatLng(centerPosition.getLat(), centerPosition.getLon());
					mZoneSeekBar1.setEnabled(true);
					mZoneSeekBar1.setProgress(mTempRadius);
					mZoneSeekBar1.setCameraDistance(radius);
					mZoneSeekBar1ValueTextView.setText(String.valueOf(radius) + " " + MeasurementSystemUtility.getMeasurementSystemDistanceUnitLow(getSafeAndSoundApplication()));
					try {
						// Clears whatever the listener drew, then draws the circle again at the
						// stored radius.
						InitializePolygon(mMapboxMap);
						// A redraw replaces the marker of the previous draw.
						RemovePolygonMarker();
						AddEditZoneMarker(new LatLng(centerPosition.getLat(), centerPosition.getLon()));
						EditCircle(mMapboxMap, new LatLng(centerPosition.getLat(), centerPosition.getLon()));
						FitShapToBoundingBox();
					} catch (Exception ex) {
						Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
					isEdit = true;
					break;
			}

		} catch (Exception e) {
			showInvalidZoneDialog();
			if (DebugConstants.showLogMessages) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Eases the camera over 100 ms to fit the last polygon's points, with padding of 160, 110, 110
	 * and 70 pixels on the left, top, right and bottom.
	 */
	public void FitShapToBoundingBox() {
		if (mTempPolygon != null) {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.includes(mTempPolygon.getPoints())
					.build();
			mMapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 160, 110, 110, 70), 100);
			mMapView.refreshDrawableState();
		}
	}

	/**
	 * Parses the coordinate list from a CIRCULARSTRING, CURVEPOLYGON or POLYGON string, where each
	 * pair is longitude then latitude. E.g. "POLYGON((2 1, 4 3))" gives latitude 1, longitude 2,
	 * then latitude 3, longitude 4.
	 */
	private static ArrayList<Position> positionsFromWkt(String pgWkt, String shape) {
		ArrayList<Position> positions = new ArrayList<>();
		pgWkt = pgWkt.replace("CIRCULARSTRING", "");
		// CURVEPOLYGON is removed before POLYGON; otherwise "CURVE" would be left in the text.
		pgWkt = pgWkt.replace("CURVEPOLYGON", "");
		pgWkt = pgWkt.replace("POLYGON", "");
		pgWkt = pgWkt.replaceAll("\\)", "");
		pgWkt = pgWkt.replaceAll("\\(", "");
		pgWkt = pgWkt.trim();

		// Pairs must be separated by a comma and a space; "1 2,3 4" stays one token whose middle
		// part "2,3" fails to parse, so that token is skipped.
		String[] pgPositions = pgWkt.split(", ");
		// Keeps at most 10 points, or 4 for circles, and drops any further pairs.
		int totalPositions = 10;
		if (shape.equals("circle")) {
			totalPositions = 4;
		}

		for (String pgPosition : pgPositions) {
			String[] pgCoordinates = pgPosition.split(" ");
			try {
				double posLong = Double.parseDouble(pgCoordinates[0]);
				double posLat = Double.parseDouble(pgCoordinates[1]);

				Position position = new Position(posLat, posLong);
				if (positions.size() < totalPositions) {
					positions.add(position);
				}
			} catch (Exception ex) {
				if (DebugConstants.showLogMessages) {
					ex.printStackTrace();
				}
			}
		}

		return positions;
	}

	/**
	 * Writes longitude then latitude for each point; circles become CIRCULARSTRING(...) and other
	 * shapes POLYGON((...)). E.g. points (lat 1, lon 2) and (lat 3, lon 4) give "POLYGON((2.0 1.0,
	 * 4.0 3.0))".
	 */
	private static String positionsToWkt(String shape, ArrayList<Position> positions) {
		String wktCoordinates = "(";
		String wktCircularString = "";

		for (Position position : positions) {
			wktCoordinates += position.getLon() + " " + position.getLat() + ", ";
		}
		// Drops the trailing comma and space left by the loop.
		wktCoordinates = wktCoordinates.replaceAll(", $", "").trim() + ")";

		if (shape.equals("circle")) {
			wktCircularString = "CIRCULARSTRING" + wktCoordinates;
		} else {

			wktCircularString = "POLYGON(" + wktCoordinates + ")";

		}

		if (DebugConstants.showLogMessages) {
			Log.d(TAG, "WKT: " + wktCircularString);
		}

		return wktCircularString;
	}

	private void zoomToPositions(ArrayList<Position> positionsAsArrayList) throws APIException {

		Util.getZoomLevelToFitPositions(mScreenWidth, mScreenHeight, positionsAsArrayList);
		Util.getBoundingBoxToFitPositions(positionsAsArrayList);
	}

	/**
	 * EventBus calls this on the main thread; a new fix moves the my-location marker only while
	 * location and the GPS provider are on.
	 */
	public void onEventMainThread(final Events.CurrentLocationUpdated event) {

		try {
			if (DebugConstants.showLogMessages) {
				Log.d(TAG, "CurrentLocationUpdated");
			}

			if (event != null && event.getLocation() != null) {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (LocationUtility.isLocationEnabled(this) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mMyPosition = new Position(event.getLocation().getLatitude(), event.getLocation().getLongitude());
					updatePosition();
				}
			}
		} catch (Exception e) {
			if (DebugConstants.showLogMessages) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * GPS turned on shows the device location again; turned off clears the setting, so
	 * updatePosition removes the marker.
	 */
	public void onEventMainThread(final Events.GpsStatusChanged event) {

		try {
			if (DebugConstants.showLogMessages) {
				Log.d(TAG, "GpsStatusChanged");
			}

			if (event != null && event.getIsEnabled() != null) {
				if (event.getIsEnabled()) {
					SettingsConfiguration.setShowMyLocation(true);
					showMyLocation();
				} else {
					SettingsConfiguration.setShowMyLocation(false);
					updatePosition();
				}
			}
		} catch (Exception e) {
			if (DebugConstants.showLogMessages) {
				Log.e(TAG, e.toString());
			}
		}
	}

	private void removeCirclePositionShapes() {
		for (int index = 1; index <= 10; index++) {

		}
	}

}
