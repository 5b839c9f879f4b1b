/*
 * Keeps the vehicle selector strip, the map markers and the feature buttons on MainActivity in
 * step with the vehicles and locations held on MainActivity. getVehicles asks the presenter for
 * vehicles, createVehicleList turns them into one "All vehicles" button plus one button per
 * vehicle, and startVehicleLocationRequest schedules location fetches whose results
 * setVehiclesOnMap merges into the vehicle objects. A vehicle button click runs ApplyFeatureMatrix
 * for that vehicle's service deal, which sets five service-enabled flags and button visibility,
 * then makes the vehicle active and hands control to whichever fragment is visible. All methods
 * act on one shared static activity reference, and refreshVehicleList relies on createVehicleList
 * having stored the vehicle map first.
 */
package za.co.sylario.netstar.safeandsound.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragment.AlertSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.BehaviourAnalysisFragment;
import za.co.sylario.netstar.safeandsound.fragment.BehaviourFragment;
import za.co.sylario.netstar.safeandsound.fragment.BehaviourRatingFragment;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.fragment.TripSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.VehicleAdminFragment;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.utility.UiUpdater;

public class VehicleHelper {

    public static final String TAG = "VehicleHelper";

    /**
     * Static, so each new VehicleHelper replaces the activity used by every instance and by the
     * click handlers and runnables already created.
     */
    private static MainActivity mMainActivity;
    /**
     * Set by createVehicleList; refreshVehicleList pairs its entries with the buttons by position,
     * so it must be assigned before a refresh.
     */
    private LongSparseArray<Vehicle> vehicleMap;
    /**
     * These five flags start false and, within this class, change only in ApplyFeatureMatrix;
     * "Hidden" and "Disabled" both leave them false.
     */
    private Boolean mArmDisarmServiceEnabled = false;
    private Boolean mTripSearchServiceEnabled = false;
    private Boolean mAlertSearchServiceEnabled = false;
    private Boolean mBehaviourServiceEnabled = false;
    private Boolean mShareLocationServiceEnabled = false;
    /**
     * Read by the location runnable and cleared after its first online run, so only that first
     * fetch shows a progress dialog.
     */
    private Boolean mShowProgressDialogForVehicleLocations = false;

    public VehicleHelper(MainActivity newMainActivity){

        // Writes the static field, so the most recently constructed helper decides the activity
        // for all of them.
        mMainActivity = newMainActivity;
    }

    //Redraws the vehicles onto the map when no trip is drawn.
    public void drawVehiclesOnMap(LongSparseArray<Vehicle> vehicleMap){

        // Does nothing when the map fragment or the map is absent; updateVehiclesOnMap covers the
        // opposite case, when a trip is drawn.
        MapBoxMapFragment mapBoxMapFragment = MainActivity.getFragmentHelper().getMapBoxMapFragment();

        if (mapBoxMapFragment != null) {

            if (vehicleMap != null) {

                if (!mapBoxMapFragment.IsTripDrawnOnMap()) {

                    mapBoxMapFragment.drawVehicleMarkers(vehicleMap);
                }
            }
        }
    }

    /**
     * Acts only while a trip is drawn on the map: updates the existing markers instead of
     * redrawing them, recentres on the active vehicle and asks for its arm status.
     */
    public void updateVehiclesOnMap(LongSparseArray<Vehicle> vehicleMap){

        MapBoxMapFragment mapBoxMapFragment = MainActivity.getFragmentHelper().getMapBoxMapFragment();

        if (mapBoxMapFragment != null) {

            if (vehicleMap != null) {

                if (mapBoxMapFragment.IsTripDrawnOnMap()) {

                    mapBoxMapFragment.updateVehicleMarkers(vehicleMap);

                    Vehicle activeVehicle = MainActivity.getActiveVehicle();

                    if(activeVehicle != null){

                        // Centers only when the active vehicle already has a location.
                        if (activeVehicle.getVehicleLocation() != null && activeVehicle.getVehicleLocation().getGeoCoordinates() != null) {
                            mapBoxMapFragment.CenterMapOnPosition(activeVehicle.getVehicleLocation().getGeoCoordinates());
                        }

                        // The arm status is requested on every update while a trip is drawn, even
                        // when the active vehicle has no location and no recentring happened.
                        MainActivity.getMainPresenter().GetArmStatus(activeVehicle.getId());
                    }
                }
            }
        }
    }

