/*
 * Shows one work item passed in through the launching intent, lets the user change its job status,
 * and plots the device and the job on a map. onSetControls finds the views, collapses the map
 * section, expands the other sections, wires the header and button listeners, and then fills the
 * fields from the intent extras; the job's coordinates are kept in lat and lon. Expanding the map
 * section sizes the map, checks the fine location permission, starts the location service and,
 * once a device fix exists, draws both markers in one overlay and zooms to fit them. The update
 * button sends the spinner's status through the presenter, which answers through
 * SetWorkItemStatusSuccessful or SetWorkItemStatusUnSuccessful. Navigation hands the job
 * coordinates to an external maps app through a geo URI.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.decarta.exception.APIException;
import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.decarta.map.Icon;
import za.co.sylario.netstar.safeandsound.decarta.map.InfoWindow;
import za.co.sylario.netstar.safeandsound.decarta.map.ItemizedOverlay;
import za.co.sylario.netstar.safeandsound.decarta.map.MapView;
import za.co.sylario.netstar.safeandsound.decarta.map.OverlayItem;
import za.co.sylario.netstar.safeandsound.decarta.map.RotationTilt;
import za.co.sylario.netstar.safeandsound.decarta.util.Util;
import za.co.sylario.netstar.safeandsound.decarta.util.XYFloat;
import za.co.sylario.netstar.safeandsound.decarta.util.XYInteger;
import za.co.sylario.netstar.safeandsound.model.WorkItem;
import za.co.sylario.netstar.safeandsound.presenter.JobInformationPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IJobInformationPresenter;
import za.co.sylario.netstar.safeandsound.services.LocationService;
import za.co.sylario.netstar.safeandsound.utility.AnimationUtility;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.utility.DeviceUtility;
import za.co.sylario.netstar.safeandsound.utility.DialogHelper;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.utility.LocationUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IJobInformationView;

/**
 * Implements IJobInformationView so the presenter created in onSetPresenters can report the result
 * of a status update back to this screen.
 */
public class JobInformationActivity extends BaseActivity implements IJobInformationView {

    /**
     * Tag for the log lines written in checkLocation and updatePosition.
     */
    public final static String TAG = JobInformationActivity.class.getSimpleName();
    /**
     * Set in onSetPresenters. The update button and the Retry button of the failure dialog both
     * call SetWorkItemStatus on it.
     */
    private IJobInformationPresenter mJobInformationPresenter = null;
    /**
     * Info windows for the two markers. updatePosition clears the list, setMarkerOnPosition adds
     * one window per marker, and checkLocation passes the list to the map view.
     */
    private List<InfoWindow> mInfoWindowList = new ArrayList<>();
    /**
     * One rotation and tilt, referenced to the map, shared by every overlay item and every info
     * window offset, so the markers and their labels follow the same reference.
     */
    private final RotationTilt mRotationTilt = new RotationTilt(RotationTilt.RotateReference.MAP, RotationTilt.TiltReference.MAP);
    private TextView mCustomerInformationTextView, mCustomerAddressTextView;
    private LinearLayout mJobInformationCustomerInfoLayout, mJobInformationCustomerDescriptionLayout, mJobInformationSpecialInstructionsLayout, mJobInformationMapInfoLayout, mJobInformationAddressInfoLayout;
    private Button mButtonCancel, mButtonUpdate;
    private RelativeLayout mJobInformationJobStatusLayout;
    private TextView mJobInformationSpecialInstructionsTextView, mJobInformationMapTextView;
    private TextView mJobInformationJobStatusTextView, locationNotification;
    private TextView mJobInformationName, mJobInformationDescription, mJobInformationPreferredTime;
    private TextView mJobInformationTelNo, mJobInformationSpecialInstructions, mJobInformationAddress;
    private Spinner mJobInformationSpinner;
    private WorkItem currentWorkItem;
    private MapView mMapView;
    /**
     * Area in pixels that the map is fitted into, set by CalculateDP each time the map section is
     * opened; both values stay 0 until then.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * Device and job positions built in checkLocation and read by updatePosition when it places
     * the markers, so they must be set before that call.
     */
    private Position mMyPosition, mWorkPosition;
    /**
     * Job coordinates copied from the work item's address, with 0 meaning there are none. In
     * checkLocation either coordinate being 0 hides the map, while NavigateToLocation treats only
     * both being 0 as missing.
     */
    private double lat = 0.00d, lon = 0.00d;

