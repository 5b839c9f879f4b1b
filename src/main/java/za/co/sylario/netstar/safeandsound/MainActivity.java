/*
 * Runs the main map screen: it wires up the drawer, toolbar, bottom vehicle bar and action panels,
 * and hands button clicks to helper objects. It receives presenter results through the IMainView
 * callbacks, which update views or open retry dialogs. Configuration arrives as an intent extra in
 * onCreate and is kept in static fields, along with the helpers, presenter, vehicle maps and
 * active vehicle; static getters expose all of these to other classes. onSetControls ends by
 * requesting the vehicle list, and its arrival starts the location request and builds the vehicle
 * buttons. Map view lifecycle calls are forwarded to the map fragment, and push registration
 * restarts itself through EventBus events.
 */
package za.co.sylario.netstar.safeandsound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import za.co.sylario.netstar.safeandsound.adapter.DrawerItemCustomAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.common.VehicleArmingStates;
import za.co.sylario.netstar.safeandsound.fragment.AlertSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.fragment.PopupUtils;
import za.co.sylario.netstar.safeandsound.fragment.TripSearchFragment;
import za.co.sylario.netstar.safeandsound.handler.NotificationHandler;
import za.co.sylario.netstar.safeandsound.listeners.DrawerListener;
import za.co.sylario.netstar.safeandsound.main.AlertSearchHelper;
import za.co.sylario.netstar.safeandsound.main.ArmDisarmHelper;
import za.co.sylario.netstar.safeandsound.main.BehaviourHelper;
import za.co.sylario.netstar.safeandsound.main.FragmentHelper;
import za.co.sylario.netstar.safeandsound.main.NavigationDrawerHelper;
import za.co.sylario.netstar.safeandsound.main.ShareLocationHelper;
import za.co.sylario.netstar.safeandsound.main.ToolbarHelper;
import za.co.sylario.netstar.safeandsound.main.TripSearchHelper;
import za.co.sylario.netstar.safeandsound.main.VehicleAdminHelper;
import za.co.sylario.netstar.safeandsound.main.VehicleHelper;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.DrawerItem;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleTrip;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IMainPresenter;
import za.co.sylario.netstar.safeandsound.services.GcmRegistrationIntentService;
import za.co.sylario.netstar.safeandsound.utility.DeviceUtility;
import za.co.sylario.netstar.safeandsound.utility.KeyboardUtility;
import za.co.sylario.netstar.safeandsound.view.BaseActionActivity;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * Most state sits in static fields, so each new instance of this activity overwrites the helpers,
 * presenter, toolbar and maps set by an earlier one, and the static getters return whatever was
 * set last.
 */
public class MainActivity extends BaseActionActivity implements IMainView{

