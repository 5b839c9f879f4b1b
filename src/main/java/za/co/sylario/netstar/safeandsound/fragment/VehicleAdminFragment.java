/*
 * Lets the user view and edit the active vehicle's odometer, service interval, next service and
 * licence renewal dates, name and default trip type. It loads the current values through a
 * presenter and sends each edited field back as its own update. onCreateView builds the view once
 * per instance, wires every input to a setter on a VehicleServiceInfo, and starts three loads
 * whose results arrive through the Successful and Unsuccessful callbacks. Each setter's change
 * event reaches propertyChange, which compares the form value with the loaded Vehicle, keeps one
 * changed flag per field and enables Update when any flag is true. Update asks for confirmation,
 * then updateVehicleInfo sends one request per set flag and records it in mRequestMap; each reply
 * removes its entry, and the completion dialog, whose OK reloads the data, appears once the map is
 * empty. The loaded vehicle, the form values and the pending-request map are static, so every
 * instance of this fragment shares them.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IVehicleAdminFragment;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleNextServiceInfo;
import za.co.sylario.netstar.safeandsound.model.VehicleServiceInfo;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.VehicleAdminPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IVehicleAdminPresenter;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.utility.InputFilterMinMax;
import za.co.sylario.netstar.safeandsound.utility.MeasurementSystemUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

import static za.co.sylario.netstar.safeandsound.common.DebugConstants.showLogMessages;

/**
 * Vehicle Administration fragment.
 */
public class VehicleAdminFragment extends Fragment implements IVehicleAdminFragment, DatePickerDialog.OnDateSetListener, PropertyChangeListener {

    /**
     * Tag passed to every Log call in this class, each of which runs only when showLogMessages is
     * true.
     */
    public static final String TAG = "VehicleAdminFragment";
    /**
     * Vehicle being edited, static and so shared by all instances. RetrieveVehicleAdminInfo takes
     * it from the main view, and RetrieveVehicleByVehicleIdSuccessful replaces it with the
     * reloaded record. propertyChange measures every edit against this object, so it must be
     * loaded before any field counts as changed.
     */
    private static Vehicle mActiveVehicle;
    /**
     * Values currently in the form. initialiseComponents replaces it with a new object on each
     * inflation and registers this fragment as its listener, so its setters' change events run
     * propertyChange.
     */
    private static VehicleServiceInfo mVehicleServiceInfo;
    /**
     * Keys are the UPDATE_* ids below and values are request names. An entry means an update was
     * sent and has not yet been answered.
     */
    private static HashMap<Integer, String> mRequestMap = new HashMap<>();
    /**
     * Keys for mRequestMap, one per kind of update. Each success and failure callback removes only
     * its own key, and the six values are distinct, so all six updates can be outstanding at once
     * without clashing.
     */
    private static int UPDATE_ODOMETER_REQUEST_ID = 1;
    private static int UPDATE_SERVICE_INTERVAL_REQUEST_ID = 2;
    private static int UPDATE_NEXT_SERVICE_DATE_REQUEST_ID = 3;
    private static int UPDATE_LICENSE_RENEWAL_DATE_REQUEST_ID = 4;
    private static int UPDATE_VEHICLE_NAME_ID = 5;
    private static int UPDATE_TRIP_CHANGED_ID = 6;

    private final int interval = 3000;
    private Handler handler = new Handler();
    /**
     * When run, clears any error popup shown on the vehicle label field.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mVehicleLabel.setError(null);
        }
    };

    /**
     * Created in onCreateView on the first inflation, with this fragment passed in as the view it
     * reports back to.
     */
    IVehicleAdminPresenter mVehicleAdminPresenter;
    /**
     * Each changed flag is true while its form value differs from the loaded vehicle.
     * propertyChange sets them one at a time, and updateVehicleInfo sends a request for each one
     * that is set.
     */
    boolean mCurrentOdoChanged = false;
    boolean mServiceIntervalChanged = false;
    boolean mNextServiceDateChanged = false;
    boolean mLicenseRenewalDateChanged = false;
    boolean mVehicleNameChanged = false;
    boolean mVehicleDefaultTripChanged = false;
    private TextView mRegistrationTextView;
    private TextView mMakeTextView;
    private TextView mModelTextView;
    private TextView mYearTextView;
    private TextView mNextServiceDateTextView;
    private TextView mLicenseRenewalDateTextView;
    private EditText mCurrentOdoEditText;
    private TextView mCurrentOdoMeasurementTextView;
    private EditText mServiceIntervalEditText;
    private TextView mServiceIntervalMeasurementTextView;
    private TextView mNextServiceInTextView;
    private TextView mNextServiceInMeasurementTextView;
    private Button mUpdateButton;
    /**
     * Kept across onCreateView calls. The layout, listeners and presenter are therefore built only
     * once per instance, and later calls return the same view with whatever it holds.
     */
    private View mRootView;
    /**
     * Vehicle name input. Its error popup is cleared when the scroll view scrolls, when the field
     * loses focus, and when the name fits the length limit.
     */
    private EditText mVehicleLabel;
    private RadioButton mPrivateButton;
    private RadioButton mBusinessButton;

    private ScrollView mVehicleInformationScrollView;
    private RadioGroup mTripTypeMethodRadioGroup;
    /**
     * Container for the trip-type radio group, shown or hidden by ApplyFeatureMatrix according to
     * the service deal.
     */
    private LinearLayout mDefaultTripTypeLayout;

    /**
     * Date field that the open picker writes into. showDateDialog sets it and onDateSet reads it,
     * so only one picker target is remembered at a time.
     */
    private TextView mActiveTextView;

    /**
     * Empty constructor
     */
    public VehicleAdminFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On the first call it inflates the layout, wires the widgets, creates the presenter and
     * starts loading. On every call it disables the vehicle action container, locks the navigation
     * drawer, and turns the toolbar into a back-arrow bar with this screen's title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (showLogMessages)
            Log.d(TAG, "onCreateView");