    /**
     * Each location is matched to a vehicle through the location's own vehicle id, not the map
     * key, so a mismatched key still updates the right vehicle.
     */
    public void setVehiclesOnMap(Map<Long, VehicleLocation> vehicleLocations){

        // Any NullPointerException, for example a null argument map, stops the loop; vehicles
        // handled before it keep their new locations, and the error is logged only when
        // showLogMessages is on.
        try {
            //fetch vehicle object
            for (Map.Entry<Long, VehicleLocation> entry : vehicleLocations.entrySet()) {

                VehicleLocation vehicleLocation = entry.getValue();
                // Null values are skipped, so that vehicle keeps its previous location.
                if (vehicleLocation == null) {
                    continue;
                }
                //update vehicle object with new vehicle location
                Vehicle newVehicle = MainActivity.getVehicleMap().get(vehicleLocation.getVehicleId());

                if (newVehicle != null) {

                    newVehicle.setVehicleLocation(vehicleLocation);
                }

                Vehicle activeVehicle = MainActivity.getActiveVehicle();

                // The active vehicle may be a different object from the one in the vehicle map, so
                // when the ids match it gets the location as well and is stored back as active.
                if (activeVehicle != null && activeVehicle.getId() != null && newVehicle != null && activeVehicle.getId().equals(newVehicle.getId())) {

                    activeVehicle.setVehicleLocation(vehicleLocation);
                    MainActivity.setActiveVehicle(activeVehicle);
                }
            }

            // Runs once after all entries, and redraws only when a trip is drawn, because of the
            // check in updateVehiclesOnMap.
            updateVehiclesOnMap(MainActivity.getVehicleMap());
        }
        catch(NullPointerException err){

            if (DebugConstants.showLogMessages) {

                Log.e(TAG, "Error while setting vehicles on map: " + err.toString());
            }
        }
    }