    private List<String> workItemStatuses;
    private ImageView mJobInformationMapNavigate;
    /**
     * Spinner index of the last status the server accepted, restored when the user cancels after a
     * failed update.
     */
    private int jobStatusSelection;

    /**
     * Layout for this screen; every view id looked up in onSetControls has to exist in it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_job_information;
    }

    @Override
    protected void onSetPresenters() {
        mJobInformationPresenter = new JobInformationPresenter(this);
    }

    @Override
    protected void onSetControls() {

        mJobInformationMapNavigate = findViewById(R.id.JobInformationMapNavigate);
        mButtonUpdate = findViewById(R.id.JobInformationUpdateButton);
        mButtonCancel = findViewById(R.id.JobInformationCancelButton);
        mJobInformationCustomerInfoLayout = findViewById(R.id.JobInformationCustomerInfoLayout);
        mCustomerInformationTextView = findViewById(R.id.CustomerInformationTextView);
        mJobInformationName = findViewById(R.id.JobInformationName);
        mJobInformationTelNo = findViewById(R.id.JobInformationTelNo);
        mJobInformationCustomerDescriptionLayout = findViewById(R.id.JobInformationCustomerDescriptionLayout);
        mJobInformationDescription = findViewById(R.id.JobInformationDescription);
        mJobInformationPreferredTime = findViewById(R.id.JobInformationPreferredTime);
        mJobInformationAddressInfoLayout = findViewById(R.id.JobInformationAddressInfoLayout);
        mCustomerAddressTextView = findViewById(R.id.CustomerAddressTextView);
        mJobInformationAddress = findViewById(R.id.JobInformationCustomerAddress);
        mJobInformationSpecialInstructionsLayout = findViewById(R.id.JobInformationSpecialInstructionsLayout);
        mJobInformationSpecialInstructionsTextView = findViewById(R.id.JobInformationSpecialInstructionsTextView);
        mJobInformationSpecialInstructions = findViewById(R.id.JobInformationSpecialInstructions);
        mJobInformationMapInfoLayout = findViewById(R.id.JobInformationMapInfoLayout);
        // The map section starts hidden and is only made visible in the map header's click
        // handler, after CalculateDP has sized the map.
        mJobInformationMapInfoLayout.setVisibility(View.GONE);
        mJobInformationMapTextView = findViewById(R.id.JobInformationMapTextView);
        locationNotification = findViewById(R.id.NoLocationTextView);
        mJobInformationJobStatusLayout = findViewById(R.id.JobInformationJobStatusLayout);
        mJobInformationJobStatusTextView = findViewById(R.id.JobInformationJobStatusTextView);
        mJobInformationSpinner = findViewById(R.id.JobInformationSpinner);
        mMapView = findViewById(R.id.deCartaWorkItemMapView);
        // The map starts collapsed, so no permission request or location lookup happens until the
        // user opens it; all other sections start expanded.
        collapseJobInformationMapInfoLayout();
        expandJobInformationSpecialInstructionsLayout();
        expandCustomerAddressContentLayout();
        expandJobInformationContentLayout();
        expandJobInformationJobStatusLayout();

        // setValuesDisplay reads the intent extras into the views found above, so it has to run
        // after them.
        SetHandles();
        setValuesDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar may be absent, hence the null check. When present, the up arrow gets a
        // tinted back icon, and taps on it are handled as home in onOptionsItemSelected.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            Drawable backArrow = DrawableUtility.getTintedDrawable(getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color);
            ab.setHomeAsUpIndicator(backArrow);
        }
    }

    /**
     * Width is the customer info section's current pixel width minus 90. Height is 260 dp
     * converted to pixels and rounded up. For example, a 1000 px wide section on a density 2.0
     * screen gives 910 by 520. The width must come from a laid-out view, so this runs only from
     * the map header's click, not during onSetControls.
     */
    private void CalculateDP() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;
        int dpWidthInPx = mJobInformationCustomerInfoLayout.getWidth();