    public Timer mTimer;
    private DrawerLayout mDrawerLayout;
    private ListView mLeftDrawerListView;
    /**
     * Drawer entries built by NavigationDrawerHelper in onSetControls and handed to the drawer
     * list adapter there.
     */
    private DrawerItem[] mLeftDrawerItems;
    /**
     * Static, like the helpers and presenter below: set while the activity is created and read
     * through static getters. onPostCreate and onConfigurationChanged dereference this toggle, so
     * it must be set before they run.
     */
    private static ActionBarDrawerToggle mActionBarDrawerToggle;
    private static ToolbarHelper mToolbarHelper;
    private LinearLayout mMapContainer;
    private HorizontalScrollView mVehiclesHorizontalScrollView;
    private HorizontalScrollView mVehicleContainer;
    private LinearLayout mAlertSearchLayout;
    private View mInfoContainer;
    private View mDisabledView;
    private ImageButton mCloseVehicleActionContainerButton;
    private ImageButton mTripSearchButton;
    private ImageButton mInfoContainerTypeButton;
    private ImageButton mArmDisarmButton;
    private Button mSearchResultsButton;
    private ImageButton mAlertSearchButton;
    private ImageButton mBehaviourButton;
    private ImageButton mShareLocationButton;
    private ImageButton mVehicleAdminButton;
    private TextView mArmingTextView;
    private TextView mInfoContainerHeadingTextView;
    private TextView mInfoContainerLeftTextView;
    private TextView mInfoContainerRightTextView;
    private static Toolbar mToolbar;
    private static NavigationDrawerHelper mNavigationDrawerHelper;
    private static TripSearchHelper mTripSearchHelper;
    private static AlertSearchHelper mAlertSearchHelper;
    private static ArmDisarmHelper mArmDisarmHelper;
    private static BehaviourHelper mBehaviourHelper;
    private static ShareLocationHelper mShareLocationHelper;
    private static FragmentHelper mFragmentHelper;
    private static VehicleHelper	mVehicleHelper;
    private static VehicleAdminHelper	mVehicleAdminHelper;
    private static IMainPresenter mMainPresenter;
    private Button mActiveVehicleButton;
    private Button mAllVehiclesButton;
    /**
     * Bottom-bar vehicle buttons keyed by vehicle id. SetActiveButton and ResetInfoContainer look
     * buttons up here by id, and each button's tag holds its Vehicle, which GetActiveVehicle reads
     * back.
     */
    private LongSparseArray<Button> mVehicleButtons;
    /**
     * Trip shown in the info container. It is set from the latest-trip response and read by the
     * trip type toggle and the info container click.
     */
    private VehicleTrip mCurrentVehicleTrip;
    /**
     * Set to true by InfoContainerClick the first time it draws the current trip.
     */
    public boolean mLastTripClcik = false;
    /**
     * Last arming status string. Null means no status has arrived yet, which
     * UnsuccessfulVehicleStatusReceived treats as the service not being enabled. A failure
     * response body can also be stored here.
     */
    private String mCurrentArmingStatus;
    /**
     * Cached active vehicle. getActiveVehicle compares it against the id persisted in
     * SettingsConfiguration and rescans the vehicle map when the two differ.
     */
    private static Vehicle mActiveVehicle;
    /**
     * Vehicles shown in the bottom bar and on the map; compareVehicleLists removes entries that
     * have no location. SuccessfulVehiclesReceived stores the same array object here and in
     * mFullVehicleMap, so those removals show in both.
     */
    private static LongSparseArray<Vehicle> mVehicleMap;
    private static LongSparseArray<Vehicle> mFullVehicleMap;
    /**
     * These flags have static getters but instance setters; both setters write the static field,
     * so the value is shared by every instance.
     */
    private static boolean mDrawingSelectedItemOnMap;
    private static boolean mDrawerOpenedOnce;
    /**
     * Latest location map from the presenter. It is stored even when the map fragment is not in
     * front, and getCurrentVehicleLocations returns it later.
     */
    private Map<Long, VehicleLocation> mCurrentVehicleLocations;
    /**
     * Configuration parts copied from ConfigurationSettings. onCreate fills them from the intent
     * extra, and SuccessfulGetConfigurations refreshes all of them except the menu items, which
     * only onCreate sets.
     */
    private static ConfigurationSettings.DecartaMaps mDecartaMapConfigs;
    private static ConfigurationSettings.MapTemplates mMapTemplatesConfig;
    private static List<ConfigurationSettings.Feature> mVehicleFeatures;
    private static List<ConfigurationSettings.Menu> mMenuItems;
    private static ConfigurationSettings.ExternalApp mExternalApp;
    private LinearLayout mArmingLayout;
    private LinearLayout mTripSearchLayout;
    private LinearLayout mBehaviourLayout;
    private LinearLayout mShareLocationLayout;
    private LinearLayout mVehicleAdminLayout;
    /**
     * Upper limit for vehicle name length from the configuration, exposed through
     * getMaxVehicleNameLength and settable through setMaxVehicleNameLength.
     */
    private static int maxVehicleNameLength;
    /**
     * Preferences file and flag used only to show the first-run popup once; both are reloaded on
     * every location response.
     */
    private SharedPreferences sharedPreferences ;
    private boolean popupShown;
    /**
     * Created with the activity, registered in onResume and unregistered in onPause, so GPS
     * changes are reported only while the activity is in the foreground.
     */
    private GpsStatusReceiver mGpsStatusReceiver = new GpsStatusReceiver();
    private static final String TAG = "MainActivity";
    //GCM
    private static int mGcmRegAttempts;
    private static int mGcmRegMaxAttempts = 10;
    /**
     * Backoff delay in milliseconds. It starts at 0, so the first retry sleeps 0 ms, and each
     * failure then adds a random 0 to 999 ms. Example: with draws of 400 and 700, the first three
     * failures sleep 0, 400 and 1100 ms.
     */
    private static long BACKOFF_MILLI_SECONDS;
    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity needs the ConfigurationSettings extra; without it the next line throws.
        // Menu items and the external app are stored before super.onCreate, while the rest of the
        // configuration is applied after it. checkMenu reads mMenuItems and throws if it is still
        // null; the drawer's traffic label reads the external app.
        ConfigurationSettings configurationSettings = (ConfigurationSettings)getIntent().getSerializableExtra("ConfigurationSettings");
        mMenuItems = configurationSettings.getMenuItems();
        mExternalApp = configurationSettings.getExternalApp();
        super.onCreate(savedInstanceState);
        PopulateConfigurationSettings(configurationSettings);
        // Registers the two onEventMainThread handlers for push registration events; onDestroy
        // removes the registration again.
        EventBus.getDefault().register(this);
        // Must follow PopulateConfigurationSettings, because SetupHttpAuthHeader reads the map
        // templates that call stored.
        SetupHttpAuthHeader();
    }

    /**
     * For any satellite option other than Satellite, builds an OkHttp client builder with an
     * interceptor and installs the client for the map's requests. The interceptor copies each
     * request with the configured Authorization header, keeping the original method and body.
     */
    private void SetupHttpAuthHeader(){
        final ConfigurationSettings.MapTemplates mapTemplatesConfigs = getMapTemplatesConfigs();
        // With the Satellite option no client is installed, and map requests go out without this
        // header. The comparison uses the enum name, so the configured string must match it
        // exactly, case included.
        if(mapTemplatesConfigs.getSatelliteOption().equals(ConfigurationSettings.SatelliteOption.Satellite.name())){
            return;
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The interceptor captures the final local, so a later configuration refresh that replaces
        // the static map templates does not change the header already being sent.
        httpClient.addInterceptor((chain) -> {
            Request original = chain.request();
            Request request = original.newBuilder()
                    .header("Authorization", mapTemplatesConfigs.getSatelliteHeaderKey())
                    .method(original.method(), original.body())
                    .build();
            return chain.proceed(request);
        });
        // A static call, so the client applies to map SDK requests made after this point, not only
        // to this activity's.
        HttpRequestUtil.setOkHttpClient(httpClient.build());
    }

    /**
     * Copies configuration into static fields; setDecartaMapConfigs also pushes the new values to
     * an existing map fragment. Menu items are not touched here, so a refresh through
     * SuccessfulGetConfigurations keeps the menu visibility loaded in onCreate.
     */
    private void PopulateConfigurationSettings(ConfigurationSettings configurationSettings){
        setMapTemplatesConfigs(configurationSettings.getMapTemplates());
        setDecartaMapConfigs(configurationSettings.getDecartaMaps());
        mVehicleFeatures = configurationSettings.getFeatures();
        mExternalApp = configurationSettings.getExternalApp();
        maxVehicleNameLength = configurationSettings.getMaxVehicleNameLength();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state. The toggle
        // is created in onSetControls, so that method must already have run.
        getActionBarDrawerToggle().syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering the reciever for GPS status change
        IntentFilter gpsStatusFilter = new IntentFilter(GpsStatusReceiver.PROVIDERS_CHANGED);
        // Paired with the unregister call in onPause; registering twice without unregistering
        // would leave this receiver attached more than once.
        registerReceiver(mGpsStatusReceiver, gpsStatusFilter);
        
        // Forwards the resume to the map view only when the map fragment exists and has created
        // its view. Each lifecycle forwarder in this class uses the same guard.
        MapBoxMapFragment MapBoxMapFragment = (MapBoxMapFragment) getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if(MapBoxMapFragment != null && MapBoxMapFragment.mMapView != null) {
            MapBoxMapFragment.mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering the broadcast reciever on exit of activity
        unregisterReceiver(mGpsStatusReceiver);

        MapBoxMapFragment MapBoxMapFragment = (MapBoxMapFragment) getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if(MapBoxMapFragment != null && MapBoxMapFragment.mMapView != null) {
            MapBoxMapFragment.mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering registration events to a destroyed activity; pairs with
        // the register call in onCreate.
        EventBus.getDefault().unregister(this);
        MapBoxMapFragment MapBoxMapFragment = (MapBoxMapFragment) getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if (MapBoxMapFragment != null && MapBoxMapFragment.mMapView != null) {
            MapBoxMapFragment.mMapView.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's icon and behaviour in step with the new configuration.
        getActionBarDrawerToggle().onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defers entirely to the base class; clicks on the toolbar navigation icon are handled by
        // the listener set in onSetControls.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back has three outcomes. With a non-empty back stack, the top fragment decides. Without
        // one, remember-me users are sent to the background instead of finishing the activity, and
        // everyone else gets the default back action.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0){
            KeyboardUtility.hideKeyboard(this);
            // The last index is the top of the stack. With the map fragment on top, the app goes
            // to the background instead of popping it; with any other fragment, the drawer
            // helper's back handling runs. A null fragment falls through to the remember-me check.
            Fragment fragment = getFragmentHelper().getBackStackFragmentByPosition(fragmentManager.getBackStackEntryCount() - 1);
            if(fragment != null){
                if(DebugConstants.showLogMessages) Log.d(TAG, "Top Back Stack Fragment: " + fragment.getTag());
                if(fragment.getTag().equals(MapBoxMapFragment.class.getName())){
                    final boolean nonRoot = true;
                    // Passing true moves the task back even when this activity is not the root of
                    // its task; the activity keeps running in the background.
                    moveTaskToBack(nonRoot);
                } else {
                    getNavigationDrawerHelper().navigationDrawerOnBackPressed();
                }
                return;
            }
        }

        if(SettingsConfiguration.getIsRememberMe() == true){
            final boolean nonRoot = true;
            moveTaskToBack(nonRoot);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSetPresenters() {
        // Every helper receives this activity and is stored statically, so a new instance of the
        // activity replaces the helpers of the previous one.
        mMainPresenter = new MainPresenter(this);
        mFragmentHelper = new FragmentHelper(this);
        mNavigationDrawerHelper = new NavigationDrawerHelper(this);
        mAlertSearchHelper = new AlertSearchHelper(this);
        mArmDisarmHelper = new ArmDisarmHelper(this);
        mBehaviourHelper = new BehaviourHelper(this);
        mShareLocationHelper = new ShareLocationHelper(this);
        mTripSearchHelper = new TripSearchHelper(this);
        mVehicleHelper = new VehicleHelper(this);
        mVehicleAdminHelper = new VehicleAdminHelper(this);
    }

    @Override
    protected void onSetControls() {
        // All views are found first, because everything after depends on them. Order matters in
        // what follows: the toolbar helper needs the toolbar, the adapter needs the drawer items,
        // and the footer is placed only after the adapter is attached.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawerListView = (ListView) findViewById(R.id.leftDrawerListView);
        mDisabledView = (View)findViewById(R.id.disabledView);
        mVehicleContainer = (HorizontalScrollView)findViewById(R.id.VehicleActionContainer);
        mInfoContainer = findViewById(R.id.InfoContainer);
        mCloseVehicleActionContainerButton = (ImageButton)findViewById(R.id.CloseButton);
        mSearchResultsButton = (Button)findViewById(R.id.SearchResultsButton);
        mAlertSearchButton = (ImageButton)findViewById(R.id.AlertSearchButton);
        mBehaviourButton = (ImageButton)findViewById(R.id.BehaviourButton);
        mTripSearchButton = (ImageButton)findViewById(R.id.TripSearchButton);
        mInfoContainerTypeButton = (ImageButton)findViewById(R.id.InfoContainerTypeButton);
        mArmingTextView = (TextView)findViewById(R.id.ArmingTextView);
        mInfoContainerHeadingTextView = (TextView)findViewById(R.id.InfoContainerHeadingTextView);
        mInfoContainerLeftTextView = (TextView)findViewById(R.id.InfoContainerLeftTextView);
        mInfoContainerRightTextView = (TextView)findViewById(R.id.InfoContainerRightTextView);
        mArmDisarmButton = (ImageButton)findViewById(R.id.ArmDisarmButton);
        mShareLocationButton = (ImageButton)findViewById(R.id.ShareLocationButton);
        mVehicleAdminButton = (ImageButton)findViewById(R.id.VehicleAdminButton);
        mMapContainer = (LinearLayout)findViewById(R.id.MapContainerLayout);
        mVehiclesHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.VehiclesHorizontalScrollView);
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mArmingLayout = (LinearLayout)findViewById(R.id.ArmingLayout);
        mTripSearchLayout = (LinearLayout)findViewById(R.id.TripSearchLayout);
        mAlertSearchLayout = (LinearLayout)findViewById(R.id.AlertSearchLayout);
        mBehaviourLayout = (LinearLayout)findViewById(R.id.BehaviourLayout);
        mShareLocationLayout = (LinearLayout)findViewById(R.id.ShareLocationLayout);
        mVehicleAdminLayout = (LinearLayout)findViewById(R.id.VehicleAdminLayout);

        // The toolbar becomes the action bar before its title is set and before ToolbarHelper
        // attaches to it.
        setSupportActionBar(getToolbar());
        getToolbar().setTitle(R.string.app_name);
        setToolbarHelper(getToolbar());

        getNavigationDrawerHelper().initializeLeftDrawerHeader();
        // Drawer items must be stored before the adapter below reads them through
        // getLeftDrawerItems.
        setLeftDrawerItems(getNavigationDrawerHelper().initializeLeftDrawerDataSource());

        getNavigationDrawerHelper().setTrafficMenuItemText();

        // An empty map is stored now so getVehicleMap is non-null until the vehicle response
        // replaces it.
        setVehicleMap(new LongSparseArray<Vehicle>());

        getDrawerLayout().setDrawerListener(new DrawerListener());
        // Set the adapter for the list view
        DrawerItemCustomAdapter drawerItemCustomAdapter = new DrawerItemCustomAdapter(this,
                R.layout.nav_drawer_item, getLeftDrawerItems());
        getLeftDrawerListView().setAdapter(drawerItemCustomAdapter);
        // The footer offset is computed by the helper after the list has its adapter.
        getNavigationDrawerHelper().initializeLeftDrawerFooter(getNavigationDrawerHelper().calculateNavigationDrawerFooterOffset());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        setActionBarDrawerToggle(new ActionBarDrawerToggle(
                this,                  /* host Activity */
                getDrawerLayout(),         /* DrawerLayout object */
                getToolbar(),  /* Toolbar */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ));
        // The toggle routes navigation icon clicks to this listener when its drawer indicator is
        // disabled. The listener unlocks the drawer, and in that case treats the click as back.
        getActionBarDrawerToggle().setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockNavigationDrawer(false);
                if (!getActionBarDrawerToggle().isDrawerIndicatorEnabled()) {
                    onBackPressed();
                }
            }
        });

        // Select default item from drawer
        getNavigationDrawerHelper().setSelectedLeftDrawerItem(getNavigationDrawerHelper().DEFAULT_LEFT_DRAWER_ITEM_SELECTED_POSITION);

        // Registers NotificationHandler to receive incoming push notifications for the given
        // sender id. ReloadMapVehicles repeats this same sequence.
        NotificationsManager.handleNotifications(this, "<GCM_SENDER_ID>", NotificationHandler.class);

        //Register the Gcm
        registerWithNotificationsHub();

        // Get the list of vehicles assigned to the user
        getVehicleHelper().getVehicles();
    }

    /**
     * Repeats the tail of onSetControls: it selects the default drawer item, registers push
     * handling again and requests the vehicle list again. On success, the list rebuilds the bottom
     * bar through SuccessfulVehiclesReceived.
     */
    public void ReloadMapVehicles() {
        // Select default item from drawer
        getNavigationDrawerHelper().setSelectedLeftDrawerItem(getNavigationDrawerHelper().DEFAULT_LEFT_DRAWER_ITEM_SELECTED_POSITION);
        NotificationsManager.handleNotifications(this, "<GCM_SENDER_ID>", NotificationHandler.class);
        //Register the Gcm
        registerWithNotificationsHub();
        // Get the list of vehicles assigned to the user
        getVehicleHelper().getVehicles();
    }

    @Override
    protected void onSetHandlers() {
        // Each click goes to this activity or to the matching static helper. The share button
        // passes the active vehicle as getActiveVehicle resolves it at click time.
        getCloseVehicleActionContainerButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideVehicleActionContainer();
            }
        });
        getInfoContainerTypeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoContainerTypeButtonClick();
            }
        });
        getSearchResultsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultsButtonClick();
            }
        });
        getAlertSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertSearchHelper().AlertSearchButtonClick();
            }
        });
        getArmDisarmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getArmDisarmHelper().ArmDisarmButtonClick();
            }
        });
        getBehaviourButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBehaviourHelper().BehaviourButtonClick();
            }
        });
        getShareLocationButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareLocationHelper().ShareLocationButtonClick(getActiveVehicle());
            }
        });
        getTripSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTripSearchHelper().TripSearchButtonClick();
            }
        });
        getVehicleAdminButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVehicleAdminHelper().VehicleAdminButtonClick();
            }
        });
        getLeftDrawerListView().setOnItemClickListener(new DrawerItemClickListener());
        getInfoContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoContainerClick();
            }
        });
    }

    @Override
    public void AllVehicleButtonClick() {
        // Ignored until the All button has been created and stored through setAllVehiclesButton.
        // The two false arguments go straight to VehicleHelper.AllVehicleButton.
        if(getAllVehiclesButton() != null){
            getVehicleHelper().AllVehicleButton(false, false);
        }
    }

    @Override
    public void ActiveButtonClick() {
        if(getActiveVehicleButton() != null){
            // performClick runs the button's own click listener, so selecting the active vehicle
            // this way follows the same path as a tap.
            getActiveVehicleButton().performClick();
        }
    }

    @Override
    public void ClearActiveButton() {
        // The All button's background is reset only when an active button existed; the stored
        // active button is cleared in either case.
        if(getActiveVehicleButton() != null){
            getActiveVehicleButton().setBackgroundColor(Color.TRANSPARENT);
            ClearAllVehiclesButton();
        }
        setActiveVehicleButton(null);
    }

    @Override
    public void ClearAllVehiclesButton() {
        // Assumes the All button has been set; unlike AllVehicleButtonClick, there is no null
        // check here.
        getAllVehiclesButton().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public ConfigurationSettings.DecartaMaps GetMapConfigurations() {
        return getDecartaMapConfigs();
    }

    @Override
    public void ResetVehicleButtons() {
        // Rebuilding is left to VehicleHelper.refreshVehicleList.
        getVehicleHelper().refreshVehicleList();
    }

    @Override
    public int GetVehicleActionContainerHeight() {
        // Adds the heights of whichever of the three bottom panels are visible; GONE and INVISIBLE
        // panels add nothing. Example: a 120 px vehicle container and a 60 px vehicle bar, with
        // the info container gone, give 180. Heights come from layout, so a panel that has not
        // been laid out counts as 0.
        int height = 0;
        if(getVehicleContainer().getVisibility() == View.VISIBLE)
        {
            height += getVehicleContainer().getHeight();
        }
        if(getInfoContainer().getVisibility() == View.VISIBLE)
        {
            height += getInfoContainer().getHeight();
        }

        if(getVehiclesHorizontalScrollView().getVisibility() == View.VISIBLE)
        {
            height += getVehiclesHorizontalScrollView().getHeight();
        }
        return height;
    }

    @Override
    public void IsAllButtonEnabled(boolean enabled) {
        if(getAllVehiclesButton() != null){
            getAllVehiclesButton().setEnabled(enabled);
        }
    }

    @Override
    public void IsVehicleActionContainerEnabled(boolean enabled) {
        // When disabling, the overlay is sized to exactly the visible bottom panels and pinned to
        // the bottom of its FrameLayout parent, so it covers them. Enabling just hides it; its
        // size is recomputed on the next disable, so panels shown in between are not covered.
        if(getDisabledView() != null){
            if(enabled == false){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, GetVehicleActionContainerHeight());
                params.gravity = Gravity.BOTTOM;
                getDisabledView().setLayoutParams(params);
                getDisabledView().setVisibility(View.VISIBLE);
            } else {
                getDisabledView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void SetActiveButton(Vehicle vehicle) {
        // A null vehicle, or a vehicle with no bottom-bar button, falls back to the All vehicles
        // selection after a short message.
        if(vehicle != null){
            // Clear previous active vehicle
            ClearActiveButton();

            // Select the vehicle within the scrolling view of the bottom
            setActiveVehicleButton(getVehicleButtons().get(vehicle.getId()));
            if(getActiveVehicleButton() != null) {
                // Set background Color
                getActiveVehicleButton().setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
                // Scroll horizontally the the posision of the active vehicle button
                int position = getActiveVehicleButton().getLeft();
                getVehiclesHorizontalScrollView().scrollTo(position, 0);
            } else {
                Toast.makeText(this, "getActiveVehicleButton is null", Toast.LENGTH_SHORT).show();
                AllVehicleButtonClick();
            }
        } else {
            AllVehicleButtonClick();
            Toast.makeText(this, "vehicle is null", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> vehicleLongSparseArray) {
        // Both setters receive the same array object, so later removals from the vehicle map also
        // remove the vehicle from the full map. The location request starts before the buttons are
        // built from that array.
        setVehicleMap(vehicleLongSparseArray);
        setFullVehicleMap(vehicleLongSparseArray);
        getVehicleHelper().startVehicleLocationRequest(true);
        getVehicleHelper().createVehicleList(vehicleLongSparseArray);
    }

    @Override
    public void UnsuccessfulVehiclesReceived(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        // Show vehicles has failed!
        String title = getString(R.string.title_network_error);
        // A 408 status gets the timeout title; any other failure status gets the generic network
        // error title. Retry asks the presenter for the vehicle list again.
        if(statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
            title = getString(R.string.title_timeout_error);
        String message = getString(R.string.message_failed_retrieving_vehicles);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getMainPresenter().GetVehicles();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void SuccessfulVehicleLocationsReceived(Map<Long, VehicleLocation> vehicleLocationMap) {
        // Stored before the fragment check, so the locations stay available even when another
        // fragment fills the container.
        mCurrentVehicleLocations = vehicleLocationMap;
        if(DebugConstants.showLogMessages) Log.d(TAG, "SuccessfulVehicleLocationsReceived");
        // Get the Active Fragment for the Maps Container
        Fragment activeFragment = getFragmentHelper().getContainerFragment();
        if(activeFragment != null){
            if(activeFragment instanceof  MapBoxMapFragment){
                // Set fresh vehicle list to mapView
                getVehicleHelper().setVehiclesOnMap(mCurrentVehicleLocations);
            }
        }

        // Runs on every location response, after drawing. Vehicles absent from this response are
        // dropped from the vehicle map and stay dropped until the vehicle list is fetched again.
        compareVehicleLists(vehicleLocationMap,getVehicleMap());

        // Show the pop-up once
        this.sharedPreferences = getSharedPreferences("popup_prefs", MODE_PRIVATE);
        this.popupShown = this.sharedPreferences.getBoolean("popup_shown", false);
        if (!popupShown) {
            PopupUtils.showPopup(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("popup_shown", true);
            editor.apply();
        }
    }
    /**
     * Deletes each vehicle whose id has no entry in the latest locations and rebuilds the vehicle
     * list after each deletion. Example: vehicles 1, 2 and 3 with locations for 1 and 3 remove
     * vehicle 2 and rebuild the list once. A null map on either side skips the check.
     */
    private void compareVehicleLists(Map<Long, VehicleLocation> latestLocationMap, LongSparseArray<Vehicle> oldVehicles) {

        if (latestLocationMap == null || oldVehicles == null)
            return;

        // Iterate backwards so deletions do not skip entries
        for (int i = oldVehicles.size() - 1; i >= 0; i--) {
            Vehicle oldVehicle = oldVehicles.valueAt(i);
            if (!latestLocationMap.containsKey(oldVehicle.getId())) {
                oldVehicles.delete(oldVehicle.getId());
                getVehicleHelper().createVehicleList(oldVehicles);
            }
        }
    }
    @Override
    public void SuccessfulVehicleTripLocationReceived(ArrayList<VehicleLocation> vehicleLocations) {
        // The info container is shown only if a map fragment exists to draw the trip on; with
        // none, the locations are dropped.
        MapBoxMapFragment MapBoxMapFragment = getFragmentHelper().getMapBoxMapFragment();
        if(MapBoxMapFragment != null){
            getInfoContainer().setVisibility(View.VISIBLE);
            MapBoxMapFragment.DrawVehicleTrip(vehicleLocations);
        }
    }

    @Override
    public void UnsuccessfulVehicleTripLocationReceived(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        // Retry replays the info container click, which either draws the trip or resets the map,
        // depending on the heading text and on whether a trip is already drawn.
        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_retrieving_trip_location_results);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InfoContainerClick();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void SuccessfulVehicleTripByDateRangeReceived(ArrayList<VehicleTrip> vehicleTrips) {
        // Results are dropped if the trip search fragment is not available. The latest-ten
        // response below shares this display path.
        TripSearchFragment tripSearchFragment = getFragmentHelper().getTripSearchFragment();
        if(tripSearchFragment != null){
            tripSearchFragment.DisplayTripSearchResults(vehicleTrips);
        }
    }

    @Override
    public void UnsuccessfulVehicleTripByDateRangeReceived(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_retrieving_trip_search_results);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getTripSearchHelper().TripSearchButtonClick();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void SuccessfulTenVehicleLatestTripsReceived(ArrayList<VehicleTrip> vehicleTrips) {
        TripSearchFragment tripSearchFragment = getFragmentHelper().getTripSearchFragment();
        if(tripSearchFragment != null){
            tripSearchFragment.DisplayTripSearchResults(vehicleTrips);
        }
    }

    @Override
    public void SuccessfulVehicleStatusReceived(String vehicleStatus) {
        // Ignored unless the arm-disarm service is enabled. Each known state sets both the label
        // and the icon, with one waiting icon for both directions. An unknown string leaves the
        // display unchanged but is still stored as the current status.
        if(getVehicleHelper().isArmDisarmServiceEnabled() == true){
            // Update the status of the arming status
            if(vehicleStatus.equals(VehicleArmingStates.ArmingState.Armed.toString())){
                getArmingTextView().setText(R.string.armed);
                getArmDisarmButton().setImageResource(R.drawable.map_armed);
            } else if(vehicleStatus.equals(VehicleArmingStates.ArmingState.Disarmed.toString())){
                getArmingTextView().setText(R.string.disarmed);
                getArmDisarmButton().setImageResource(R.drawable.map_disarmed);
            } else if (vehicleStatus.equals(VehicleArmingStates.ArmingState.WaitingToDisarm.toString())){
                getArmingTextView().setText(R.string.waiting_to_disarm);
                getArmDisarmButton().setImageResource(R.drawable.map_waiting);
            } else if(vehicleStatus.equals(VehicleArmingStates.ArmingState.WaitingToArm.toString())){
                getArmingTextView().setText(R.string.waiting_to_arm);
                getArmDisarmButton().setImageResource(R.drawable.map_waiting);
            }
            setCurrentArmingStatus(vehicleStatus);
        }
    }

    @Override
    public void SuccessfulVehicleLatestTripReceived(VehicleTrip vehicleTrip) {
        setCurrentVehicleTrip(vehicleTrip);
        // The last trip is shown only when the response belongs to the active vehicle and the map
        // fragment is in front. A null trip, a trip with no start, another vehicle's trip or no
        // active vehicle all fall through and hide the info container and its close button.
        if(getCurrentVehicleTrip() != null && getCurrentVehicleTrip().getTripStart() != null && (getActiveVehicle() != null && getActiveVehicle().getId().equals(getCurrentVehicleTrip().getTripStart().getVehicleId()))){
            // Set the Last Trip Information
            getTripSearchHelper().setLastTripInfo(vehicleTrip);

            // Show the Info Container
            Fragment fragment = getFragmentHelper().getContainerFragment();
            if (fragment != null && fragment instanceof MapBoxMapFragment) {
                getInfoContainer().setVisibility(View.VISIBLE);
                getCloseVehicleActionContainerButton().setVisibility(View.VISIBLE);
                return;
            }
        }
        getInfoContainer().setVisibility(View.GONE);
        getCloseVehicleActionContainerButton().setVisibility(View.GONE);
    }

    @Override
    public void UnsuccessfulVehicleLatestTripReceived(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_retrieving_latest_trip);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retry reopens the action container for the active vehicle, which applies its
                // feature matrix again.
                ShowVehicleActionContainer(getActiveVehicle());
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void UnsuccessfulVehicleStatusReceived(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, "Response: " + response + " | Status Code: " + statusCode);
        // If status code is 400 or current status of the vehicle is null then the ArmDisarm Service is not
        // enabled

        if(getCurrentArmingStatus() == null || statusCode == HttpURLConnection.HTTP_BAD_REQUEST){
            getArmingTextView().setText(R.string.not_enabled);
            getArmDisarmButton().setImageResource(R.drawable.map_armed_disabled);
            setCurrentArmingStatus(response);
        }else{
            // Show failed to update vehicle
            String title = getString(R.string.title_network_error);
            String message = getString(R.string.message_failed_arming_disarming_vehicle);
            String positiveButtonText = getString(R.string.retry);
            String NegativeButtonText = getString(R.string.cancel);
            DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Retry repeats the arm-disarm button action.
                    getArmDisarmHelper().ArmDisarmButtonClick();
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            };
            ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
        }
    }

    @Override
    public void SuccessfulUpdateVehicleTripInfo() {
        if(DebugConstants.showLogMessages) Log.d(TAG, "SuccessfulUpdateVehicleTripInfo");
    }

    @Override
    public void SuccessfulAlertReportFilteredByDateSend(String responseMessage) {
        // when it succeeded to send the alert report it will notify the user.
        String title = getString(R.string.title_alert_report_send);
        String message = responseMessage;

        String positiveButtonText = getString(R.string.ok);
        // The server's response message is the dialog body, and no negative text or listener is
        // passed, unlike the retry dialogs. The failure handler and the trip report handlers below
        // follow the same pattern with their own titles.
        String NegativeButtonText = null;
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = null;
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void UnSuccessfulAlertReportFilteredByDateSend(String responseMessage) {
        //when it failed this method will be triggered to notify the end user.
        String title = getString(R.string.title_alert_report_send_error);
        String message = responseMessage;

        String positiveButtonText = getString(R.string.ok);
        String NegativeButtonText = null;
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = null;
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }


    @Override
    public void SuccessfulTripReportFilteredByDateSend(String responseMessage) {
        // when it succeeded to send the trip report it will notify the user.
        String title = getString(R.string.title_trip_report_send);
        String message = responseMessage;

        String positiveButtonText = getString(R.string.ok);
        String NegativeButtonText = null;
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = null;
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void UnSuccessfulTripReportFilteredByDateSend(String responseMessage) {
        //when it failed this method will be triggered to notify the end user.
        String title = getString(R.string.title_trip_report_send_error);
        String message = responseMessage;

        String positiveButtonText = getString(R.string.ok);
        String NegativeButtonText = null;
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = null;
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }


    @Override
    public void SendAlertReportFilteredByDate(Long vehicleId, String startDate, String endDate) {
        // Passes straight through to the presenter; the outcome returns through the alert report
        // send callbacks above.
        getMainPresenter().SendAlertReportFilteredByDate(vehicleId,startDate,endDate);
    }

    @Override
    public void SuccessfulDetailedReportSend(String responseMessage) {
        // Same single-button pattern as the other report dialogs, with the detailed trip report
        // titles.
        String title = getString(R.string.title_Detailed_trip_report_send);
        String message = responseMessage;

        String positiveButtonText = getString(R.string.ok);
        String NegativeButtonText = null;
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = null;
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void UnSuccessfulDetailedReportSend(String responseMessage) {
        String title = getString(R.string.title_Detailed__trip_report_send_error);
        String message = responseMessage;

        String positiveButtonText = getString(R.string.ok);
        String NegativeButtonText = null;
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = null;
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void UnsuccessfulUpdateVehicleTripInfo(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        // Show failed to update trip type
        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_updating_trip_type);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retry reopens the trip type confirmation rather than resending the update, so
                // the user confirms again.
                InfoContainerTypeButtonClick();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void SuccessfulTripAlertsReceived(ArrayList<VehicleAlert> vehicleAlerts) {
        // Trip alerts are drawn only when the map fragment exists, and the info container is shown
        // along with them.
        MapBoxMapFragment mapBoxMapFragment = getFragmentHelper().getMapBoxMapFragment();
        if(mapBoxMapFragment != null){
            getInfoContainer().setVisibility(View.VISIBLE);
            mapBoxMapFragment.DrawTripAlertsAlertsOnMap(vehicleAlerts);
        }
    }

    @Override
    public void UnsuccessfulTripAlertsReceived(String response, int statusCode) {
        // Only logged; no dialog is shown for this failure.
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
    }

    @Override
    public void SuccessfulVehicleAlertsReceived(ArrayList<VehicleAlert> vehicleAlerts) {
        // The latest-ten and date-range alert responses fill the same alert search list.
        AlertSearchFragment alertSearchFragment = getFragmentHelper().getAlertSearchFragment();
        if(alertSearchFragment != null){
            alertSearchFragment.DisplayAlertSearchResults(vehicleAlerts);
        }
    }

    @Override
    public void UnsuccessfulVehicleAlertsReceived(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_retrieving_alert_search_results);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retry repeats the alert search button action; the date-range failure below does
                // the same.
                getAlertSearchHelper().AlertSearchButtonClick();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void SuccessfulVehicleAlertsByDateRangeReceived(ArrayList<VehicleAlert> vehicleAlerts) {
        AlertSearchFragment alertSearchFragment = getFragmentHelper().getAlertSearchFragment();
        if(alertSearchFragment != null){
            alertSearchFragment.DisplayAlertSearchResults(vehicleAlerts);
        }
    }

    @Override
    public void UnsuccessfulVehicleAlertsByDateRangeReceived(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_retrieving_alert_search_results);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getAlertSearchHelper().AlertSearchButtonClick();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    @Override
    public void SuccessfulGetConfigurations(ConfigurationSettings configurationSettings) {
        // Refreshes the static configuration and then applies the feature matrix to the active
        // vehicle again.
        PopulateConfigurationSettings(configurationSettings);
        // Update the Allowed Features of the list based on FeatureMatrix of the ConfigurationSettings
        getVehicleHelper().ApplyFeatureMatrix(getActiveVehicle());
    }

    @Override
    public void SendDetailedTripReport(Long vehicleTripId) {
        // Passes straight through to the presenter; the outcome returns through the detailed
        // report callbacks.
        getMainPresenter().SendDetailedTripReport(vehicleTripId);
    }

    @Override
    public void UnsuccessfulGetConfigurations(String response, int statusCode) {
        if(DebugConstants.showLogMessages) Log.e(TAG, response);
        // Show failed trying to get configurations!
        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_retrieving_configuration_settings);
        String positiveButtonText = getString(R.string.retry);
        String NegativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retry asks the presenter for the configuration again.
                getMainPresenter().GetConfigurationSettings();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Cancel dismisses the dialog and then logs the user out through the drawer
                // helper.
                getNavigationDrawerHelper().doLogout();
            }
        };
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    /**
     * Single-button notice with fixed title and message; dismissing does nothing else.
     */
    public void ServiceNotEnabledDialog() {
        String title = getString(R.string.title_service_not_enabled);
        String message = getString(R.string.message_service_not_enabled);

        String positiveButtonText = getString(R.string.ok);
        String NegativeButtonText = null;
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = null;
        ShowAlertDialog(title, message, positiveButtonText, NegativeButtonText, positiveClickListener, negativeClickListener);
    }

    /**
     * Returns from a drawn search result to the search screen that produced it, after hiding the
     * close button, the info container and this button.
     */
    private void SearchResultsButtonClick(){
        // Hide the Close VEHICLE Action Container Button
        getCloseVehicleActionContainerButton().setVisibility(View.GONE);

        // Hide the Info Container
        getInfoContainer().setVisibility(View.GONE);

        // Hide the Search Results Button
        HideSearchResultsButton();

        // Return To Alert Or Trip Search
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Index count minus 2 is the entry just below the top. Example: with three entries, index
        // 1 is checked. If its tag is the alert or trip search class name, that fragment is
        // fetched or created and shown; any other fragment leaves the current screen in place.
        Fragment fragment = getFragmentHelper().getBackStackFragmentByPosition(fragmentManager.getBackStackEntryCount() - 2);
        if(fragment != null){
            Fragment fragmentOriginal = null;
            if(fragment.getTag().equals(AlertSearchFragment.class.getName()))
                fragmentOriginal = getFragmentHelper().fetchCreateFragment(AlertSearchFragment.class);
            else if(fragment.getTag().equals(TripSearchFragment.class.getName()))
                fragmentOriginal = getFragmentHelper().fetchCreateFragment(TripSearchFragment.class);
            if(fragmentOriginal != null) getFragmentHelper().navigateToFragment(fragmentOriginal);
        }
    }

    private void InfoContainerTypeButtonClick(){
        // Because && binds tighter than ||, the dialog opens when a current trip exists and the
        // heading shows a selected trip, or whenever the heading shows the last trip. The null
        // check inside the confirm handler covers the second case.
        if(getCurrentVehicleTrip() != null && getInfoContainerHeadingTextView().getText().toString().contains(getString(R.string.selected_trip)) || getInfoContainerHeadingTextView().getText().toString().contains(getString(R.string.last_trip))){
            ShowAlertDialog(getString(R.string.title_change_trip_type), getString(R.string.message_continue),
                    getString(R.string.continue_), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(getCurrentVehicleTrip() != null){
                                // The update is sent with the flipped flag, and the local trip and
                                // its icon are flipped at once, without waiting for the response.
                                UpdateVehicleTripInfo(getCurrentVehicleTrip().getId(), !getCurrentVehicleTrip().getIsBusiness());
                                getCurrentVehicleTrip().setIsBusiness(!getCurrentVehicleTrip().getIsBusiness());
                                getTripSearchHelper().setTripTypeIcon(getCurrentVehicleTrip());
                            }
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Toggles between drawing the current trip and returning to the vehicle view. If the heading
     * names a last or selected trip and no trip is drawn yet, the trip is drawn; if one is already
     * drawn, or the heading shows anything else, ResetInfoContainer returns to the vehicle.
     */
    private void InfoContainerClick() {
        MapBoxMapFragment mapBoxMapFragment = getFragmentHelper().getMapBoxMapFragment();

        if(mapBoxMapFragment != null){
            // Set on every click, whichever branch follows.
            mapBoxMapFragment.isLatestTrip = true;
            boolean isLastTrip = mapBoxMapFragment.islastTripActive;
            if(getInfoContainerHeadingTextView().getText().toString().contains(getString(R.string.last_trip)) || getInfoContainerHeadingTextView().getText().toString().contains(getString(R.string.selected_trip))){
                if (!isLastTrip) {
                    if(getCurrentVehicleTrip() != null) {
                        if(!mLastTripClcik) {
                            DrawInfoContainerContent();
                            mLastTripClcik = true;
                        } else {
                            DrawInfoContainerContent();
                        }
                    }
                } else {
                    ResetInfoContainer(mapBoxMapFragment);
                }

            }else{
                ResetInfoContainer(mapBoxMapFragment);
            }
        }
    }

    /**
     * Needs both the map fragment and a current trip; InfoContainerClick checks both before
     * calling. Marking the trip active makes the next info container click reset instead of
     * redraw.
     */
    public void DrawInfoContainerContent() {
        getFragmentHelper().getMapBoxMapFragment().ResetLastMarkerView();
        getTripSearchHelper().drawTripLocations(getCurrentVehicleTrip().getId());
        getFragmentHelper().getMapBoxMapFragment().islastTripActive = true;
    }

    /**
     * Keeps the active vehicle across AllVehicleButtonClick, then restores it and its button and
     * replays a click on that button, with isTrip set on the map fragment first. An active vehicle
     * is required, since its id is read directly.
     */
    public void ResetInfoContainer(MapBoxMapFragment mapBoxMapFragment) {
        SetBusyProcessing();
        Vehicle activeVehicle = mActiveVehicle;
        AllVehicleButtonClick();
        setActiveVehicle(activeVehicle);
        setActiveVehicleButton(getVehicleButtons().get(activeVehicle.getId()));
        mapBoxMapFragment.isTrip = true;
        ActiveButtonClick();
    }

    @Override
    public void DrawSelectedAlert(Vehicle vehicle, VehicleAlert vehicleAlert) {
        getAlertSearchHelper().drawSelectedAlert(vehicle, vehicleAlert);
    }

    @Override
    public void GetAlerts(String startDate, String endDate, int pageLimit) {
        // The vehicle comes from the selected button's tag; with no button selected, no request is
        // sent. Alerts start at offset 0 with the given page size.
        Vehicle activeVehicle = GetActiveVehicle();
        if(activeVehicle != null){
            getMainPresenter().GetVehicleAlerts(activeVehicle.getId(), startDate, endDate, 0, pageLimit);
        }
    }

    @Override
    public void GetLatestTenAlerts() {
        Vehicle activeVehicle = GetActiveVehicle();
        if(activeVehicle != null){
            // Fixed window: offset 0, ten results.
            getMainPresenter().GetLatestTenVehicleAlerts(activeVehicle.getId(), 0, 10);
        }
    }

    @Override
    public void DrawSelectedTrip(Vehicle vehicle, VehicleTrip vehicleTrip) {
        getTripSearchHelper().drawSelectedTrip(vehicle, vehicleTrip);
    }

    @Override
    public void GetLatestTenTrips() {
        Vehicle activeVehicle = GetActiveVehicle();
        if(activeVehicle != null){
            // Same guard as the alert requests: nothing is sent without a selected vehicle button.
            getMainPresenter().GetLatestTenVehicleTrips(activeVehicle.getId());
        }
    }

    @Override
    public void GetTrips(String startDate, String endDate) {
        Vehicle activeVehicle = GetActiveVehicle();
        if(activeVehicle != null){
            getMainPresenter().GetVehicleTrips(activeVehicle.getId(), startDate, endDate);
        }
    }

    @Override
    public void UpdateVehicleTripInfo(Long vehicleTripId, Boolean isBusiness) {
        getMainPresenter().UpdateTripInfo(vehicleTripId, isBusiness);
    }

    @Override
    public void SendTripReportFilteredByDate(Long vehicleId, String startDate, String endDate) {
        getMainPresenter().SendTripReportFilteredByDate(vehicleId,startDate,endDate);
    }

    @Override
    public void DrawVehiclesOnMap() {
        // Draws from the filtered vehicle map, which compareVehicleLists may have shortened.
        getVehicleHelper().drawVehiclesOnMap(getVehicleMap());
    }

    @Override
    public Vehicle GetActiveVehicle() {
        // Reads the vehicle from the selected button's tag, unlike the static getActiveVehicle,
        // which resolves the id kept in SettingsConfiguration. The two can differ, for example
        // after ClearActiveButton, which leaves the stored id alone.
        if(getActiveVehicleButton() != null){
            return (Vehicle) getActiveVehicleButton().getTag();
        }
        return null;
    }

    @Override
    public LongSparseArray<Vehicle> GetActiveVehicleMap() {
        return getVehicleMap();
    }

    @Override
    public boolean checkMenu(String menuName) {

        // The first item with a matching name decides. Its value must equal Visible exactly, and a
        // name with no item reads as hidden.
        for(int i=0; i<mMenuItems.size();i++) {
            if(mMenuItems.get(i).getName().equals(menuName)) {
                String visibility = mMenuItems.get(i).getValue();
                return (visibility.equals("Visible"));
            }
        }
        return false;
    }

    @Override
    public void CheckVehicleArmStatus(Vehicle vehicle) {
        // Check connection to internet before retrieving the arm status
        if(!CheckConnectivity.isOnline(this)){
            // Show Snackbar Message
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        } else {
            if(vehicle != null){
                if(getVehicleHelper().isArmDisarmServiceEnabled() == true){
                    getMainPresenter().GetArmStatus(vehicle.getId());
                }
            }
        }
    }

    @Override
    public void LockNavigationDrawer(boolean lock) {
        // Locked closed keeps the drawer shut and stops gestures from opening it; unlocked
        // restores them.
        if(lock == true){
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Called for every providers-changed broadcast, not only those about GPS, so it reads the GPS
     * provider state each time instead of relying on the intent.
     */
    private class GpsStatusReceiver extends BroadcastReceiver {
        /**
         * Same action string as LocationManager.PROVIDERS_CHANGED_ACTION.
         */
        public static final String PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Check for changes in GPS
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsIsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            onGpsStatusChanged(gpsIsOn);
        }
    }

    /**
     * Passes drawer list taps to the navigation helper by list position.
     */
    public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Select drawer item
            getNavigationDrawerHelper().selectLeftDrawerItem(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map view needs start and stop forwarded along with the other lifecycle calls.
        MapBoxMapFragment MapBoxMapFragment = (MapBoxMapFragment) getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if (MapBoxMapFragment != null && MapBoxMapFragment.mMapView != null) {
            MapBoxMapFragment.mMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MapBoxMapFragment MapBoxMapFragment = (MapBoxMapFragment) getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if (MapBoxMapFragment != null && MapBoxMapFragment.mMapView != null) {
            MapBoxMapFragment.mMapView.onStop();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MapBoxMapFragment MapBoxMapFragment = (MapBoxMapFragment) getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if (MapBoxMapFragment != null && MapBoxMapFragment.mMapView != null) {
            MapBoxMapFragment.mMapView.onLowMemory();
        }
    }

    @Override
    public void HideSearchResultsButton() {
        getSearchResultsButton().setVisibility(View.GONE);
    }

    /**
     * Hides the vehicle bar and every action panel at once.
     */
    public void hideVehicleHorizontalScrollView()
    {
        getVehiclesHorizontalScrollView().setVisibility(View.GONE);
        getVehicleContainer().setVisibility(View.GONE);
        getInfoContainer().setVisibility(View.GONE);
        getCloseVehicleActionContainerButton().setVisibility(View.GONE);
    }

    /**
     * Shows the bar again and removes the disabled overlay; the action container returns only if
     * there is an active vehicle.
     */
    public void showVehicleHorizontalScrollView()
    {
        getVehiclesHorizontalScrollView().setVisibility(View.VISIBLE);
        IsVehicleActionContainerEnabled(true);
        ShowVehicleActionContainer(getActiveVehicle());
    }

    @Override
    public void HideVehicleActionContainer() {
        // Hides the panels but leaves the vehicle bar itself as it is.
        getVehicleContainer().setVisibility(View.GONE);
        getInfoContainer().setVisibility(View.GONE);
        getCloseVehicleActionContainerButton().setVisibility(View.GONE);
    }

    @Override
    public void ShowVehicleActionContainer(Vehicle activeVehicle) {
        // With no active vehicle, the container is left as it was.
        if(activeVehicle != null) {
            getVehicleContainer().setVisibility(View.VISIBLE);
            getVehicleHelper().ApplyFeatureMatrix(activeVehicle);
        }
    }

    private void onGpsStatusChanged(boolean gpsIsOn) {
        // Broadcast GpsStatusChanged event
        EventBus.getDefault().postSticky(new Events.GpsStatusChanged(gpsIsOn));
    }

    /**
     * GCM methods
     *
     */
    private void registerWithNotificationsHub() {
        // Register GCM
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try{
                    return gcmRegistration();
                } catch (Exception e){
                    if(DebugConstants.showLogMessages) Log.e(TAG, e.toString());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try{
                    if (result) {
                        // Registered with GCM
                        // Check for Google Play services APK, then fetch the token
                        if (DeviceUtility.checkPlayServices(MainActivity.this))
                            startService(new Intent(MainActivity.this, GcmRegistrationIntentService.class));
                    }
                } catch (Exception e) {
                    if (DebugConstants.showLogMessages)
                        Log.e(TAG, e.toString());
                }
            }
        }.execute();
    }

    /**
     * Returns whether Play services are available. When they are not, it sleeps for the current
     * backoff on each of the first ten failures before returning false. It does not loop, so a new
     * attempt needs another call to registerWithNotificationsHub.
     */
    private boolean gcmRegistration(){
        // Check device for Play Services APK; if unavailable, wait before the next retry.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result = 0;
        try {
            result = googleAPI.isGooglePlayServicesAvailable(this);
        } catch(Exception e){
            if(DebugConstants.showLogMessages) Log.e(TAG, e.toString());
        }

        Boolean playServicesAvailable = (result != ConnectionResult.SUCCESS)
                ? false
                : true;

        if (playServicesAvailable == false) {
            if (++mGcmRegAttempts <= mGcmRegMaxAttempts) {
                try {
                    if(DebugConstants.showLogMessages) Log.d(TAG, "Sleeping for " + BACKOFF_MILLI_SECONDS + " ms before retry");
                    Thread.sleep(BACKOFF_MILLI_SECONDS);
                } catch (InterruptedException e1) {
                    if(DebugConstants.showLogMessages) Log.e(TAG, "Thread interrupted: abort remaining retries!");
                    if(DebugConstants.showLogMessages) e1.printStackTrace();
                    // Restores the interrupt flag so the interruption is still visible after
                    // returning.
                    Thread.currentThread().interrupt();
                    return false;
                }

                Random r = new Random();
                // The random increment lengthens the delay for the next failure; see the worked
                // example at the backoff field.
                BACKOFF_MILLI_SECONDS += r.nextInt(1000);
            }
        }

        return playServicesAvailable;
    }

    /**
     * Because of the method name, EventBus delivers this event type on the main thread. A non-null
     * id is sent to the presenter to register the device for push notifications.
     */
    public void onEventMainThread(Events.SuccessGcmRegId successGcmRegId) {
        // Received the GCM registration ID so communicate with the backend to register with Notification Hub
        try {
            if (successGcmRegId != null && successGcmRegId.getRegId() != null) {
                if (DebugConstants.showLogMessages) Log.d(TAG, "GCM: Successfully Registered");
                getMainPresenter().RegisterDeviceForPushNotifications(successGcmRegId.getRegId());
            }
        } catch (Exception e) {
            if (DebugConstants.showLogMessages) Log.e(TAG, e.toString());
        }
    }

    /**
     * A failed id restarts the whole registration, including the Play services check and its
     * backoff.
     */
    public void onEventMainThread(Events.FailedGcmRegId failedGcmRegId) {
        // Not received the GCM registration ID, so let's try again!
        try {
            registerWithNotificationsHub();
        } catch (Exception e) {
            if (DebugConstants.showLogMessages) Log.e(TAG, e.toString());
        }
    }

    public static ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public static void setActionBarDrawerToggle(ActionBarDrawerToggle actionBarDrawerToggle) {
        mActionBarDrawerToggle = actionBarDrawerToggle;
    }

    public static AlertSearchHelper getAlertSearchHelper() {
        return mAlertSearchHelper;
    }

    public static ArmDisarmHelper getArmDisarmHelper() {
        return mArmDisarmHelper;
    }

    @Override
    public void UpdateArmStatus(String status) {
        // Only the two waiting states are handled; any other status is ignored, and the stored
        // status is left as it was.
        if(status.equals(VehicleArmingStates.ArmingState.WaitingToDisarm.toString())){
            getArmingTextView().setText(R.string.waiting_to_disarm);
            getArmDisarmButton().setImageResource(R.drawable.map_waiting);
            setCurrentArmingStatus(VehicleArmingStates.ArmingState.WaitingToDisarm.toString());
        } else if(status.equals(VehicleArmingStates.ArmingState.WaitingToArm.toString())){
            getArmingTextView().setText(R.string.waiting_to_arm);
            getArmDisarmButton().setImageResource(R.drawable.map_waiting);
            setCurrentArmingStatus(VehicleArmingStates.ArmingState.WaitingToArm.toString());
        }
    }

    public static BehaviourHelper getBehaviourHelper() {
        return mBehaviourHelper;
    }

    public static FragmentHelper getFragmentHelper(){
        return mFragmentHelper;
    }

    public static NavigationDrawerHelper getNavigationDrawerHelper() {
        return mNavigationDrawerHelper;
    }

    public static ShareLocationHelper getShareLocationHelper() {
        return mShareLocationHelper;
    }

    public static ToolbarHelper getToolbarHelper() {
        return mToolbarHelper;
    }

    /**
     * Creates a new ToolbarHelper on each call and stores it statically; the parameter shadows the
     * static toolbar field.
     */
    private void setToolbarHelper(Toolbar mToolbar){
        mToolbarHelper = new ToolbarHelper();
        mToolbarHelper.init(mToolbar, this);
    }
    /**
     * Returns the Maximum Length of Vehicle Name set in configurations
     */
    public static int getMaxVehicleNameLength() {
        return maxVehicleNameLength;
    }

    public static void setMaxVehicleNameLength(int configLength){
        maxVehicleNameLength = configLength;
    }

    public static TripSearchHelper getTripSearchHelper() { return mTripSearchHelper; }

    public static VehicleHelper getVehicleHelper() { return  mVehicleHelper; }
    public static VehicleAdminHelper getVehicleAdminHelper() { return  mVehicleAdminHelper; }

    public static IMainPresenter getMainPresenter() { return mMainPresenter; }

    public Button getActiveVehicleButton() {
        return mActiveVehicleButton;
    }

    public void setActiveVehicleButton(Button activeVehicleButton) {
        mActiveVehicleButton = activeVehicleButton;
    }

    public Button getAllVehiclesButton() {
        return mAllVehiclesButton;
    }

    public void setAllVehiclesButton(Button allVehiclesButton) {
        mAllVehiclesButton = allVehiclesButton;
    }

    public LongSparseArray<Button> getVehicleButtons() {
        return mVehicleButtons;
    }

    public void setVehicleButtons(LongSparseArray<Button> vehicleButtons) {
        mVehicleButtons = vehicleButtons;
    }

    public DrawerItem[] getLeftDrawerItems() {
        return mLeftDrawerItems;
    }

    public void setLeftDrawerItems(DrawerItem[] leftDrawerItems) {
        mLeftDrawerItems = leftDrawerItems;
    }

    public VehicleTrip getCurrentVehicleTrip() {
        return mCurrentVehicleTrip;
    }

    public void setCurrentVehicleTrip(VehicleTrip currentVehicleTrip) {
        mCurrentVehicleTrip = currentVehicleTrip;
    }

    public String getCurrentArmingStatus() {
        return mCurrentArmingStatus;
    }

    public void setCurrentArmingStatus(String currentArmingStatus) {
        mCurrentArmingStatus = currentArmingStatus;
    }

    public static Vehicle getActiveVehicle() {
        // Resolves the active vehicle from the id stored in SettingsConfiguration. A negative id
        // returns null; otherwise the cached vehicle is kept when its id matches, or the vehicle
        // map is scanned for the id. When nothing matches, the old cached vehicle is returned. Any
        // exception, such as a null id or map, is logged and the cached value returned.
        try
        {
            Long activeVehicleId = SettingsConfiguration.getActiveVehicleId();
            if(activeVehicleId < 0)
            {
                return null;
            }
            else if(activeVehicleId >= 0)
            {
                if(mActiveVehicle == null || (mActiveVehicle != null && !mActiveVehicle.getId().equals(activeVehicleId)))
                {
                    for(int i = 0; i < getVehicleMap().size(); i++)
                    {
                        Vehicle vehicle = getVehicleMap().valueAt(i);
                        if(vehicle.getId().equals(activeVehicleId))
                        {
                            mActiveVehicle = vehicle;
                            return mActiveVehicle;
                        }
                    }
                    return mActiveVehicle;
                }
                else
                {
                    return mActiveVehicle;
                }
            }
        }
        catch (Exception e){
            if(DebugConstants.showLogMessages) e.printStackTrace();
        }

        return mActiveVehicle;
    }

    public static void setActiveVehicle(Vehicle mActiveVehicle) {
        // Persists the id, or -1 for null, so getActiveVehicle returns null after clearing.
        // Example: setActiveVehicle(null) stores -1, and the next getActiveVehicle stops at the
        // negative check and returns null.
        if(mActiveVehicle != null)
        {
            SettingsConfiguration.setActiveVehicleId(mActiveVehicle.getId());
        }
        else
        {
            SettingsConfiguration.setActiveVehicleId(-1L);
        }
        MainActivity.mActiveVehicle = mActiveVehicle;
    }

    public static LongSparseArray<Vehicle> getVehicleMap() {
        return mVehicleMap;
    }

    public static LongSparseArray<Vehicle> getFullVehicleMap() {
        return mFullVehicleMap;
    }

    public static void setFullVehicleMap(LongSparseArray<Vehicle> mFullVehicleMap) {
        MainActivity.mFullVehicleMap = mFullVehicleMap;
    }

    public static void setVehicleMap(LongSparseArray<Vehicle> vehicleMap) {
        mVehicleMap = vehicleMap;
    }

    public static boolean isDrawingSelectedItemOnMap() {
        return mDrawingSelectedItemOnMap;
    }

    public void setDrawingSelectedItemOnMap(boolean mDrawingSelectedItemOnMap) {
        MainActivity.mDrawingSelectedItemOnMap = mDrawingSelectedItemOnMap;
    }

    public static boolean isDrawerOpenedOnce() {
        return mDrawerOpenedOnce;
    }

    public void setDrawerOpenedOnce(boolean mDrawerOpenedOnce) {
        MainActivity.mDrawerOpenedOnce = mDrawerOpenedOnce;
    }

    public static ConfigurationSettings.DecartaMaps getDecartaMapConfigs() {
        return mDecartaMapConfigs;
    }

    public static ConfigurationSettings.MapTemplates getMapTemplatesConfigs() {
        return mMapTemplatesConfig;
    }

    public void setDecartaMapConfigs(ConfigurationSettings.DecartaMaps decartaMapConfigs) {
        mDecartaMapConfigs = decartaMapConfigs;
        // A non-null config is also pushed to the map fragment when one exists; a null config is
        // stored without notifying it.
        if(mDecartaMapConfigs != null){
            MapBoxMapFragment MapBoxMapFragment = (MapBoxMapFragment) getFragmentHelper().getFragment(MapBoxMapFragment.class);
            if (MapBoxMapFragment != null) {
                MapBoxMapFragment.setDeCartaMapConfigurations();
            }
        }
    }

    public void setMapTemplatesConfigs(ConfigurationSettings.MapTemplates mapTemplates){
        mMapTemplatesConfig = mapTemplates;
    }

    public static List<ConfigurationSettings.Feature> getVehicleFeatures() {
        return mVehicleFeatures;
    }

    public static List<ConfigurationSettings.Menu> getMenuItems(){
        return mMenuItems;
    }

    public static ConfigurationSettings.ExternalApp getExternalApp() {
        return mExternalApp;
    }

    public static Toolbar getToolbar() {
        return mToolbar;
    }

    public LinearLayout getMapContainer() {
        return mMapContainer;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public ListView getLeftDrawerListView() {
        return mLeftDrawerListView;
    }

    public HorizontalScrollView getVehiclesHorizontalScrollView() {
        return mVehiclesHorizontalScrollView;
    }

    public HorizontalScrollView getVehicleContainer() {
        return mVehicleContainer;
    }
    
    public View getDisabledView() {
        return mDisabledView;
    }

    public View getInfoContainer() {
        return mInfoContainer;
    }

    public ImageButton getCloseVehicleActionContainerButton() {
        return mCloseVehicleActionContainerButton;
    }

    public ImageButton getTripSearchButton() {
        return mTripSearchButton;
    }

    public ImageButton getInfoContainerTypeButton() {
        return mInfoContainerTypeButton;
    }

    public ImageButton getArmDisarmButton() {
        return mArmDisarmButton;
    }

    public Button getSearchResultsButton() {
        return mSearchResultsButton;
    }

    public ImageButton getAlertSearchButton() {
        return mAlertSearchButton;
    }

    public ImageButton getBehaviourButton() {
        return mBehaviourButton;
    }

    public ImageButton getShareLocationButton() {
        return mShareLocationButton;
    }

    public ImageButton getVehicleAdminButton() {
        return mVehicleAdminButton;
    }

    public TextView getArmingTextView() {
        return mArmingTextView;
    }

    public TextView getInfoContainerHeadingTextView() {
        return mInfoContainerHeadingTextView;
    }

    public TextView getInfoContainerLeftTextView() {
        return mInfoContainerLeftTextView;
    }

    public TextView getInfoContainerRightTextView() {
        return mInfoContainerRightTextView;
    }

    public Drawable getServiceDealImage(String serviceDealName){
        // Finds the feature whose name matches and resolves its icon name as a drawable resource
        // at runtime; a later match replaces an earlier one. An unknown icon name resolves to id
        // 0, and the lookup throws, which is caught and logged. With no usable match, the default
        // vehicle drawable is used.
        Drawable drawable = null;
        for (ConfigurationSettings.Feature vehicleFeature : getVehicleFeatures()){
            if(vehicleFeature.getName().equals(serviceDealName)){
                try
                {
                    drawable = ContextCompat.getDrawable(this, getResources().getIdentifier(vehicleFeature.getIconName(), "drawable", getPackageName()));
                } catch (Exception e){
                    if(DebugConstants.showLogMessages) Log.e(TAG, e.toString());
                }
            }
        }
        if(drawable == null){
            drawable = ContextCompat.getDrawable(this, R.drawable.vehicle_normal);
        }
        return drawable;
    }

    /**
     * The map stored by the latest successful location response, or null before the first one.
     */
    public Map<Long, VehicleLocation> getCurrentVehicleLocations() {
        return mCurrentVehicleLocations;
    }

    public LinearLayout getArmingLayout() {
        return mArmingLayout;
    }

    public LinearLayout getTripSearchLayout() {
        return mTripSearchLayout;
    }

    public LinearLayout getAlertSearchLayout() {
        return mAlertSearchLayout;
    }

    public LinearLayout getBehaviourLayout() {
        return mBehaviourLayout;
    }

    public LinearLayout getShareLocationLayout() {
        return mShareLocationLayout;
    }
}