    /**
     * The flag goes into a field because the runnable reads it later and clears it after the first
     * successful fetch.
     */
    public void startVehicleLocationRequest(boolean showProgressDialog){

        mShowProgressDialogForVehicleLocations = showProgressDialog;

        UiUpdater uiUpdater = new UiUpdater(new Runnable() {
            public void run() {

                // When offline only a snackbar is shown and the flag is not cleared, so a
                // requested progress dialog carries over to the next run that finds a connection.
                if(!CheckConnectivity.isOnline(mMainActivity)){

                    mMainActivity.ShowSnackbarMessage(mMainActivity.getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
                }
                else {

                    MainActivity.getToolbarHelper().setToolbarTitle(MainActivity.getToolbarHelper().getToolbarTitle());
                    MainActivity.getMainPresenter().GetAllVehicleLocations(mShowProgressDialogForVehicleLocations);
                    mShowProgressDialogForVehicleLocations = false;
                }
            }
        });

        uiUpdater.Start();
    }

    /**
     * Finds the features whose name equals the vehicle's service deal and, for each one, maps its
     * Enabled, Disabled or Hidden values to icons, visibility and the enabled flags. A null
     * vehicle does nothing. A value other than those three leaves that feature's UI and flag as
     * they were. When several features share the name, they are applied in order and the last one
     * wins.
     */
    public void ApplyFeatureMatrix(Vehicle vehicle){

        //Apply vehicle configurations from response
        if(vehicle != null) {

            String key = vehicle.getServiceDeal();

            List<ConfigurationSettings.Feature> subscriberFeatures = MainActivity.getVehicleFeatures();

            // With no feature list yet, the settings are requested again and nothing is applied on
            // this call; the caller must apply the matrix again later to see the result.
            if(subscriberFeatures == null){

                //try to get data again
                MainActivity.getMainPresenter().GetConfigurationSettings();
            }
            else {

                for (ConfigurationSettings.Feature feature : subscriberFeatures) {

                    if (key.equals(feature.getName())) {

                        String alertManagementExt = feature.getAlertManagementExt();

                        // Enabled and Disabled keep the layout visible and only swap the icon.
                        // Hidden removes the layout and leaves the icon alone.
                        if (alertManagementExt.equals("Enabled")) {
                            mMainActivity.getAlertSearchButton().setImageResource(R.drawable.map_alertsearch);
                            setAlertSearchServiceEnabled(true);
                            mMainActivity.getAlertSearchLayout().setVisibility(View.VISIBLE);
                        } else if (alertManagementExt.equals("Disabled")) {
                            mMainActivity.getAlertSearchButton().setImageResource(R.drawable.map_alertsearch_disabled);
                            setAlertSearchServiceEnabled(false);
                            mMainActivity.getAlertSearchLayout().setVisibility(View.VISIBLE);
                        } else if (alertManagementExt.equals("Hidden")) {
                            setAlertSearchServiceEnabled(false);
                            mMainActivity.getAlertSearchLayout().setVisibility(View.GONE);
                        }

                        String armDisarmExt = feature.getArmDisarmExt();

                        switch (armDisarmExt) {

                            // Enabled sets no icon here; CheckVehicleArmStatus decides the arm
                            // display for the given vehicle.
                            case "Enabled":
                                setArmDisarmServiceEnabled(true);
                                mMainActivity.CheckVehicleArmStatus(vehicle);
                                mMainActivity.getArmingLayout().setVisibility(View.VISIBLE);
                                break;
                            case "Disabled":
                                // Disabled shows the disabled icon and the not_enabled text rather
                                // than hiding the control.
                                mMainActivity.getArmDisarmButton().setImageResource(R.drawable.map_armed_disabled);
                                mMainActivity.getArmingTextView().setText(R.string.not_enabled);
                                setArmDisarmServiceEnabled(false);
                                mMainActivity.getArmingLayout().setVisibility(View.VISIBLE);
                                break;
                            case "Hidden":
                                setArmDisarmServiceEnabled(false);
                                mMainActivity.getArmingLayout().setVisibility(View.GONE);
                                break;
                        }

                        String viewDriverBehaviourExt = feature.getViewDriverBehaviourExt();

                        switch (viewDriverBehaviourExt) {

                            case "Enabled":

                                mMainActivity.getBehaviourButton().setImageResource(R.drawable.map_behaviour);
                                setBehaviourServiceEnabled(true);
                                mMainActivity.getBehaviourLayout().setVisibility(View.VISIBLE);
                                break;
                            case "Disabled":

                                mMainActivity.getBehaviourButton().setImageResource(R.drawable.map_behaviour_disabled);
                                setBehaviourServiceEnabled(false);
                                mMainActivity.getBehaviourLayout().setVisibility(View.VISIBLE);
                                break;
                            case "Hidden":

                                setBehaviourServiceEnabled(false);
                                mMainActivity.getBehaviourLayout().setVisibility(View.GONE);
                                break;
                        }

                        String latestTripMenuBarExt = feature.getLatestTripMenuBarExt();

                        switch (latestTripMenuBarExt) {

                            // Enabled requests the latest trip only when no selected item is being
                            // drawn on the map, and does not change the info container's
                            // visibility. Disabled and Hidden both hide it, and no enabled flag
                            // exists for this feature.
                            case "Enabled":

                                if (!MainActivity.isDrawingSelectedItemOnMap()) {

                                    if (!CheckConnectivity.isOnline(mMainActivity)) {

                                        mMainActivity.ShowSnackbarMessage(mMainActivity.getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
                                    } else {

                                        MainActivity.getMainPresenter().GetLatestVehicleTrip(vehicle.getId());
                                    }
                                }
                                break;
                            case "Disabled":
                                mMainActivity.getInfoContainer().setVisibility(View.GONE);
                                break;
                            case "Hidden":
                                mMainActivity.getInfoContainer().setVisibility(View.GONE);
                                break;
                        }//switch

                        String shareVehicleLocationExt = feature.getShareVehicleLocationExt();

                        switch (shareVehicleLocationExt) {

                            // Share location follows the same rules as alert search: Enabled or
                            // Disabled swap the icon with the layout visible, and Hidden removes
                            // the layout.
                            case "Enabled":
                                mMainActivity.getShareLocationButton().setImageResource(R.drawable.map_sharelocation);
                                setShareLocationServiceEnabled(true);
                                mMainActivity.getShareLocationLayout().setVisibility(View.VISIBLE);
                                break;

                            case "Disabled":
                                mMainActivity.getShareLocationButton().setImageResource(R.drawable.map_sharelocation_disabled);
                                setShareLocationServiceEnabled(false);
                                mMainActivity.getShareLocationLayout().setVisibility(View.VISIBLE);
                                break;
                            case "Hidden":
                                setShareLocationServiceEnabled(false);
                                mMainActivity.getShareLocationLayout().setVisibility(View.GONE);
                                break;
                        }//switch

                        String tripSearchViewExt = feature.getTripSearchViewExt();

                        switch (tripSearchViewExt) {

                            // Trip search follows the same three-way rules, setting the trip
                            // search flag that the getters expose.
                            case "Enabled":
                                mMainActivity.getTripSearchButton().setImageResource(R.drawable.map_tripsearch);
                                setTripSearchServiceEnabled(true);
                                mMainActivity.getTripSearchLayout().setVisibility(View.VISIBLE);
                                break;
                            case "Disabled":
                                mMainActivity.getTripSearchButton().setImageResource(R.drawable.map_tripsearch_disabled);
                                setTripSearchServiceEnabled(false);
                                mMainActivity.getTripSearchLayout().setVisibility(View.VISIBLE);
                                break;
                            case "Hidden":
                                setTripSearchServiceEnabled(false);
                                mMainActivity.getTripSearchLayout().setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            }
        }
    }//function

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The task runs about 2 ms later, initializing the map, if present, before
     * requesting vehicles.
     */
    public void getVehicles() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                MapBoxMapFragment mapBoxMapFragment = MainActivity.getFragmentHelper().getMapBoxMapFragment();

                if(mapBoxMapFragment != null) {

                    mapBoxMapFragment.initializeMap();
                }

                MainActivity.getMainPresenter().GetVehicles();
            }

        }, 2);
    }

    /**
     * Rebuilds the strip from scratch. The counter gives the views ids in display order, so "All
     * vehicles" gets 0 and the sorted vehicles get 1 to n. For three vehicles the ids are 0, 1, 2,
     * 3.
     */
    public void createVehicleList(LongSparseArray<Vehicle> vehicleMap){

        this.vehicleMap = vehicleMap;

        Integer counter = 0;

        // Cleared first, so the "All vehicles" button added next is the leftmost view.
        mMainActivity.getMapContainer().removeAllViews();

        mMainActivity.setVehicleButtons(new LongSparseArray<Button>());

        //Create the All Vehicles button
        Button newButton =  createAllVehicleButton(counter++);
        // clear() below removes this entry again, so the final array holds only vehicle buttons;
        // the "All vehicles" button stays reachable through getAllVehiclesButton.
        mMainActivity.getVehicleButtons().put((long)-1, newButton);

        // Copied into a list because a LongSparseArray keeps key order, while the strip is shown
        // in registration order.
        ArrayList<Vehicle> vehicles = new ArrayList<>(vehicleMap.size());
        for(int i=0; i < vehicleMap.size(); i++){
            vehicles.add(vehicleMap.get(vehicleMap.keyAt(i)));
        }

        Collections.sort(vehicles, new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle vehicle1, Vehicle vehicle2) {
                // Plain String order, so it is case-sensitive and not numeric. For example "ABC
                // 10" sorts before "ABC 9" because '1' is less than '9'.
                return vehicle1.getRegistration().compareTo(vehicle2.getRegistration());
            }
        });