        mScreenWidth = dpWidthInPx - 90;
        mScreenHeight = (int) Math.ceil(260 * scale);
    }


    //UI & Handles
    private void setValuesDisplay()
    {
        // Both extras are required: without workItem every getter below fails, and the status list
        // backs the spinner adapter.
        currentWorkItem = (WorkItem)getIntent().getSerializableExtra("workItem");

        workItemStatuses = getIntent().getStringArrayListExtra("workItemStatus");
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_detail_item, workItemStatuses);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_detail_dropdown_item);
        mJobInformationSpinner.setAdapter(spinnerArrayAdapter);

        // Selects the spinner item equal to the job's current status and remembers its index. With
        // duplicate entries the last match wins; with no match the spinner keeps its default item
        // and jobStatusSelection stays 0.
        for (int i=0;i<spinnerArrayAdapter.getCount();i++)
            if (spinnerArrayAdapter.getItem(i).equals(currentWorkItem.getJobStatus())) {
                mJobInformationSpinner.setSelection(i);
                jobStatusSelection = i;
            }

        mJobInformationName.setText(currentWorkItem.getCustomerName());
        mJobInformationTelNo.setText(currentWorkItem.getCustomerContact());
        mJobInformationDescription.setText(currentWorkItem.getDescription().trim());

        // When special instructions or the street are null, fixed fallback text is shown instead
        // of an empty field.
        if (currentWorkItem.getSpecialInstructions() == null)
            mJobInformationSpecialInstructions.setText("None");
        else
            mJobInformationSpecialInstructions.setText(currentWorkItem.getSpecialInstructions());

        if (currentWorkItem.getAddress().getStreet() != null)
            mJobInformationAddress.setText(currentWorkItem.getAddress().getStreet());
        else
            mJobInformationAddress.setText("No Address Set.");


        // Any exception here is swallowed, so a preferred time that can't be parsed leaves the
        // text view as the layout set it.
        try
        {
            Calendar calendar = Calendar.getInstance();
            if (currentWorkItem.getPreferredTime() == null)
                mJobInformationPreferredTime.setText(R.string.no_time_set);
            else
            {
                calendar.setTime(DateTimeUtility.getDate(currentWorkItem.getPreferredTime()));
                mJobInformationPreferredTime.setText(DateTimeUtility.GetFriendlyDateTimeString(calendar.getTime()));
            }
        }
        catch (Exception ex)
        {
        }

        // Copied into fields so the map and navigation code can read the coordinates without going
        // back to the work item.
        lat = currentWorkItem.getAddress().getLatitude();
        lon = currentWorkItem.getAddress().getLongitude();
    }
    /**
     * Each section header toggles its section by checking the content layout's visibility, so the
     * headers keep no state of their own.
     */
    private void SetHandles()
    {
        mCustomerInformationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mJobInformationCustomerInfoLayout.getVisibility() == View.VISIBLE)
                    collapseJobInformationContentLayout();
                else
                    expandJobInformationContentLayout();
            }
        });
        mCustomerAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mJobInformationAddressInfoLayout.getVisibility() == View.VISIBLE)
                    collapseCustomerAddressContentLayout();
                else
                    expandCustomerAddressContentLayout();
            }
        });
        mJobInformationSpecialInstructionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mJobInformationSpecialInstructionsLayout.getVisibility() == View.VISIBLE)
                    collapseJobInformationSpecialInstructionsLayout();
                else
                    expandJobInformationSpecialInstructionsLayout();
            }
        });
        mJobInformationMapTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mJobInformationMapInfoLayout.getVisibility() == View.VISIBLE)
                    collapseJobInformationMapInfoLayout();
                else{
                    // Opening the map first recomputes the fit area, then makes the layout visible
                    // and runs the expand path, which starts the permission check and the location
                    // lookup.
                    CalculateDP();
                    mJobInformationMapInfoLayout.setVisibility(View.VISIBLE);
                    expandJobInformationMapInfoLayout();
                }

            }
        });
        mJobInformationJobStatusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mJobInformationJobStatusLayout.getVisibility() == View.VISIBLE)
                    collapseJobInformationJobStatusLayout();
                else
                    expandJobInformationJobStatusLayout();
            }
        });
        mButtonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Busy state is set before the request and cleared in either presenter callback.
                // The status sent is the spinner item's text, not its index.
                SetBusyProcessing();
                mJobInformationPresenter.SetWorkItemStatus(SettingsConfiguration.getApiToken()
                        ,currentWorkItem.getId()
                        , mJobInformationSpinner.getSelectedItem().toString());
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through onBackPressed so the map container is emptied the same way
                // as when the back key is pressed.
                onBackPressed();
            }
        });
        mJobInformationMapNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigateToLocation();
            }
        });
    }
    /**
     * Customer info and description expand and collapse together under one header. The header icon
     * shows what its next tap will do.
     */
    private void expandJobInformationContentLayout() {
        AnimationUtility.expand(mJobInformationCustomerInfoLayout);
        AnimationUtility.expand(mJobInformationCustomerDescriptionLayout);
        mCustomerInformationTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }
    private void collapseJobInformationContentLayout() {
        AnimationUtility.collapse(mJobInformationCustomerInfoLayout);
        AnimationUtility.collapse(mJobInformationCustomerDescriptionLayout);
        mCustomerInformationTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }
    private void expandCustomerAddressContentLayout() {
        AnimationUtility.expand(mJobInformationAddressInfoLayout);
        mCustomerAddressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }
    private void collapseCustomerAddressContentLayout() {
        AnimationUtility.collapse(mJobInformationAddressInfoLayout);
        mCustomerAddressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }
    private void expandJobInformationSpecialInstructionsLayout() {
        AnimationUtility.expand(mJobInformationSpecialInstructionsLayout);
        mJobInformationSpecialInstructionsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }
    private void collapseJobInformationSpecialInstructionsLayout() {
        AnimationUtility.collapse(mJobInformationSpecialInstructionsLayout);
        mJobInformationSpecialInstructionsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }
    /**
     * Of all the sections, only the map's expand does more than animate: it starts the permission
     * check, which continues to showMyLocation when permission is already held.
     */
    private void expandJobInformationMapInfoLayout() {
        mapPermissionsMarshMellow();
        AnimationUtility.expand(mJobInformationMapInfoLayout);
        mJobInformationMapTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }
    private void collapseJobInformationMapInfoLayout() {
        AnimationUtility.collapse(mJobInformationMapInfoLayout);
        mJobInformationMapTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }
    private void expandJobInformationJobStatusLayout() {
        AnimationUtility.expand(mJobInformationJobStatusLayout);
        mJobInformationJobStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }
    private void collapseJobInformationJobStatusLayout() {
        AnimationUtility.collapse(mJobInformationJobStatusLayout);
        mJobInformationJobStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }

    /**
     * Latest device fix from loadLocation. It is null until the map is first opened and is
     * replaced on every retry.
     */
    private Location location;
    /**
     * Request code for the fine location permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 55;

    /**
     * Does nothing when the Play Services check fails. A fix is read only when location is enabled
     * and the GPS provider is on. Otherwise a dialog offers the location settings, and both of its
     * buttons collapse the map section so it can be opened again once location is on.
     */
    public void showMyLocation()
    {
        if (DeviceUtility.checkPlayServices(this))
        {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (LocationUtility.isLocationEnabled(this) && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                location = loadLocation();
                checkLocation();
            }
            else
            {
                DialogInterface.OnClickListener successListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        collapseJobInformationMapInfoLayout();
                        Intent successIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(successIntent);
                        dialogInterface.dismiss();
                    }
                };

                DialogInterface.OnClickListener failListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        collapseJobInformationMapInfoLayout();
                        dialogInterface.dismiss();
                    }
                };

                DialogHelper dialogHelper = new DialogHelper(this, getString(R.string.title_location_disabled), getString(R.string.message_location_disabled));
                dialogHelper.setPositiveText(getString(R.string.action_settings));
                dialogHelper.setPositiveListener(successListener);
                dialogHelper.setNegativeListener(failListener);
                dialogHelper.showAlertDialog();
            }
        }
    }
    /**
     * When permission is already held it goes straight to showMyLocation. Below Marshmallow
     * without the permission, neither a request nor a lookup happens.
     */
    public void mapPermissionsMarshMellow() {
        //we need to check the location permission for marshmellow and above
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The result arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        } else {
            showMyLocation();
        }
    }
    /**
     * Checks the permission state again rather than reading grantResults. If granted it continues
     * to showMyLocation; if refused it collapses the map section. Other request codes only reach
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        showMyLocation();

                    } else {
                        collapseJobInformationMapInfoLayout();
                    }
                }
                break;
        }
    }
    /**
     * A device fix counts when it is non-null and at least one of its coordinates is non-zero; the
     * job needs both lat and lon non-zero. With both, the map shows two markers zoomed to fit.
     * With a fix but no job coordinates, the map is replaced by the no-location notice. With no
     * fix, the section collapses and a retry dialog appears.
     */
    private void checkLocation()
    {
        if (location != null && (location.getLatitude() != 0.00d || location.getLongitude() != 0.00d) ){

            if(lat != 0.00d && lon != 0.00d){
                mMapView.changeMapType(MapView.MapType.STREET);

                // positions holds exactly two points, device first, and the zoom and centre
                // calculations fit both.
                positions = new ArrayList<>();
                mMyPosition = new Position(location.getLatitude(), location.getLongitude());
                mWorkPosition = new Position(lat, lon);

                positions.add(mMyPosition);
                positions.add(mWorkPosition);

                //Set my Location and the job location on the map
                updatePosition();
                try
                {
                    // Fits both points into a smaller area; a 910 by 520 fit area is passed as 660
                    // by 120. The zoom is then capped at 16, so 18.2 becomes 16 while 12.5 is
                    // kept, and the map is centred on the bounding box of both points.
                    float zoomLevel = Util.getZoomLevelToFitPositions(mScreenWidth-250, mScreenHeight-400, positions);
                    mMapView.setZoomLevelFloat(zoomLevel);

                    float np = zoomLevel < 16f ? zoomLevel : 16f;
                    mMapView.centerOnPosition(Util.getBoundingBoxToFitPositions(positions).getCenterPosition(), np);
                    mMapView.setZoomLevelFloat(np);

                    mMapView.setInfoWindowList(mInfoWindowList);

                } catch (Exception e)
                {
                    // A failure while zooming or centring is only logged; the section is still
                    // expanded and the markers stay in place.
                    Log.d(TAG, "showMyLocation: " + e.getMessage());
                }
                AnimationUtility.expand(mJobInformationMapInfoLayout);
                mJobInformationMapTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
            }else{
                mMapView.setVisibility(View.GONE);
                locationNotification.setVisibility(View.VISIBLE);
            }


        }
        else{

            // The section collapses while there is no fix and is expanded again only by the
            // success branch above.
            collapseJobInformationMapInfoLayout();

            DialogHelper dialogHelper = new DialogHelper(JobInformationActivity.this
                    , "Fetching Your Location"
                    , "Please wait at least 1 minute to find your current location.\n");
            dialogHelper.setPositiveText(getString(R.string.retry));

            // Retry reloads the location and calls checkLocation again, which shows a fresh copy
            // of this dialog if there is still no fix.
            DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    location = loadLocation();
                    dialogInterface.dismiss();
                    checkLocation();
                }
            };

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            };

            dialogHelper.setPositiveListener(retryListener);
            dialogHelper.setNegativeListener(negativeListener);
            dialogHelper.showAlertDialog();
        }
    }
    private ArrayList<Position> positions;
    /**
     * Returns the fix LocationService holds at that moment, without waiting for the service
     * started here; checkLocation treats null as no fix.
     */
    private Location loadLocation()
    {
        // This is the same setting updatePosition checks before it draws any markers.
        SettingsConfiguration.setShowMyLocation(true);
        Intent locationIntent = new Intent(JobInformationActivity.this, LocationService.class);
        startService(locationIntent);
        return LocationService.getLocation();
    }
    /**
     * Adds a visible info window, labelled with the given text, above poi. It is offset by 80% of
     * the icon height, rounded, so a 64 px tall icon gives 51. The window only goes into
     * mInfoWindowList and reaches the map when checkLocation calls setInfoWindowList. An
     * APIException at either step silently drops that window.
     */
    public void setMarkerOnPosition(String cityName, OverlayItem poi)
    {
        try {
            InfoWindow i = new InfoWindow();
            i.setPosition(poi.getPosition());
            i.setMessage(cityName);
            i.setTriangleBottom(true);
            int y = poi.getIcon().getSize().y;
            double v = (double) y * 0.8d;
            try {
                i.setOffset(new XYFloat(0.0f, (float) Math.round(v)), this.mRotationTilt);
                i.setVisible(true);
                i.setAssociatedOverlayItem(poi);
                this.mInfoWindowList.add(i);
            } catch (APIException e) {
            }
        } catch (APIException e2) {
        }
    }
    /**
     * When the show-my-location setting is on, it deletes the MY_LOCATION overlay and empties
     * mInfoWindowList first, so repeated calls don't stack markers or labels. It then adds a start
     * icon at mMyPosition and a stop icon at mWorkPosition to one new overlay. When the setting is
     * off, it only removes the overlay.
     */
    private void updatePosition()
    {
        if (SettingsConfiguration.getShowMyLocation())
        {
            try {
                mMapView.deleteOverlaysByName("MY_LOCATION");
                mInfoWindowList.clear();
                ItemizedOverlay mMyItemizedAnnotation = new ItemizedOverlay("MY_LOCATION");
                mMapView.addOverlay(mMyItemizedAnnotation);

                //my position
                BitmapFactory.Options sizeOpts = new BitmapFactory.Options();
                // Decodes the drawable at its own pixel size, without density scaling, so the icon
                // size and anchor computed below match the bitmap.
                sizeOpts.inScaled = false;

                Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.trip_start, sizeOpts);
                XYInteger imageSize = new XYInteger(image.getWidth(), image.getHeight());
                // The anchor is centred horizontally and placed at the height divided by 1.3,
                // rounded; a 48 by 64 image anchors at (24, 49).
                XYInteger anchoredPoint = new XYInteger(image.getWidth() / 2, (int) Math.round((double) image.getHeight() / 1.3));
                Icon poiIcon = new Icon(image, imageSize, anchoredPoint);

                OverlayItem poi = new OverlayItem(mMyPosition, poiIcon, "My Location", this.mRotationTilt);
                mMyItemizedAnnotation.addOverlayItem(poi);

                setMarkerOnPosition(poi.getMessage(), poi);
                mMapView.refreshMap();

                //work item position
                image = BitmapFactory.decodeResource(getResources(), R.drawable.trip_stop, sizeOpts);
                XYInteger workItemSize = new XYInteger(image.getWidth(), image.getHeight());
                XYInteger workItemAnchoredPoint = new XYInteger(image.getWidth() / 2, (int) Math.round((double) image.getHeight() / 1.3));
                Icon workItemIcon = new Icon(image, workItemSize, workItemAnchoredPoint);

                poi = new OverlayItem(mWorkPosition, workItemIcon, "Job Location", this.mRotationTilt);
                mMyItemizedAnnotation.addOverlayItem(poi);

                setMarkerOnPosition(poi.getMessage(), poi);
                mMapView.refreshMap();
            }
            catch (APIException e2) {
                // The log line depends on the debug flag. A failure keeps any markers added before
                // it and skips the rest.
                if (DebugConstants.showLogMessages)
                    Log.e(TAG, e2.getMessage());
            }
        }
        else
        {
            mMapView.deleteOverlaysByName("MY_LOCATION");
            mMapView.refreshMap();
        }
    }

    /**
     * Asks for confirmation before handing off to an external maps app. Proceed opens a geo URI
     * that searches for the job coordinates with a label; lat -26.1 and lon 28.05 give
     * geo:0,0?q=-26.1,28.05(Work Item Location). When both coordinates are 0, the same dialog is
     * turned into a single OK notice that starts no navigation.
     */
    private void NavigateToLocation()
    {
        DialogInterface.OnClickListener proceedListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Uri intentUri = Uri.parse(String.format(Locale.ENGLISH, String.format("geo:0,0?q=%s,%s(Work Item Location)", lat, lon)));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
                startActivity(mapIntent);
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        DialogHelper dialogHelper = new DialogHelper(JobInformationActivity.this, getString(R.string.title_confirm_route_to_location),
                getString(R.string.message_route_to_location), getString(R.string.proceed), getString(R.string.cancel), proceedListener,
                cancelListener, R.style.DialogStyleCenter, 0);

        //Show if No Coordinates is available
        if (lat == 0.00d && lon == 0.00d)
        {
            // Only both coordinates being 0 counts as missing here, unlike checkLocation, where
            // either one being 0 hides the map.
            dialogHelper.setNegativeText("");
            dialogHelper.setNegativeListener(null);
            dialogHelper.setPositiveListener(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialogHelper.setPositiveText(getString(R.string.ok));
            dialogHelper.setTitle(getString(R.string.nav_unavailable));
            dialogHelper.setMessage(getString(R.string.no_coordinates));
        }
        dialogHelper.showAlertDialog();
    }

    /**
     * Empties the map container before leaving, as the home button does too.
     */
    @Override
    public void onBackPressed() {
        mJobInformationMapInfoLayout.removeAllViews();
        super.onBackPressed();
    }
    /**
     * Home empties the map container and then closes the screen, reversing the activity transition
     * on API 21 and above or finishing plainly below. The call then still falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mJobInformationMapInfoLayout.removeAllViews();

                if (Build.VERSION.SDK_INT >= 21) {
                    finishAfterTransition();
                } else
                {
                    finish();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    //Interface functions
    @Override
    public void SetWorkItemStatusSuccessful() {
        // Called by the presenter after the server accepts the new status.
        SetFinishProcessing();

        // The spinner position is remembered when the job is loaded and after the server accepts a
        // change. A cancelled failure restores it.
        jobStatusSelection = mJobInformationSpinner.getSelectedItemPosition();

        // The match is against the exact spinner text; a change to InProgress also asks whether to
        // navigate to the job.
        if (mJobInformationSpinner.getSelectedItem().toString().equals("InProgress"))
        {
            NavigateToLocation();
        }

    }
    @Override
    public void SetWorkItemStatusUnSuccessful(String message, int statusCode) {
        SetFinishProcessing();

        DialogHelper dialogHelper = new DialogHelper(JobInformationActivity.this, getString(R.string.title_network_error), getString(R.string.message_failed_update_job_status));

        dialogHelper.setPositiveText(getString(R.string.retry));

        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Retry sends the same token, job id and selected status text as the update
                // button.
                mJobInformationPresenter.SetWorkItemStatus(SettingsConfiguration.getApiToken()
                        ,currentWorkItem.getId()
                        , mJobInformationSpinner.getSelectedItem().toString());
                dialogInterface.dismiss();
            }
        };
        DialogInterface.OnClickListener failListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
                mJobInformationSpinner.setSelection(jobStatusSelection);
            }
        };

        dialogHelper.setPositiveListener(retryListener);
        dialogHelper.setNegativeListener(failListener);

        if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            dialogHelper.setTitle(getString(R.string.title_timeout_error));
        }
        dialogHelper.showAlertDialog();

    }
}