        // A non-null root means this instance built its view before, so the existing widgets and
        // their values are reused and no new fetch is started.
        if (mRootView != null) {
            if (showLogMessages)
                Log.d(TAG, "Restoring View");
        } else {
            mRootView = inflater.inflate(R.layout.fragment_vehicle_admin, container, false);
            // Must come first: it creates mVehicleServiceInfo and looks up the views that
            // RetrieveVehicleAdminInfo writes into. The presenter must then exist before the
            // retrieval calls use it.
            initialiseComponents();
            mVehicleAdminPresenter = new VehicleAdminPresenter(this);
            RetrieveVehicleAdminInfo();
        }

        getMainView().IsVehicleActionContainerEnabled(false);

        getMainView().LockNavigationDrawer(true);

        Toolbar toolbar = MainActivity.getToolbarHelper().getToolbar();
        // Swapping the drawer icon for a back arrow, together with the locked drawer, keeps the
        // user on this screen until they navigate back.
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        MainActivity.getActionBarDrawerToggle().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setTitle(getActivity().getString(R.string.title_vehicle_admin));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_vehicle_admin));

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        // Casts the hosting activity's application. It needs the fragment to be attached, because
        // getActivity is dereferenced directly.
        return (SafeAndSoundApplication) this.getActivity().getApplication();
    }

    /**
     * When offline it only shows a snackbar and leaves the form untouched. Otherwise it shows the
     * busy state, resets the date fields and unit labels, takes the active vehicle from the main
     * view, and issues three requests: next-service info, latest location and the vehicle record.
     * The busy state ends in RetrieveVehicleByVehicleIdSuccessful or in an error dialog; with no
     * active vehicle it ends at once. The retry buttons of retrieval error dialogs call this
     * again.
     */
    @Override
    public void RetrieveVehicleAdminInfo() {
        if (!CheckConnectivity.isOnline(getActivity())) {
            getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        } else {
            getMainView().SetBusyProcessing();
            setDefaultValues();
            setMeasurementSystem();

            mActiveVehicle = getMainView().GetActiveVehicle();

            if (mActiveVehicle != null) {
                mVehicleAdminPresenter.RetrieveVehicleNextServiceInfo(mActiveVehicle.getId());
                mVehicleAdminPresenter.GetActiveVehicleLatestLocation(mActiveVehicle.getId(), null);
                mVehicleAdminPresenter.RetrieveVehicleByVehicleId(mActiveVehicle.getId());
            } else {
                getMainView().SetFinishProcessing();
            }
        }
    }

    /**
     * A null vehicle is ignored, which leaves the busy state showing. Otherwise it merges the
     * fresh record into the main view's active-vehicle map, refills the form, applies the feature
     * rules, and clears the busy state.
     */
    @Override
    public void RetrieveVehicleByVehicleIdSuccessful(Vehicle vehicle) {
        if (vehicle != null) {
            // Must run before mActiveVehicle is replaced, since it reads the old object's
            // location. setVehicleInfo takes the odometer from this location, so without the
            // carry-over the reloaded record could lack one.
            vehicle.setVehicleLocation(mActiveVehicle.getVehicleLocation());
            mActiveVehicle = vehicle;
            // The main view's map must already hold an entry for this id, because each get result
            // is dereferenced without a check.
            getMainView().GetActiveVehicleMap().get(vehicle.getId()).setVehicleLocation(vehicle.getVehicleLocation());
            getMainView().GetActiveVehicleMap().get(vehicle.getId()).setServiceInterval(vehicle.getServiceInterval());
            getMainView().GetActiveVehicleMap().get(vehicle.getId()).setNextServiceDate(vehicle.getNextServiceDate());
            getMainView().GetActiveVehicleMap().get(vehicle.getId()).setVehicleLicenceRenewalDate(vehicle.getVehicleLicenceRenewalDate());
            getMainView().GetActiveVehicleMap().get(vehicle.getId()).setVehicleName(vehicle.getVehicleName());
            getMainView().GetActiveVehicleMap().get(vehicle.getId()).setDefaultTripType(vehicle.getDefaultTripType());
            // setVehicleInfo loads the form values before ApplyFeatureMatrix, because
            // ApplyFeatureMatrix copies the stored odometer, interval and name back into the edit
            // fields.
            setVehicleInfo();
            ApplyFeatureMatrix();
            // Filling the form fires propertyChange repeatedly, and that may enable Update.
            // Turning it off afterwards means a freshly loaded form starts with the button off.
            mUpdateButton.setEnabled(false);
            getMainView().SetFinishProcessing();
        }
    }

    @Override
    public void RetrieveVehicleByVehicleIdUnsuccessful(String message, int errorCode) {
        // Failures of the vehicle, service-info and location requests all share this dialog.
        // Several failing together therefore show several dialogs, and each retry restarts all
        // three loads.
        retrievalErrorDialog(message, errorCode);
    }

    @Override
    public void RetrieveVehicleServiceInfoSuccessful(VehicleNextServiceInfo vehicleNextServiceInfo) {
        // Only the next-service distance text is written. The flags and the Update button are not
        // touched.
        setVehicleNextServiceInfo(vehicleNextServiceInfo);
    }

    @Override
    public void RetrieveVehicleServiceInfoUnsuccessful(String message, int errorCode) {
        retrievalErrorDialog(message, errorCode);
    }

    @Override
    public void SuccessfulVehicleLocationsReceived(List<VehicleLocation> vehicleLocations) {
        // Only a location whose vehicle id matches the active vehicle is kept; if several match,
        // the last one wins. A later RetrieveVehicleByVehicleIdSuccessful carries the kept
        // location onto the reloaded record.
        for (VehicleLocation vehicleLocation : vehicleLocations) {
            if (mActiveVehicle != null && mActiveVehicle.getId().equals(vehicleLocation.getVehicleId())) {
                mActiveVehicle.setVehicleLocation(vehicleLocation);
            }
        }
    }

    @Override
    public void UnsuccessfulVehicleLocationsReceived(String message, int errorCode) {
        retrievalErrorDialog(message, errorCode);
    }

    @Override
    public void UpdateVehicleOdometerValueSuccessful() {
        // Removing the key before updateSuccessfulDialog matters, because that method shows
        // completion only when no keys remain.
        mRequestMap.remove(UPDATE_ODOMETER_REQUEST_ID);
        // The reload keeps this location, so it takes the reading the server has accepted.
        mActiveVehicle.getVehicleLocation().setOdometer(mVehicleServiceInfo.getCurrentOdo());
        updateSuccessfulDialog();
    }

    @Override
    public void UpdateVehicleTripTypeSuccessful() {
        mRequestMap.remove(UPDATE_TRIP_CHANGED_ID);
        updateSuccessfulDialog();
    }

    @Override
    public void UpdateVehicleTripTypeUnsuccessful(String message, int errorCode) {
        // A failure also removes its key. A later success for another field can therefore still
        // find the map empty and show the completion dialog after this failure dialog.
        mRequestMap.remove(UPDATE_TRIP_CHANGED_ID);
        updateFailedDialog(message, errorCode);
    }

    @Override
    public void UpdateVehicleOdometerValueUnsuccessful(String message, int errorCode) {
        mRequestMap.remove(UPDATE_ODOMETER_REQUEST_ID);
        updateFailedDialog(message, errorCode);
    }

    @Override
    public void UpdateVehicleServiceIntervalValueSuccessful() {
        mRequestMap.remove(UPDATE_SERVICE_INTERVAL_REQUEST_ID);
        updateSuccessfulDialog();
    }

    @Override
    public void UpdateVehicleServiceIntervalValueUnsuccessful(String message, int errorCode) {
        mRequestMap.remove(UPDATE_SERVICE_INTERVAL_REQUEST_ID);
        updateFailedDialog(message, errorCode);
    }

    @Override
    public void UpdateVehicleNextServiceDateValueSuccessful() {
        mRequestMap.remove(UPDATE_NEXT_SERVICE_DATE_REQUEST_ID);
        updateSuccessfulDialog();
    }

    @Override
    public void UpdateVehicleNextServiceDateValueUnsuccessful(String message, int errorCode) {
        mRequestMap.remove(UPDATE_NEXT_SERVICE_DATE_REQUEST_ID);
        updateFailedDialog(message, errorCode);
    }

    @Override
    public void UpdateVehicleLicenseRenewalDateValueSuccessful() {
        mRequestMap.remove(UPDATE_LICENSE_RENEWAL_DATE_REQUEST_ID);
        updateSuccessfulDialog();
    }

    @Override
    public void UpdateVehicleLicenseRenewalDateValueUnsuccessful(String message, int errorCode) {
        mRequestMap.remove(UPDATE_LICENSE_RENEWAL_DATE_REQUEST_ID);
        updateFailedDialog(message, errorCode);
    }

    @Override
    public void UpdateVehicleNameSuccessful() {
        // After the completion check, the label's current text is written into MainActivity's
        // vehicle map and the vehicle list is refreshed, so the new name shows outside this
        // screen.
        mRequestMap.remove(UPDATE_VEHICLE_NAME_ID);
        updateSuccessfulDialog();

        MainActivity.getVehicleMap().get(mActiveVehicle.getId()).setVehicleName(mVehicleLabel.getText().toString());
        MainActivity.getVehicleHelper().refreshVehicleList();
    }

    @Override
    public void UpdateVehicleNameUnsuccessful(String message, int errorCode) {
        mRequestMap.remove(UPDATE_VEHICLE_NAME_ID);
        updateFailedDialog(message, errorCode);
    }

    /**
     * Refills the form from mActiveVehicle for callers outside this class. Unlike
     * RetrieveVehicleByVehicleIdSuccessful, it does not reapply the feature rules or turn the
     * Update button off.
     */
    @Override
    public void SetVehicleInfo() {
        setDefaultValues();
        setVehicleInfo();
        setMeasurementSystem();
    }

    /**
     * Looks up every widget, connects each input to a VehicleServiceInfo setter, limits the
     * numeric inputs, routes Update to the confirmation dialog and sizes the footer. It runs once
     * per inflated view and before any data is loaded.
     */
    private void initialiseComponents() {
        mRegistrationTextView = (TextView) mRootView.findViewById(R.id.RegistrationTextView);
        mMakeTextView = (TextView) mRootView.findViewById(R.id.MakeTextView);
        mModelTextView = (TextView) mRootView.findViewById(R.id.ModelTextView);
        mYearTextView = (TextView) mRootView.findViewById(R.id.YearTextView);
        mCurrentOdoEditText = (EditText) mRootView.findViewById(R.id.CurrentOdoEditText);
        mCurrentOdoMeasurementTextView = (TextView) mRootView.findViewById(R.id.CurrentOdoMeasurementTextView);
        mServiceIntervalEditText = (EditText) mRootView.findViewById(R.id.ServiceIntervalEditText);
        mServiceIntervalMeasurementTextView = (TextView) mRootView.findViewById(R.id.ServiceIntervalMeasurementTextView);
        mNextServiceInTextView = (TextView) mRootView.findViewById(R.id.NextServiceInTextView);
        mNextServiceInMeasurementTextView = (TextView) mRootView.findViewById(R.id.NextServiceInMeasurementTextView);
        mNextServiceDateTextView = (TextView) mRootView.findViewById(R.id.NextServiceDateTextView);
        mLicenseRenewalDateTextView = (TextView) mRootView.findViewById(R.id.LicenseRenewalDateTextView);
        mUpdateButton = (Button) mRootView.findViewById(R.id.UpdateButton);
        mVehicleLabel = (EditText) mRootView.findViewById(R.id.VehicleLabelEditText);
        mPrivateButton = (RadioButton) mRootView.findViewById(R.id.VehicleAdminPrivateRadioButton);
        mBusinessButton = (RadioButton) mRootView.findViewById(R.id.VehicleAdminBusinessRadioButton);
        mVehicleInformationScrollView = (ScrollView) mRootView.findViewById(R.id.ScrollViewVehicleInfo);
        mTripTypeMethodRadioGroup = (RadioGroup) mRootView.findViewById(R.id.TripTypeMethodRadioGroup);
        mDefaultTripTypeLayout = (LinearLayout) mRootView.findViewById(R.id.DefaultTripTypeLayout);

        // Both date fields open the same picker; the field passed in is where the chosen date will
        // be written.
        mNextServiceDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(mNextServiceDateTextView);
            }
        });

        mLicenseRenewalDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(mLicenseRenewalDateTextView);
            }
        });

        //Clear the vehicle label error when the view is scrolled
        mVehicleInformationScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mVehicleLabel.getError() != null) {
                    mVehicleLabel.setError(null);
                }
            }
        });

        // A fresh object per inflation replaces the static one, and this fragment registers as its
        // listener so that each change runs propertyChange.
        mVehicleServiceInfo = new VehicleServiceInfo();
        mVehicleServiceInfo.addChangeListener(this);

        mVehicleLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Empty text is ignored, so clearing the label never reaches mVehicleServiceInfo and
            // cannot mark the name as changed. Text within the limit is stored and the error is
            // cleared. Longer text loses its last character, which starts this watcher again
            // through setText.
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    if (s.length() <= MainActivity.getMaxVehicleNameLength()) {
                        mVehicleServiceInfo.setVehicleName(s.toString());
                        mVehicleLabel.setError(null);
                    } else {
                        // Trace with a limit of 20: typing a 21st character sets the text back to
                        // 20 characters, and the nested call stores it. Control then returns here,
                        // and the error is set last. A 25-character paste is trimmed one character
                        // per nested call until 20 remain.
                        mVehicleLabel.setText(s.toString().substring(0, s.length() - 1));
                        mVehicleLabel.setSelection(mVehicleLabel.getText().length());
                        mVehicleLabel.setError("Only " + MainActivity.getMaxVehicleNameLength() + " Characters Allowed.");
                    }
                }
            }
        });

        mVehicleLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mVehicleLabel.setError(null);
                }
            }
        });

        mTripTypeMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a trip-type string; any other id, such as the -1 that
                // RadioGroup reports after clearCheck, leaves the stored type unchanged.
                switch (checkedId) {
                    case R.id.VehicleAdminBusinessRadioButton:
                        mVehicleServiceInfo.setVehicleTripType("Business");
                        break;
                    case R.id.VehicleAdminPrivateRadioButton:
                        mVehicleServiceInfo.setVehicleTripType("Private");
                        break;
                }
            }
        });

        mCurrentOdoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text fails to parse and stores 0, which propertyChange
                // treats as not changed.
                int odo = 0;
                try {
                    odo = Integer.parseInt(s.toString());
                } catch (Exception ex) {
                }
                mVehicleServiceInfo.setCurrentOdo(odo);
            }
        });

        mServiceIntervalEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the odometer field: any parse failure, including empty text, stores
                // 0 as the interval.
                int serviceInterval = 0;
                try {
                    serviceInterval = Integer.parseInt(s.toString());
                } catch (Exception ex) {
                }
                mVehicleServiceInfo.setServiceInterval(serviceInterval);
            }
        });

        mNextServiceDateTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The displayed date text is combined with the default time string into the stored
                // form. If conversion throws, the error is logged and the earlier stored date is
                // kept.
                try {
                    String formattedDate = DateTimeUtility.ToFormattedDateTime(s.toString(), getString(R.string.vehicle_admin_time_default), true);
                    mVehicleServiceInfo.setNextServiceDate(formattedDate);
                } catch (Exception ex) {
                    if (showLogMessages)
                        Log.e(TAG, ex.toString());
                }
            }
        });

        mLicenseRenewalDateTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same conversion as the next-service field. A failure leaves the previous
                    // licence renewal date in mVehicleServiceInfo.
                    String formattedDate = DateTimeUtility.ToFormattedDateTime(s.toString(), getString(R.string.vehicle_admin_time_default), true);
                    mVehicleServiceInfo.setLicenseRenewalDate(formattedDate);
                } catch (Exception ex) {
                    if (showLogMessages)
                        Log.e(TAG, ex.toString());
                }
            }
        });

        // Both numeric fields get an InputFilterMinMax bounded by 1 and 999999. updateVehicleInfo
        // further rejects values under 1000 when sending.
        mCurrentOdoEditText.setFilters(new InputFilter[]{new InputFilterMinMax(1, 999999)});
        mServiceIntervalEditText.setFilters(new InputFilter[]{new InputFilterMinMax(1, 999999)});

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonClick();
            }
        });

        // The footer height falls back to 500 pixels when the main view cannot report its action
        // container height.
        int actionContainerHeight = 500;
        try {
            actionContainerHeight = getMainView().GetVehicleActionContainerHeight();
        } catch (Exception ex) {

        }

        View footerView = mRootView.findViewById(R.id.VehicleAdminFooterView);
        // The cast requires the footer's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        layoutParams.height = actionContainerHeight;
        footerView.setLayoutParams(layoutParams);
    }

    private void updateButtonClick() {
        // Update never sends directly; only the Proceed button of the confirmation dialog runs
        // updateVehicleInfo.
        confirmRequestDialog();
    }

    /**
     * Shows the busy state, then records and sends one presenter request for each set flag, in a
     * fixed order. The odometer and interval are checked as each is reached; a value under 1000
     * ends the busy state, shows a dialog and returns. For example, with odometer 150000 and
     * interval 500 both changed, the odometer request goes out, and the interval check then stops
     * the remaining sends. Retry in updateFailedDialog runs this again for every flag still set.
     */
    private void updateVehicleInfo() {
        getMainView().SetBusyProcessing();

        if (mActiveVehicle != null && mCurrentOdoChanged) {
            // Values from 1 to 999 pass the input filter but are turned away here, before any key
            // is recorded for this field.
            if (mVehicleServiceInfo.getCurrentOdo() < 1000) {
                getMainView().SetFinishProcessing();
                showGenericDialog(getString(R.string.title_current_odo_invalid), getString(R.string.message_current_odo_invalid));
                return;
            }
            // Removing and then putting the entry keeps exactly one entry per kind of update.
            mRequestMap.remove(UPDATE_ODOMETER_REQUEST_ID);
            mRequestMap.put(UPDATE_ODOMETER_REQUEST_ID, "UpdateVehicleOdometer");
            mVehicleAdminPresenter.UpdateVehicleOdometer(mActiveVehicle.getId(), mVehicleServiceInfo.getCurrentOdo());
        }

        if (mActiveVehicle != null && mServiceIntervalChanged) {
            if (mVehicleServiceInfo.getServiceInterval() < 1000) {
                getMainView().SetFinishProcessing();
                showGenericDialog(getString(R.string.title_service_interval_invalid), getString(R.string.message_service_interval_invalid));
                return;
            }
            mRequestMap.remove(UPDATE_SERVICE_INTERVAL_REQUEST_ID);
            mRequestMap.put(UPDATE_SERVICE_INTERVAL_REQUEST_ID, "UpdateVehicleServiceInterval");
            mVehicleAdminPresenter.UpdateVehicleServiceInterval(mActiveVehicle.getId(), mVehicleServiceInfo.getServiceInterval());
        }

        if (mActiveVehicle != null && mNextServiceDateChanged) {
            mRequestMap.remove(UPDATE_NEXT_SERVICE_DATE_REQUEST_ID);
            mRequestMap.put(UPDATE_NEXT_SERVICE_DATE_REQUEST_ID, "UpdateVehicleNextServiceDate");
            mVehicleAdminPresenter.UpdateVehicleNextServiceDate(mActiveVehicle.getId(), mVehicleServiceInfo.getNextServiceDate());
        }

        if (mActiveVehicle != null && mLicenseRenewalDateChanged) {
            mRequestMap.remove(UPDATE_LICENSE_RENEWAL_DATE_REQUEST_ID);
            mRequestMap.put(UPDATE_LICENSE_RENEWAL_DATE_REQUEST_ID, "UpdateVehicleLicenseRenewalDate");
            mVehicleAdminPresenter.UpdateVehicleLicenseRenewalDate(mActiveVehicle.getId(), mVehicleServiceInfo.getLicenseRenewalDate());
        }

        if (mActiveVehicle != null && mVehicleNameChanged) {
            mRequestMap.remove(UPDATE_VEHICLE_NAME_ID);
            mRequestMap.put(UPDATE_VEHICLE_NAME_ID, "UpdateVehicleName");
            mVehicleAdminPresenter.UpdateVehicleName(mActiveVehicle.getId(), mVehicleServiceInfo.getVehicleName());
        }

        if (mActiveVehicle != null && mVehicleDefaultTripChanged) {
            mRequestMap.remove(UPDATE_TRIP_CHANGED_ID);
            mRequestMap.put(UPDATE_TRIP_CHANGED_ID, "UpdateDefaultTripType");
            mVehicleAdminPresenter.UpdateDefaultTripType(mActiveVehicle.getId(), mVehicleServiceInfo.getVehicleTripType());
        }

        // Checks the map rather than the flags, so requests still awaiting replies from an earlier
        // send also keep the busy state on. With nothing sent and nothing pending, the busy state
        // ends here.
        if (mRequestMap.size() < 1) {
            getMainView().SetFinishProcessing();
        }
    }

    /**
     * Proceed runs updateVehicleInfo and then dismisses. Cancel only dismisses, leaving the edits,
     * flags and enabled Update button as they were.
     */
    private void confirmRequestDialog() {
        String title = getString(R.string.title_confirm_vehicle_admin_update);
        String message = getString(R.string.message_confirm_vehicle_admin_update);
        String positiveText = getString(R.string.proceed);
        String negativeText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateVehicleInfo();
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        getMainView().ShowAlertDialog(title, message, positiveText, negativeText, positiveClickListener, negativeClickListener);
    }

    /**
     * Ends the busy state, then picks a dialog by status code. A timeout (408) or any code other
     * than 400 gives retry and cancel, where retry reruns the whole load. A 400 shows the server's
     * message with only OK. For example, errorCode 503 takes the last branch: network-error title,
     * generic message and Retry.
     */
    private void retrievalErrorDialog(String message, int errorCode) {
        getMainView().SetFinishProcessing();

        if (showLogMessages)
            Log.e(TAG, message + "");

        DialogInterface.OnClickListener positiveCallback = null;
        DialogInterface.OnClickListener negativeCallback = null;

        String errorMessage = message;
        String title = getString(R.string.title_retrieve_vehicle_admin_info_error);
        String positiveText = getString(R.string.ok);
        String negativeText = null;

        // The default single-button handler, reused unchanged by the 400 branch.
        DialogInterface.OnClickListener simpleClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        positiveCallback = simpleClickListener;

        //Request timeout, show alert:
        if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            title = getString(R.string.title_timeout_error);
            errorMessage = getString(R.string.message_failed_retrieving_vehicle_admin_info);
            positiveText = getString(R.string.retry);
            negativeText = getString(R.string.cancel);
            positiveCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry restarts all three loads through RetrieveVehicleAdminInfo, not just
                    // the one that failed.
                    RetrieveVehicleAdminInfo();
                    dialog.dismiss();
                }
            };
            negativeCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            errorMessage = message;
            negativeText = null;
            positiveCallback = simpleClickListener;
            negativeCallback = null;
        } else {
            title = getString(R.string.title_network_error);
            errorMessage = getString(R.string.message_failed_retrieving_vehicle_admin_info);
            positiveText = getString(R.string.retry);
            negativeText = getString(R.string.cancel);
            positiveCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RetrieveVehicleAdminInfo();
                    dialog.dismiss();
                }
            };
            negativeCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title, errorMessage, positiveText, negativeText, positiveCallback,
                negativeCallback);
    }

    private void showDateDialog(TextView textView) {
        // The target field is remembered before the picker opens, because onDateSet has no other
        // way of knowing which field to fill.
        setActiveTextView(textView);
        Calendar now = Calendar.getInstance();
        DatePickerDialog picker = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Today is the earliest date the picker allows, so past dates cannot be chosen. The picker
        // also opens on today rather than on the field's current date.
        picker.setMinDate(now);
        picker.setThemeDark(false);
        picker.show(getActivity().getFragmentManager(), "DATE_PICKER");
    }

    /**
     * One-button information dialog with no negative button, used for the odometer and interval
     * checks.
     */
    private void showGenericDialog(String title, String message) {
        DialogInterface.OnClickListener positiveCallback = null;

        String errorMessage = message;
        String positiveText = getString(R.string.ok);

        DialogInterface.OnClickListener simpleClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        positiveCallback = simpleClickListener;

        getMainView().ShowAlertDialog(title, errorMessage, positiveText, null, positiveCallback,
                null);
    }

    /**
     * Same code choice as retrievalErrorDialog, but its retry runs updateVehicleInfo, which
     * resends every field whose flag is still set, not only the one that failed. The busy state
     * ends here even while other requests are still pending.
     */
    private void updateFailedDialog(String errorResponse, int errorCode) {
        getMainView().SetFinishProcessing();

        if (showLogMessages)
            Log.e(TAG, "Response: " + errorResponse + " | Status Code: " + errorCode);

        DialogInterface.OnClickListener positiveCallback = null;
        DialogInterface.OnClickListener negativeCallback = null;

        String errorMessage = errorResponse;
        String title = getString(R.string.title_update_vehicle_admin_info_error);
        String positiveText = getString(R.string.ok);
        String negativeText = null;

        DialogInterface.OnClickListener simpleClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        positiveCallback = simpleClickListener;

        //Request timeout, show alert:
        if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            title = getString(R.string.title_timeout_error);
            errorMessage = getString(R.string.message_failed_updating_vehicle_admin_info);
            positiveText = getString(R.string.retry);
            negativeText = getString(R.string.cancel);
            positiveCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry goes straight to sending and skips the confirmation dialog.
                    updateVehicleInfo();
                    dialog.dismiss();
                }
            };
            negativeCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            errorMessage = errorResponse;
            negativeText = null;
            positiveCallback = simpleClickListener;
            negativeCallback = null;
        } else {
            title = getString(R.string.title_network_error);
            errorMessage = getString(R.string.message_failed_updating_vehicle_admin_info);
            positiveText = getString(R.string.retry);
            negativeText = getString(R.string.cancel);
            positiveCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateVehicleInfo();
                    dialog.dismiss();
                }
            };
            negativeCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title, errorMessage, positiveText, negativeText, positiveCallback,
                negativeCallback);
    }

    private void updateSuccessfulDialog() {
        // Replies still pending keep this silent. The dialog appears only when the last reply has
        // removed its key.
        if (mRequestMap.size() < 1) {
            getMainView().SetFinishProcessing();

            String title = getString(R.string.title_update_vehicle_admin_complete);
            String message = getString(R.string.message_update_vehicle_admin_complete);
            String positiveText = getString(R.string.ok);

            DialogInterface.OnClickListener positiveCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The busy state shown here ends in RetrieveVehicleByVehicleIdSuccessful or in
                    // a retrieval error dialog.
                    getMainView().SetBusyProcessing();
                    // Reloading the service info and the vehicle brings the fields back to the
                    // server values. RetrieveVehicleByVehicleIdSuccessful then turns the Update
                    // button off again.
                    mVehicleAdminPresenter.RetrieveVehicleNextServiceInfo(mActiveVehicle.getId());
                    mVehicleAdminPresenter.RetrieveVehicleByVehicleId(mActiveVehicle.getId());
                    dialog.dismiss();
                }
            };

            getMainView().ShowAlertDialog(title, message, positiveText, null, positiveCallback,
                    null);
        }
    }

    private IMainView getMainView() {
        // Every dialog, busy-state and map call in this class reaches the main view through this
        // static accessor on MainPresenter.
        return MainPresenter.getMainView();
    }

    /**
     * Sets the default values for the controls
     */
    public void setDefaultValues() {
        // Setting empty text runs both date TextWatchers with an empty string. The hint then shows
        // until setVehicleInfo writes a date.
        String strHint = getActivity().getResources().getString(R.string.please_select);
        mNextServiceDateTextView.setText("");
        mNextServiceDateTextView.setHint(strHint);
        mLicenseRenewalDateTextView.setText("");
        mLicenseRenewalDateTextView.setHint(strHint);
    }

    /**
     * Returns an active TextView
     */
    public TextView getActiveTextView() {
        return mActiveTextView;
    }

    /**
     * Sets the active TextView
     */
    public void setActiveTextView(TextView textView) {
        mActiveTextView = textView;
    }

    private void setMeasurementSystem() {
        // All three distance labels show the same unit, taken from the application's measurement
        // setting.
        String strMeasurementSystemDistance = MeasurementSystemUtility.getMeasurementSystemDistanceUnit(getSafeAndSoundApplication());
        mCurrentOdoMeasurementTextView.setText(strMeasurementSystemDistance);
        mNextServiceInMeasurementTextView.setText(strMeasurementSystemDistance);
        mServiceIntervalMeasurementTextView.setText(strMeasurementSystemDistance);
    }

    /**
     * Sets the read-only fields
     */
    public void setVehicleInfo() {
        // Fills the read-only labels and loads mVehicleServiceInfo from the vehicle; each setter
        // can fire propertyChange, which compares against this same vehicle. Any exception is
        // logged and skips the remaining steps of the try block. For example, a vehicle with no
        // location throws on the first setter, and the interval, name, trip type and dates are not
        // loaded.
        if (mActiveVehicle != null) {
            mRegistrationTextView.setText(mActiveVehicle.getRegistration());
            mMakeTextView.setText(mActiveVehicle.getMake());
            mModelTextView.setText(mActiveVehicle.getModel());
            mYearTextView.setText(String.valueOf(mActiveVehicle.getManufactureYear()));
            try {
                mVehicleServiceInfo.setCurrentOdo(mActiveVehicle.getVehicleLocation().getOdometer());
                mVehicleServiceInfo.setServiceInterval(mActiveVehicle.getServiceInterval());
                mVehicleServiceInfo.setVehicleName(mActiveVehicle.getVehicleName());
                mVehicleServiceInfo.setVehicleTripType(mActiveVehicle.getDefaultTripType());

                if (!TextUtils.isEmpty(mActiveVehicle.getNextServiceDate())) {
                    // The server date is parsed, turned into its friendly string, then formatted
                    // with the default time. propertyChange uses the same chain, so an unedited
                    // date compares equal and does not mark the field changed.
                    String strFormattedDate = DateTimeUtility.ToFormattedDateTime(DateTimeUtility.GetFriendlyDateString(DateTimeUtility.getDate(mActiveVehicle.getNextServiceDate())),
                            getString(R.string.vehicle_admin_time_default), true);
                    mVehicleServiceInfo.setNextServiceDate(strFormattedDate);
                    // The display text comes from the stored value read back in short form, and
                    // setting it runs the field's TextWatcher, which stores the date again.
                    mNextServiceDateTextView.setText(DateTimeUtility.GetFriendlyDateString(DateTimeUtility.getDateFromShortFormat(mVehicleServiceInfo.getNextServiceDate())));
                }

                if (!TextUtils.isEmpty(mActiveVehicle.getVehicleLicenceRenewalDate())) {
                    String strFormattedDate = DateTimeUtility.ToFormattedDateTime(DateTimeUtility.GetFriendlyDateString(DateTimeUtility.getDate(mActiveVehicle.getVehicleLicenceRenewalDate())),
                            getString(R.string.vehicle_admin_time_default), true);
                    mVehicleServiceInfo.setLicenseRenewalDate(strFormattedDate);
                    mLicenseRenewalDateTextView.setText(DateTimeUtility.GetFriendlyDateString(DateTimeUtility.getDateFromShortFormat(mVehicleServiceInfo.getLicenseRenewalDate())));
                }
            } catch (Exception ex) {
                if (showLogMessages)
                    Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Applies the Feature Matrix rules as against specific fields relating to the vehicle's service deal
     */
    public void ApplyFeatureMatrix() {
        // Applies every feature entry whose name equals the vehicle's service deal, in list order,
        // so with several matches the last one decides. With no match the controls keep their
        // previous state and the label is not filled. getServiceDeal must be non-null.
        List<ConfigurationSettings.Feature> vehicleFeatureList = MainActivity.getVehicleFeatures();

        if (mActiveVehicle != null) {
            for (ConfigurationSettings.Feature vehicleFeature : vehicleFeatureList) {
                if (mActiveVehicle.getServiceDeal().equals(vehicleFeature.getName())) {
                    //Current Odometer:
                    //-----------------
                    if (!vehicleFeature.getVehicleAdminCurrentOdometer()) {
                        // Clearing runs the odometer watcher with empty text, which stores 0.
                        // propertyChange then treats 0 as unchanged, so a disabled field cannot
                        // enable Update.
                        mCurrentOdoEditText.getText().clear();
                        mCurrentOdoEditText.setEnabled(false);
                        mCurrentOdoEditText.setHint(R.string.not_available);
                        mCurrentOdoEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.disabled_background));
                    } else {
                        mCurrentOdoEditText.setEnabled(true);
                        mCurrentOdoEditText.setHint(R.string.current_odo_hint);
                        mCurrentOdoEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        mCurrentOdoEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edit_text_box));
                        try {
                            // Writing the stored number back runs the watcher, which parses and
                            // stores the same value again.
                            mCurrentOdoEditText.setText(String.valueOf(mVehicleServiceInfo.getCurrentOdo()));
                        } catch (Exception ex) {
                            if (showLogMessages)
                                Log.e(TAG, ex.toString());
                        }
                    }

                    //Vehicle Label:
                    //--------------
                    mVehicleLabel.setText(mVehicleServiceInfo.getVehicleName());
                    // A blank name is cleared so that the hint shows instead of whitespace.
                    if (mVehicleLabel.getText().toString().trim().equals("")) {
                        mVehicleLabel.getText().clear();
                        mVehicleLabel.setHint(R.string.current_label_hint);
                    }

                    //Default Trip Type:
                    //--------------
                    if (vehicleFeature.getVehicleAdminSetDefaultTripType() != null) {
                        // "Hidden" or a null setting hides the layout, and any other value except
                        // "Disabled" enables the buttons and shows it. "Disabled" only disables
                        // the buttons and leaves visibility as it was, so after an earlier
                        // "Hidden" the layout stays gone.
                        if (vehicleFeature.getVehicleAdminSetDefaultTripType().equals("Hidden")) {
                            mDefaultTripTypeLayout.setVisibility(View.GONE);
                        } else if (vehicleFeature.getVehicleAdminSetDefaultTripType().equals("Disabled")) {
                            for (int i = 0; i < mTripTypeMethodRadioGroup.getChildCount(); i++) {
                                mTripTypeMethodRadioGroup.getChildAt(i).setEnabled(false);
                            }
                        } else {
                            for (int i = 0; i < mTripTypeMethodRadioGroup.getChildCount(); i++) {
                                mTripTypeMethodRadioGroup.getChildAt(i).setEnabled(true);
                            }
                            mDefaultTripTypeLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mDefaultTripTypeLayout.setVisibility(View.GONE);
                    }

                    //Set the selected trip type to the current default trip for the vehicle:
                    if (mActiveVehicle.getDefaultTripType().equals("Business")) {
                        // Checking the radio button also runs onCheckedChanged, which stores the
                        // same value again. Any default other than exactly "Business" shows as
                        // Private, and the default must be non-null for equals to be called.
                        mVehicleServiceInfo.setVehicleTripType("Business");
                        mTripTypeMethodRadioGroup.check(R.id.VehicleAdminBusinessRadioButton);
                    } else {
                        mVehicleServiceInfo.setVehicleTripType("Private");
                        mTripTypeMethodRadioGroup.check(R.id.VehicleAdminPrivateRadioButton);
                    }

                    //Service Interval Text Box:
                    //--------------------------
                    if (!vehicleFeature.getVehicleAdminServiceInterval()) {
                        mServiceIntervalEditText.getText().clear();
                        mServiceIntervalEditText.setEnabled(false);
                        mServiceIntervalEditText.setHint(R.string.not_available);
                        mServiceIntervalEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.disabled_background));
                    } else {
                        mServiceIntervalEditText.setEnabled(true);
                        mServiceIntervalEditText.setHint(R.string.service_interval_hint);
                        mServiceIntervalEditText.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        mServiceIntervalEditText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edit_text_box));
                        try {
                            mServiceIntervalEditText.setText(String.valueOf(mVehicleServiceInfo.getServiceInterval()));
                        } catch (Exception ex) {
                            if (showLogMessages)
                                Log.e(TAG, ex.toString());
                        }
                    }

                    //Next Service Interval:
                    //----------------------
                    if (!vehicleFeature.getVehicleAdminNextServiceInterval()) {
                        // Only the disabled case is handled. When the feature is allowed, the text
                        // keeps whatever setVehicleNextServiceInfo wrote.
                        mNextServiceInTextView.setText("");
                        mNextServiceInTextView.setEnabled(false);
                        mNextServiceInTextView.setText(R.string.not_available);
                        mNextServiceInTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_hint));
                        mNextServiceInTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.disabled_background));
                    }
                }
            }
        }
    }

    private void setVehicleNextServiceInfo(VehicleNextServiceInfo vehicleNextServiceInfo) {
        // A null response shows not available instead of a distance.
        if (vehicleNextServiceInfo != null) {
            mNextServiceInTextView.setText(String.valueOf(vehicleNextServiceInfo.getDistanceToNextService()));
        } else {
            mNextServiceInTextView.setText(R.string.not_available);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added. For example, 5 March arrives as
        // monthOfYear 2 and dayOfMonth 5 and becomes "03" and "05" in the format_date pattern.
        // Setting the field's text then runs its TextWatcher, which stores the formatted date.
        String strDate = String.format(getActivity().getString(R.string.format_date), String.valueOf(year), FormatDate(monthOfYear + 1), FormatDate(dayOfMonth));
        getActiveTextView().setText(strDate);
    }

    private static String FormatDate(int value) {
        // Pads to two digits: 3 becomes "03", and 12 stays "12".
        return String.format("%02d", value);
    }

    /**
     * Normalises the vehicle's stored dates with the same chain as setVehicleInfo, using "" for a
     * null date. It then recomputes only the flag named by the event; the other flags keep their
     * earlier values. Finally it enables Update when any flag is true, unless the name is over the
     * limit. Nothing is compared while no vehicle is loaded.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (showLogMessages) {
            Log.d(TAG, "Changed property: " + evt.getPropertyName() + " [old -> " + evt.getOldValue() + "] | [new -> " + evt.getNewValue() + "]");
        }

        if (mActiveVehicle != null) {
            String strNextServiceDate = "";
            String strLicenseRenewalDate = "";
            // If parsing throws, whichever string had not yet been assigned stays "", and an
            // unedited stored date then counts as changed.
            try {
                strNextServiceDate = mActiveVehicle.getNextServiceDate() != null ? DateTimeUtility.ToFormattedDateTime(DateTimeUtility.GetFriendlyDateString(DateTimeUtility.getDate(mActiveVehicle.getNextServiceDate())),
                        getString(R.string.vehicle_admin_time_default), true) : "";
                strLicenseRenewalDate = mActiveVehicle.getVehicleLicenceRenewalDate() != null ? DateTimeUtility.ToFormattedDateTime(DateTimeUtility.GetFriendlyDateString(DateTimeUtility.getDate(mActiveVehicle.getVehicleLicenceRenewalDate())),
                        getString(R.string.vehicle_admin_time_default), true) : "";
            } catch (ParseException ex) {
                if (showLogMessages)
                    Log.e(TAG, ex.toString());
            }

            if (evt.getPropertyName().equals("currentOdo")) {
                // Changed only when positive and different from the loaded value. For example,
                // with a loaded odometer of 120000, typing 120500 sets the flag and clearing the
                // field (stored as 0) clears it. The vehicle must have a location with a non-null
                // odometer.
                mCurrentOdoChanged = ((mVehicleServiceInfo.getCurrentOdo() > 0) &&
                        (mVehicleServiceInfo.getCurrentOdo() != mActiveVehicle.getVehicleLocation().getOdometer().intValue()));
            }
            if (evt.getPropertyName().equals("serviceInterval")) {
                mServiceIntervalChanged = ((mVehicleServiceInfo.getServiceInterval() > 0) &&
                        (mVehicleServiceInfo.getServiceInterval() != mActiveVehicle.getServiceInterval().intValue()));
            }
            if (evt.getPropertyName().equals("nextServiceDate")) {
                // The stored form values must be non-null when their events fire, since equals is
                // called on them.
                mNextServiceDateChanged = (!mVehicleServiceInfo.getNextServiceDate().equals(strNextServiceDate));
            }
            if (evt.getPropertyName().equals("licenseRenewalDate")) {
                mLicenseRenewalDateChanged = (!mVehicleServiceInfo.getLicenseRenewalDate().equals(strLicenseRenewalDate));
            }
            if (evt.getPropertyName().equals("vehicleName")) {
                mVehicleNameChanged = (!mVehicleServiceInfo.getVehicleName().equals(mActiveVehicle.getVehicleName()));
            }
            if (evt.getPropertyName().equals("tripType")) {
                mVehicleDefaultTripChanged = (!mVehicleServiceInfo.getVehicleTripType().equals(mActiveVehicle.getDefaultTripType()));
            }
        }

        if (showLogMessages) {
            Log.d(TAG, "mCurrentOdoChanged: " + mCurrentOdoChanged + " | " +
                    "mServiceIntervalChanged: " + mServiceIntervalChanged + " | " +
                    "mNextServiceDateChanged: " + mNextServiceDateChanged + " | " +
                    "mLicenseRenewalDateChanged: " + mLicenseRenewalDateChanged + " | " +
                    "mVehicleNameChanged: " + mVehicleNameChanged + " | " +
                    "mVehicleDefaultTripChanged: " + mVehicleDefaultTripChanged);
        }

        //If any of the vehicle info has changed, then enable the update action button:
        if (mCurrentOdoChanged ||
                mServiceIntervalChanged ||
                mNextServiceDateChanged ||
                mLicenseRenewalDateChanged ||
                mVehicleNameChanged ||
                mVehicleDefaultTripChanged) {
            mUpdateButton.setEnabled(true);
        } else {
            mUpdateButton.setEnabled(false);
        }

        // Runs after the flag check, so an over-long name turns Update off even when other fields
        // have changed.
        if (evt.getPropertyName().equals("vehicleName") && mVehicleServiceInfo.getVehicleName() != null) {
            if (mVehicleServiceInfo.getVehicleName().toString().length() <= MainActivity.getMaxVehicleNameLength()) {
                mVehicleLabel.setError(null);
            } else {
                mVehicleLabel.setError("Only " + MainActivity.getMaxVehicleNameLength() + " Characters Allowed.");
                mUpdateButton.setEnabled(false);
            }
        }
    }
}