        //Create the vehicle buttons from a sorted vehicle list
        mMainActivity.getVehicleButtons().clear();
        // Buttons are added to the container in sorted order but stored in the array by vehicle
        // id, so array order and screen order can differ.
        for(Vehicle vehicle : vehicles){

            newButton =  createVehicleButton(vehicle, counter++);

            mMainActivity.getVehicleButtons().put(vehicle.getId(), newButton);
        }

        mMainActivity.getVehiclesHorizontalScrollView().invalidate();
    }

    /**
     * Returns the vehicle name only when the subscriber's label setting equals the R.string.name
     * text and the name is not blank; every other case gives the registration. For example, a
     * label of null gives the registration, and so does a matching label with a name of "  ".
     */
    public String getVehicleLabelOrReg(Vehicle vehicle){

        String vehicleRegistration = vehicle.getRegistration();

        String vehicleLabel = mMainActivity.getSafeAndSoundApplication().getSubscriber().getVehicleLabel();
        String vehicleName = vehicle.getVehicleName();

        if(vehicleLabel == null || vehicleName == null) {

            return vehicleRegistration;
        }

        if(vehicleLabel.equals(mMainActivity.getString(R.string.name))){

            if(vehicleName.trim().isEmpty()){

                return vehicleRegistration;
            }
            else{

                return vehicleName;
            }
        }
        else {

            return vehicleRegistration;
        }
    }

    /**
     * Re-applies label-or-registration text to the existing buttons without rebuilding them.
     * Button i is paired with vehicleMap entry i; both LongSparseArrays iterate in ascending key
     * order, so the pairing matches when the buttons are keyed by the same ids as vehicleMap.
     */
    public void refreshVehicleList(){

        if(mMainActivity.getVehicleButtons() != null) {

            for(int i =0; i < mMainActivity.getVehicleButtons().size(); i++){

               Button button = (Button) mMainActivity.getVehicleButtons().valueAt(i);

                // Repeated here to match createVehicleButton, so a refresh shows the same casing
                // as a fresh build.
                button.setAllCaps(false);
                button.setText(getVehicleLabelOrReg(vehicleMap.valueAt(i)));
            }

            mMainActivity.getVehiclesHorizontalScrollView().invalidate();
        }
    }

    /**
     * Stores the new button on the activity before setting it up; every later step reads it back
     * from there. The tag is null, so no vehicle is attached, and it gets its own click handler
     * instead of the vehicle one.
     */
    private Button createAllVehicleButton(Integer myID){

        //create the layout params that will be used to define how your
        //button will be displayed
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mMainActivity.setAllVehiclesButton(getAllVehicleButton());

        mMainActivity.getAllVehiclesButton().setId(myID);
        mMainActivity.getAllVehiclesButton().setText(R.string.all_vehicles);
        mMainActivity.getAllVehiclesButton().setTextSize(12);
        mMainActivity.getAllVehiclesButton().setTag(null);
        mMainActivity.getAllVehiclesButton().setTextColor(ContextCompat.getColor(mMainActivity, R.color.button_text_color));

        //Add button to LinearLayout defined in XML
        mMainActivity.getMapContainer().addView(mMainActivity.getAllVehiclesButton(), params);

        //Handles clicks on the Vehicle Button
        setAllVehicleButtonHandler(mMainActivity.getAllVehiclesButton());

        return mMainActivity.getAllVehiclesButton();
    }

    /**
     * Padding is 5 dp turned into pixels and truncated by the int cast. A density of 2.0 gives 10
     * px; 1.5 gives 7 px.
     */
    private Button getAllVehicleButton(){

        Button button = new Button(mMainActivity);
        button.setBackgroundColor(Color.TRANSPARENT);

        int px = (int)(5 * mMainActivity.getResources().getDisplayMetrics().density);

        button.setPadding(px, px, px, px);
        button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mMainActivity, R.drawable.vehicle_all), null, null);

        return button;
    }

    /**
     * Clears any vehicle selection. The active vehicle id becomes -1 in settings, and the All
     * button gets the primary highlight. Any exception is shown as a short toast with its message.
     */
    public void AllVehicleButton(boolean showAllMarkers, boolean resetMarkers) {

        try {

            SettingsConfiguration.setActiveVehicleId(-1L);

            mMainActivity.ClearActiveButton();

            Fragment activeFragment = mMainActivity.getSupportFragmentManager().findFragmentById(R.id.container);

            // The fragment was looked up before going back, so when it is not the map, the map
            // steps below are skipped. Only the highlight, hiding the action container and
            // clearing results still run on this call.
            if (!(activeFragment instanceof MapBoxMapFragment)) {

                mMainActivity.onBackPressed();
            }

            if (activeFragment instanceof MapBoxMapFragment) {

                MapBoxMapFragment mapBoxMapFragment = (MapBoxMapFragment) activeFragment;

                if (mapBoxMapFragment != null) {

                    // Leaving a trip or alert view reloads everything. It unlocks the drawer,
                    // clears both searches, shows the strip scrolled to the start, fetches all
                    // locations with a progress dialog, opens a new map fragment and checks drawer
                    // item 1.
                    if (mapBoxMapFragment.isTrip || mapBoxMapFragment.isAlert) {  //Go to map and reload all vehicles

                        mMainActivity.LockNavigationDrawer(false);

                        MainActivity.getTripSearchHelper().clearTripSearchFragmentResults(true);
                        MainActivity.getAlertSearchHelper().clearAlertSearchFragmentResults(true);

                        mMainActivity.showVehicleHorizontalScrollView();
                        mMainActivity.getVehiclesHorizontalScrollView().scrollTo(0, 0);

                        MainActivity.getMainPresenter().GetAllVehicleLocations(true);

                        MapBoxMapFragment fragment = new MapBoxMapFragment();
                        MainActivity.getFragmentHelper().navigateToFragment(fragment);

                        mMainActivity.getLeftDrawerListView().setItemChecked(1, true);
                        mMainActivity.getLeftDrawerListView().setSelection(1);

                        mMainActivity.getDrawerLayout().closeDrawer(mMainActivity.getLeftDrawerListView());
                    }

                    // From here on, calls act on the fragment instance found at the start, whether
                    // or not a new map fragment was just navigated to.
                    mapBoxMapFragment.ResetMarkers(resetMarkers);

                    mapBoxMapFragment.hideActiveBalloon();
                    mapBoxMapFragment.showAllMarkers(showAllMarkers);

                    mapBoxMapFragment.ClearSelectedAlert(false);
                    mapBoxMapFragment.ClearCurrentTrip();

                    mapBoxMapFragment.reloadVehicles();

                    mapBoxMapFragment.FitMarkersToBoundingBox();
                    mapBoxMapFragment.islastTripActive = false;
                }
            }

            mMainActivity.getAllVehiclesButton().setBackgroundColor(ContextCompat.getColor(mMainActivity, R.color.primary));
            mMainActivity.getAllVehiclesButton().setTextColor(ContextCompat.getColor(mMainActivity, R.color.button_text_color));

            mMainActivity.HideVehicleActionContainer();

            MainActivity.getTripSearchHelper().clearTripSearchFragmentResults(true);
            MainActivity.getAlertSearchHelper().clearAlertSearchFragmentResults(true);
        }
        catch(Exception err){

            Toast.makeText(mMainActivity, err.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A click always shows all markers and resets them.
     */
    private void setAllVehicleButtonHandler(final Button button) {
        // Add an OnClickListener to the button, so you can respond to clicks
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        AllVehicleButton(true, true);
                    }
                });
    }

    /**
     * The icon comes from the vehicle's service deal. The Vehicle is stored as the tag, which the
     * click handler reads back to know which vehicle was tapped.
     */
    private Button createVehicleButton(Vehicle vehicle, Integer myID) {

        //create the layout params that will be used to define how your
        //button will be displayed
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        Drawable drawable = mMainActivity.getServiceDealImage(vehicle.getServiceDeal());

        //Create a button object
        Button vehicleButton = getVehicleButton(drawable);
        vehicleButton.setId(myID);
        vehicleButton.setText(getVehicleLabelOrReg(vehicle));
        vehicleButton.setAllCaps(false);
        vehicleButton.setTextSize(12);
        vehicleButton.setTag(vehicle);
        vehicleButton.setTextColor(ContextCompat.getColor(mMainActivity, R.color.button_text_color));

        //Add button to LinearLayout defined in XML
        mMainActivity.getMapContainer().addView(vehicleButton, params);

        //Handles clicks on the Vehicle Button
        setVehicleButtonHandler(vehicleButton);

        return vehicleButton;
    }

    /**
     * Same 5 dp padding and transparent background as the All button; only the top icon differs.
     */
    private Button getVehicleButton(Drawable drawable){

        Button button = new Button(mMainActivity);
        button.setBackgroundColor(Color.TRANSPARENT);

        int px = (int)(5 * mMainActivity.getResources().getDisplayMetrics().density);

        button.setPadding(px, px, px, px);
        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        return button;
    }

    /**
     * On click, the handler clears the old selection, applies the clicked vehicle's feature
     * matrix, makes it active and highlighted, then acts on the visible fragment. The map is
     * refocused on the vehicle; other known screens are handed to their helper's button-click
     * method. Any other tag changes only the selection.
     */
    public  void setVehicleButtonHandler(final Button button) {

        //Add an OnClickListener to the vehicle button
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        String visibleFragmentTag = MainActivity.getFragmentHelper().getVisibleFragmentTag();

                        // Clicks are ignored entirely while no fragment tag is known, so nothing
                        // is cleared or selected.
                        if(visibleFragmentTag == null || TextUtils.isEmpty(visibleFragmentTag)) {

                            return;
                        }

                        if (DebugConstants.showLogMessages) {
                            Log.d(TAG, "visibleFragmentTag: " + visibleFragmentTag);
                        }

                        mMainActivity.ClearAllVehiclesButton();
                        mMainActivity.getInfoContainer().setVisibility(View.GONE);
                        mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);

                        if(mMainActivity.getActiveVehicleButton() != null){

                            mMainActivity.getActiveVehicleButton().setBackgroundColor(Color.TRANSPARENT);
                        }

                        // A null tag leaves the feature matrix untouched, and the previous active
                        // vehicle stays set.
                        Vehicle vehicle= (Vehicle) v.getTag();

                        // ApplyFeatureMatrix runs before the clicked vehicle becomes active; its
                        // arm-status check uses the clicked vehicle passed to it.
                        ApplyFeatureMatrix(vehicle);

                        if(vehicle != null) {

                            MainActivity.setActiveVehicle(vehicle);
                            // Looked up by id, so the button highlighted is whichever button is
                            // stored under the vehicle's id.
                            mMainActivity.setActiveVehicleButton(mMainActivity.getVehicleButtons().get(vehicle.getId()));
                        }

                        if(mMainActivity.getActiveVehicleButton() != null) {

                            mMainActivity.getActiveVehicleButton().setBackgroundColor(ContextCompat.getColor(mMainActivity, R.color.primary));
                            mMainActivity.getActiveVehicleButton().setTextColor(ContextCompat.getColor(mMainActivity, R.color.button_text_color));
                        }

                        if(visibleFragmentTag.equals(MapBoxMapFragment.class.getName())) {

                            // Passes false here, while AllVehicleButton passes true.
                            MainActivity.getTripSearchHelper().clearTripSearchFragmentResults(false);
                            MainActivity.getAlertSearchHelper().clearAlertSearchFragmentResults(false);

                            mMainActivity.ShowVehicleActionContainer(MainActivity.getActiveVehicle());

                            // The tag says only which fragment is visible, so the container
                            // fragment is fetched and type-checked before map calls are made on
                            // it.
                            Fragment activeFragment = MainActivity.getFragmentHelper().getContainerFragment();

                            if (activeFragment instanceof MapBoxMapFragment) {

                                MapBoxMapFragment mapBoxMapFragment = (MapBoxMapFragment) activeFragment;

                                mapBoxMapFragment.ClearSelectedAlert(true);
                                mapBoxMapFragment.ClearCurrentTrip();
                                mapBoxMapFragment.SetActiveVehicle(vehicle);
                                mapBoxMapFragment.islastTripActive = false;

                                // Set again after the map's SetActiveVehicle call, so the activity
                                // and the action container end with this vehicle.
                                MainActivity.setActiveVehicle(vehicle);
                                mMainActivity.setActiveVehicleButton(mMainActivity.getVehicleButtons().get(vehicle.getId()));

                                mMainActivity.ShowVehicleActionContainer(MainActivity.getActiveVehicle());

                                if (vehicle != null) {

                                    if (vehicle.getVehicleLocation() != null) {

                                        if (vehicle.getVehicleLocation().getGeoCoordinates() != null) {

                                            // Centres at zoom 16 only when the location and its
                                            // coordinates both exist; otherwise the map view stays
                                            // where it is.
                                            mapBoxMapFragment.CenterMapOnPosition(vehicle.getVehicleLocation().getGeoCoordinates(), 16);
                                        }
                                    }
                                }
                            }
                        }
                        else if(visibleFragmentTag.equals(AlertSearchFragment.class.getName())){

                            MainActivity.getAlertSearchHelper().AlertSearchButtonClick();
                        }
                        else if(visibleFragmentTag.equals(BehaviourFragment.class.getName())
                                || visibleFragmentTag.equals(BehaviourAnalysisFragment.TAG)
                                || visibleFragmentTag.equals(BehaviourRatingFragment.TAG)){

                            MainActivity.getBehaviourHelper().BehaviourButtonClick();
                        }
                        else if(visibleFragmentTag.equals(TripSearchFragment.class.getName())){

                            MainActivity.getTripSearchHelper().TripSearchButtonClick();
                        }
                        else if(visibleFragmentTag.equals(VehicleAdminFragment.class.getName())) {

                            MainActivity.getVehicleAdminHelper().VehicleAdminButtonClick();
                        }
                    }
                });
    }

    /**
     * Restores the active vehicle and its button without changing highlights or re-applying the
     * feature matrix. The vehicle must be non-null, and the button is null when no button is
     * stored under its id.
     */
    public  void ReselectVehicle(Vehicle vehicle) {

        MainActivity.setActiveVehicle(vehicle);
        mMainActivity.setActiveVehicleButton(mMainActivity.getVehicleButtons().get(vehicle.getId()));

        mMainActivity.ShowVehicleActionContainer(MainActivity.getActiveVehicle());
    }

    /**
     * Returns the value last applied by ApplyFeatureMatrix or a direct setter call; it is false
     * before any is made.
     */
    public Boolean isShareLocationServiceEnabled() {
        return mShareLocationServiceEnabled;
    }

    public void setShareLocationServiceEnabled(Boolean shareLocationServiceEnabled) {
        mShareLocationServiceEnabled = shareLocationServiceEnabled;
    }

    /**
     * Set true only for an Enabled behaviour value; Disabled and Hidden both leave it false.
     */
    public Boolean isBehaviourServiceEnabled() {
        return mBehaviourServiceEnabled;
    }

    public void setBehaviourServiceEnabled(Boolean behaviourServiceEnabled) {
        mBehaviourServiceEnabled = behaviourServiceEnabled;
    }

    /**
     * Tracks the alert search feature; it stays false when the alert layout is hidden.
     */
    public Boolean isAlertSearchServiceEnabled() {
        return mAlertSearchServiceEnabled;
    }

    public void setAlertSearchServiceEnabled(Boolean alertSearchServiceEnabled) {
        mAlertSearchServiceEnabled = alertSearchServiceEnabled;
    }

    /**
     * Tracks the trip search feature, set by the tripSearchView value in ApplyFeatureMatrix.
     */
    public Boolean isTripSearchServiceEnabled() {
        return mTripSearchServiceEnabled;
    }

    public void setTripSearchServiceEnabled(Boolean tripSearchServiceEnabled) {
        mTripSearchServiceEnabled = tripSearchServiceEnabled;
    }


    /**
     * Tracks the arm/disarm feature; an Enabled value also triggers CheckVehicleArmStatus for the
     * vehicle.
     */
    public Boolean isArmDisarmServiceEnabled() {
        return mArmDisarmServiceEnabled;
    }

    public void setArmDisarmServiceEnabled(Boolean armDisarmServiceEnabled) {
        mArmDisarmServiceEnabled = armDisarmServiceEnabled;
    }
}
