/*
 * Drives a form that creates or edits one alert: alert type, name, vehicles, an active time
 * window, weekdays, up to five email recipients, push delivery, and a speed threshold or geo zone
 * where the type needs one. Presenter callbacks feed the form. Vehicles build the vehicle
 * checkboxes and, in edit mode, trigger filling the form from the alert passed in the intent,
 * while choosing Geo Zone requests zones. Saving runs ordered checks, then saveAlertNotification
 * turns the controls into channels and property/operator/value rules that the presenter submits.
 * Many listeners write the Save button's enabled state, so whichever runs last decides it.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.AlertGeoZoneSpinnerAdapter;
import za.co.sylario.netstar.safeandsound.common.AlertTypeConstants;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.RuleConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.AlertNotification;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.presenter.AlertAddEditPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IAlertAddEditPresenter;
import za.co.sylario.netstar.safeandsound.utility.AnimationUtility;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.utility.EmailUtility;
import za.co.sylario.netstar.safeandsound.utility.InputFilterMinMax;
import za.co.sylario.netstar.safeandsound.utility.MeasurementSystemUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IAlertAddEditView;

/**
 * Implements IAlertAddEditView so the presenter can report request results back here, and
 * TimePickerDialog.OnTimeSetListener so the picker opened by ShowTimeDialog delivers the chosen
 * time to onTimeSet.
 */
public class AlertAddEditActivity extends BaseActivity implements IAlertAddEditView, TimePickerDialog.OnTimeSetListener
{
    /**
     * Log tag; every log call in this class is gated by DebugConstants.showLogMessages.
     */
    private String TAG = "AlertAddEditActivity";
    /**
     * Mode flag read from the "ACTION" intent extra in init. The code compares it with "CREATE"
     * and "EDIT" to choose titles, the Save label, which sections open, whether the type can
     * change and whether the form is filled from an existing alert.
     */
    private static String ALERT_ACTION_TYPE = "CREATE";
    /**
     * The alert passed in for editing. In CREATE mode init replaces it with an empty
     * AlertNotification, so saveAlertNotification can still read its channels.
     */
    private AlertNotification mCurrentAlertNotification;

    /**
     * Created in onSetPresenters; every network request on this screen goes through it.
     */
    private IAlertAddEditPresenter mAlertAddEditPresenter;

    /**
     * Set by RequestSubscriberInfoSuccessful. SaveAlertButtonClick will not submit while it is
     * null, because saveAlertNotification reads its id as the vehicle owner id.
     */
    private Subscriber mSubscriber;

    /**
     * Vehicles from the last SuccessfulVehiclesReceived, sorted by registration. Used to map
     * checkbox text back to vehicle ids when reading and writing VehicleId rules.
     */
    private ArrayList<Vehicle> mVehicleList = new ArrayList<>();

    /**
     * Sections whose visibility depends on the chosen alert type; SetContainers resets them and
     * the type spinner listener reveals the type-specific ones.
     */
    private LinearLayout mSpeedRulePropertyContainer, mGeoZoneRulePropertyContainer, mVehicleListContainer, mTimePropertyContainer,
            mNotificationsContainer;
    private Button mSaveAlertButton, mCreateNewZoneButton;
    private SwitchCompat mEnableAlertSwitch, mPushNotificationsSwitch;
    private Spinner mZoneListSpinner, mZoneDescriptionSpinner, mAlertSpinner;
    private TextView mEnableAlertTextView, mDisableAlertTextView, mGeoZoneHeadingTextView, mNotificationsHeadingTextView,
            mSpeedHeadingTextView, mTimeHeadingTextView, mVehiclesHeadingTextView, mAlertDescriptionTextView,
            mSpeedLimitDescriptionTextView, mSpeedUnitTextView;
    /**
     * Collapsible bodies under each heading, opened and closed through AnimationUtility;
     * mAlertDescriptionContainer holds the text describing the chosen type.
     */
    private LinearLayout mGeoZoneContentLinearLayout, mNotificationsContentLinearLayout, mSpeedContentLinearLayout,
            mTimeContentLinearLayout, mVehiclesContentLinearLayout, mAlertDescriptionContainer;
    private EditText mSpeedThresholdEditText, mRuleNameEditText;
    /**
     * checkBoxAll is the inflated select-all box, added as the first child of the vehicle layout
     * in SuccessfulVehiclesReceived rather than declared in the layout file.
     */
    private CheckBox mAnytimeCheckBox, mAllWeekCheckBox, checkBoxAll;
    private RadioButton mSetLimitRadioButton, mUseRoadSpeedRadioButton;
    private RadioGroup mSpeedRuleRadioGroup;

    /**
     * Seven day boxes in Monday-to-Sunday order. Their label text is what createDateRule sends and
     * what populateEditAlertPage matches against stored DayOfWeek values.
     */
    private List<CheckBox> mWeekCheckBoxList;
    /**
     * The real zone adapter. The zone spinner may instead hold the hint adapter from SetEmptyZone,
     * and SaveAlertButtonClick compares the spinner's adapter with this one to tell the two apart.
     */
    private AlertGeoZoneSpinnerAdapter mAlertGeoZoneSpinnerAdapter;
    private ArrayAdapter<String> mAlertTypeSpinnerAdapter;
    /**
     * The real zone-type adapter, created in GetGeoZonesSuccessful; the same adapter-identity
     * check detects the "Zone Type" hint.
     */
    private ArrayAdapter<String> mGeoZoneTypeSpinnerAdapter;
    /**
     * The object that is submitted. Its editor metadata changes with the chosen type, and
     * saveAlertNotification fills the rest just before each submit, replacing channels and rules
     * each time.
     */
    private AlertNotification mNewAlertNotification = new AlertNotification();
    /**
     * Five recipient fields. Blank fields are skipped both when validating and when building Email
     * channels.
     */
    private List<EditText> mRecipientList;

    /**
     * Which of the two time views opened the picker, so onTimeSet knows whether the picked time is
     * the start or the end.
     */
    private TextView mActiveTextView;
    private ScrollView mScrollView;
    /**
     * Created once by getSpeedThresholdTextWatcher and reused, so the same instance can be both
     * added to and removed from the threshold field.
     */
    private TextWatcher mSpeedThresholdTextWatcher = null;

    /**
     * Registers with EventBus before setDefaults, so RefreshZoneManagement events can reach
     * onEventMainThread. setDefaults dereferences bound views and the presenter, so both must
     * already be assigned when super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setDefaults();
    }

    /**
     * Reads the mode and the alert from the launching intent, then sets the up arrow and the
     * title. It runs at the top of onSetControls, so ALERT_ACTION_TYPE is known before the Save
     * label and the type spinner's enabled state are chosen there.
     */
    private void init()
    {
        Intent calledIntent = getIntent();
        if (calledIntent != null)
        {
            // getStringExtra gives null when the extra is absent; the equals calls that follow
            // need the caller to pass "ACTION".
            ALERT_ACTION_TYPE = calledIntent.getStringExtra("ACTION");
            mCurrentAlertNotification = (AlertNotification) calledIntent.getSerializableExtra("ALERT_NOTIFICATION_ITEM");
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(getApplicationContext(),
                    R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
            actionBar.setTitle(ALERT_ACTION_TYPE.equals("CREATE") ? R.string.title_activity_add_alert : R.string.title_activity_edit_alert);
        }

        // Only CREATE starts from a blank alert. Otherwise the deserialized intent alert is kept,
        // both for filling the form and for its id on update.
        if (ALERT_ACTION_TYPE.equals("CREATE"))
        {
            mCurrentAlertNotification = new AlertNotification();
        }
    }

    /**
     * Starts the vehicle and subscriber requests, then sets the starting form state. CREATE gets
     * an empty name, the alert enabled, Anytime and All week ticked and every section open. Other
     * modes start collapsed, because populateEditAlertPage fills the values once the vehicles
     * arrive.
     */
    private void setDefaults()
    {
        getVehicles(); // Get vehicles to be displayed in the list.
        RetrieveSubscriberDetails(); // Retrieve Subscriber information.
        
        if (ALERT_ACTION_TYPE.equals("CREATE"))
        {
            mRuleNameEditText.setText("");
            mEnableAlertSwitch.setChecked(true);    // Default to alert enabled.
            mAnytimeCheckBox.setChecked(true);     // Default to Anytime checked      
            mAllWeekCheckBox.setChecked(true);
            // Opening every section also enables Save, because expandTimeContentLayout does so.
            expandAllContentLayouts();
        }
        else
        {
            collapseAllContentLayouts();
        }
    }

    /**
     * Removes the EventBus registration made in onCreate, so no events are delivered to a
     * destroyed screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The toolbar up arrow closes the screen. On API 21 and later finishAfterTransition runs any
     * return transition before finishing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition();
                else finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The presenter receives this activity as its view so it can call the Successful and
     * Unsuccessful callbacks below.
     */
    @Override
    protected void onSetPresenters()
    {
        mAlertAddEditPresenter = new AlertAddEditPresenter(this);
    }

    /**
     * Binds every control, installs the 1–999 filter on the threshold field and shows the speed
     * unit for the configured measurement system. init runs first because the Save label and
     * whether the alert type can be changed depend on the mode it reads.
     */
    @Override
    protected void onSetControls()
    {
        init();
        mAlertDescriptionContainer = (LinearLayout) findViewById(R.id.AlertDescriptionContainer);
        mSpeedRulePropertyContainer = (LinearLayout) findViewById(R.id.SpeedRulePropertyContainer);
        mGeoZoneRulePropertyContainer = (LinearLayout) findViewById(R.id.GeoZoneRulePropertyContainer);
        mVehicleListContainer = (LinearLayout) findViewById(R.id.VehicleListContainer);
        mTimePropertyContainer = (LinearLayout) findViewById(R.id.TimePropertyContainer);
        mNotificationsContainer = (LinearLayout) findViewById(R.id.NotificationsContainer);

        mScrollView = (ScrollView) findViewById(R.id.AlertAddEditScrollView);

        mAlertSpinner = (Spinner) findViewById(R.id.AlertSpinner);
        mAlertDescriptionTextView = (TextView) findViewById(R.id.AlertDescriptionTextView);
        mRuleNameEditText = (EditText) findViewById(R.id.RuleNameEditText);
        mEnableAlertSwitch = (SwitchCompat) findViewById(R.id.EnableAlertSwitch);
        mSpeedRuleRadioGroup = (RadioGroup) findViewById(R.id.SpeedRuleRadioGroup);
        mSpeedThresholdEditText = (EditText) findViewById(R.id.SpeedThresholdEditText);
        mSpeedUnitTextView = (TextView) findViewById(R.id.SpeedUnitTextView);
        mZoneDescriptionSpinner = (Spinner) findViewById(R.id.ZoneDescriptionSpinner);
        mZoneListSpinner = (Spinner) findViewById(R.id.ZoneListSpinner);
        mCreateNewZoneButton = (Button) findViewById(R.id.CreateNewZoneButton);
        mAnytimeCheckBox = (CheckBox) findViewById(R.id.AnyTimeCheckbox);
        mEnableAlertTextView = (TextView) findViewById(R.id.EnableAlertTextView);
        mDisableAlertTextView = (TextView) findViewById(R.id.DisableAlertTextView);
        mAllWeekCheckBox = (CheckBox) findViewById(R.id.AllWeekCheckbox);
        mPushNotificationsSwitch = (SwitchCompat) findViewById(R.id.PushNotificationsSwitch);

        mGeoZoneContentLinearLayout = (LinearLayout) findViewById(R.id.GeoZoneContentLinearLayout);
        mNotificationsContentLinearLayout = (LinearLayout) findViewById(R.id.NotificationContentLinearLayout);
        mSpeedContentLinearLayout = (LinearLayout) findViewById(R.id.SpeedContentLinearLayout);
        mTimeContentLinearLayout = (LinearLayout) findViewById(R.id.TimeContentLinearLayout);
        mVehiclesContentLinearLayout = (LinearLayout) findViewById(R.id.VehicleContentLinearLayout);

        mGeoZoneHeadingTextView = (TextView) findViewById(R.id.GeoZoneHeadingTextView);
        mNotificationsHeadingTextView = (TextView) findViewById(R.id.NotificationsHeadingTextView);
        mSpeedHeadingTextView = (TextView) findViewById(R.id.SpeedHeadingTextView);
        mTimeHeadingTextView = (TextView) findViewById(R.id.TimeHeadingTextView);
        mVehiclesHeadingTextView = (TextView) findViewById(R.id.VehiclesHeadingTextView);

        mSetLimitRadioButton = (RadioButton) findViewById(R.id.SetLimitRadioButton);
        mUseRoadSpeedRadioButton = (RadioButton) findViewById(R.id.UseRoadSpeedRadioButton);
        mSpeedLimitDescriptionTextView = (TextView) findViewById(R.id.SpeedLimitDescriptionTextView);

        // Apply SpeedThreshold measurement system.
        mSpeedThresholdEditText.setFilters(new InputFilter[]{new InputFilterMinMax(1, 999)});
        mSpeedUnitTextView.setText(MeasurementSystemUtility.getMeasurementSystemSpeedUnit(getSafeAndSoundApplication()));

        // Order matters: createDateRule emits the day names in this order.
        mWeekCheckBoxList = new ArrayList<>();
        mWeekCheckBoxList.add((CheckBox) findViewById(R.id.MondayCheckbox));
        mWeekCheckBoxList.add((CheckBox) findViewById(R.id.TuesdayCheckbox));
        mWeekCheckBoxList.add((CheckBox) findViewById(R.id.WednesdayCheckbox));
        mWeekCheckBoxList.add((CheckBox) findViewById(R.id.ThursdayCheckbox));
        mWeekCheckBoxList.add((CheckBox) findViewById(R.id.FridayCheckbox));
        mWeekCheckBoxList.add((CheckBox) findViewById(R.id.SaturdayCheckbox));
        mWeekCheckBoxList.add((CheckBox) findViewById(R.id.SundayCheckbox));

        // populateEditAlertPage and saveAlertNotification both use list order, so the first stored
        // Email channel goes to the first field.
        mRecipientList = new ArrayList<>();
        mRecipientList.add((EditText) findViewById(R.id.Recipient1EmailEditText));
        mRecipientList.add((EditText) findViewById(R.id.Recipient2EmailEditText));
        mRecipientList.add((EditText) findViewById(R.id.Recipient3EmailEditText));
        mRecipientList.add((EditText) findViewById(R.id.Recipient4EmailEditText));
        mRecipientList.add((EditText) findViewById(R.id.Recipient5EmailEditText));

        // These texts must stay in HH:mm form, because ShowTimeDialog, onTimeSet and
        // createTimeRule read them back as times.
        mEnableAlertTextView.setText(this.getString(R.string.trip_search_from_time_default));
        mDisableAlertTextView.setText(this.getString(R.string.trip_search_to_time_default));

        boolean alertTypeIsNew = ALERT_ACTION_TYPE.equals("CREATE");
        int actionText = alertTypeIsNew ? R.string.save : R.string.update;
        mSaveAlertButton = (Button) findViewById(R.id.SaveAlertButton);
        mSaveAlertButton.setText(actionText);

        // Event Type Spinner Items.
        ArrayList<String> alertTypeList = AlertTypeConstants.getAlertTypeList();
        // Sorting makes spinner positions alphabetical. populateEditAlertPage finds the stored
        // type by matching text, not by index, so it does not depend on this order.
        Collections.sort(alertTypeList);
        mAlertTypeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_title_item, alertTypeList);
        mAlertTypeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_detail_dropdown_item);
        mAlertSpinner.setAdapter(mAlertTypeSpinnerAdapter);
        // The type can be chosen only when creating. In edit mode the spinner is disabled, and its
        // selection is set in code by populateEditAlertPage.
        mAlertSpinner.setEnabled(alertTypeIsNew);
    }

    /**
     * Resets visibility to the baseline that every alert type shares. Description, speed and geo
     * sections are hidden; vehicles, time, notifications and Save are shown, and Save is enabled.
     * Each branch of the type listener calls this first and then reveals its own sections.
     */
    private void SetContainers(String title)
    {
        mAlertDescriptionTextView.setText(title);
        mAlertDescriptionContainer.setVisibility(View.GONE);
        mSpeedRulePropertyContainer.setVisibility(View.GONE);
        mGeoZoneRulePropertyContainer.setVisibility(View.GONE);
        mVehicleListContainer.setVisibility(View.VISIBLE);
        mTimePropertyContainer.setVisibility(View.VISIBLE);
        mNotificationsContainer.setVisibility(View.VISIBLE);
        mSaveAlertButton.setVisibility(View.VISIBLE);
        mSaveAlertButton.setEnabled(true);
    }

    /**
     * Wires the listeners for every control. Most of them set Save's enabled state from a partial
     * check, so its value reflects the last event handled; SaveAlertButtonClick repeats the full
     * validation before anything is sent.
     */
    @Override
    protected void onSetHandlers()
    {
        mAlertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // For any type other than Speeding, the cached threshold watcher is detached, so
                // threshold edits stop changing Save. Calling the getter also sets Save from the
                // rule name alone.
                boolean speedingSelected = mAlertSpinner.getSelectedItem().toString().matches("Speeding");
                if (!speedingSelected)
                    mSpeedThresholdEditText.removeTextChangedListener(getSpeedThresholdTextWatcher(true));
                // The spinner label becomes the editor metadata. Geo Zone overrides it below with
                // "Geo-Fencing", which populateEditAlertPage maps back to the Geo Zone item.
                mNewAlertNotification.setEditorMetadata(mAlertSpinner.getSelectedItem().toString());
                switch (mAlertSpinner.getSelectedItem().toString())
                {
                    case "Speeding":
                        SetContainers(getString(R.string.alert_desc_speeding));
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        mSpeedRulePropertyContainer.setVisibility(View.VISIBLE);
                        // Only CREATE opens the speed section here; in edit mode it stays
                        // collapsed as setDefaults left it.
                        if (ALERT_ACTION_TYPE.equals("CREATE"))
                            expandSpeedContentLayout();
                        mSpeedThresholdEditText.addTextChangedListener(getSpeedThresholdTextWatcher(false));
                        // Setting the text to itself fires the watcher just added, so the
                        // threshold error and Save state match the current value straight away.
                        // Example: an empty field gets the missing-threshold error and Save is
                        // disabled.
                        mSpeedThresholdEditText.setText(mSpeedThresholdEditText.getText().toString());
                        break;
                    case "Impacts":
                        SetContainers(getString(R.string.alert_desc_impacts));
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        break;
                    case "Acceleration":
                        SetContainers(getString(R.string.alert_desc_acceleration));
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        break;
                    case "Cornering":
                        SetContainers(getString(R.string.alert_desc_cornering));
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        break;
                    case "Lane-Change":
                        SetContainers(getString(R.string.alert_desc_lane_change));
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        break;
                    case "Braking":
                        SetContainers(getString(R.string.alert_desc_braking));
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        break;
                    case "Geo Zone":
                        // Zones are fetched each time Geo Zone is chosen. When offline, only a
                        // snackbar appears and the zone spinners keep what they held before.
                        RetrieveGeoZones();
                        mNewAlertNotification.setEditorMetadata("Geo-Fencing");
                        SetContainers(getString(R.string.alert_desc_geo_zone));
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        mGeoZoneRulePropertyContainer.setVisibility(View.VISIBLE);
                        if (ALERT_ACTION_TYPE.equals("CREATE"))
                            expandGeoZoneContentLayout();
                        break;
                    case "Time Rule":
                        SetContainers(getString(R.string.alert_desc_time_rule));
                        mAlertDescriptionTextView.setText(R.string.alert_desc_time_rule);
                        mAlertDescriptionContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Each recipient field validates on every keystroke. The loop variable is effectively
        // final, so each watcher checks its own field.
        for (EditText recipient : mRecipientList)
        {
            recipient.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    isValidEmailRecipients(recipient);
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });
        }

        mEnableAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Updates the pending alert at once; saveAlertNotification sets the active flag
                // again from the switch, so the two agree at submit time.
                mNewAlertNotification.setActive(isChecked);
                mSaveAlertButton.setEnabled(true);
            }
        });

        // Opens zone creation in CREATE mode. This screen reloads its zone list when a
        // RefreshZoneManagement event arrives.
        mCreateNewZoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AlertAddEditActivity.this, ZoneMapActivity.class);
                intent.putExtra("ACTION", "CREATE");
                startActivity(intent);
            }
        });

        mSaveAlertButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Recomputes allEmailValid from the error markers that isValidEmailRecipients set.
                // A field still marked invalid replaces the confirm dialog with a validation
                // error.
                CheckAllEmails();
                if (allEmailValid)
                {
                    int title = ALERT_ACTION_TYPE.equals("CREATE")
                            ? R.string.title_confirm_create_alert_dialog : R.string.title_confirm_edit_alert_dialog;
                    String titleString = getString(title);
                    String messageString = getString(R.string.message_proceed);
                    String positiveButtonText = getString(R.string.proceed);
                    String negativeButtonText = getString(R.string.cancel);

                    DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Field validation runs only after the user confirms, so
                            // SaveAlertButtonClick may still show its own error dialog at this
                            // point.
                            SaveAlertButtonClick();
                            dialog.dismiss();
                        }
                    };

                    DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    };

                    // Display as a message dialog.
                    ShowAlertDialog(titleString, messageString, positiveButtonText, negativeButtonText,
                            positiveButtonClickListener, negativeButtonClickListener);
                }
                else
                {
                    String dialogMessage = "Please enter a valid Email Recipient.\n";
                    String positiveText = getString(R.string.ok);

                    DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    };

                    ShowAlertDialog("Validation Error", dialogMessage, positiveText, null, positiveAction, null);
                }
            }
        });

        mEnableAlertTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records the source view before the picker opens, so onTimeSet writes the result
                // into the right field.
                mActiveTextView = mEnableAlertTextView;
                ShowTimeDialog(mEnableAlertTextView);
            }
        });

        mDisableAlertTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActiveTextView = mDisableAlertTextView;
                ShowTimeDialog(mDisableAlertTextView);
            }
        });

        mAnytimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Ticking Anytime greys out and disables both time fields. While it is ticked
                // createTimeRule sends the full-day default; otherwise it sends the displayed
                // range.
                if (isChecked)
                {
                    mEnableAlertTextView.setEnabled(false);
                    mDisableAlertTextView.setEnabled(false);
                    mEnableAlertTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
                    mDisableAlertTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
                }
                else
                {
                    mEnableAlertTextView.setEnabled(true);
                    mDisableAlertTextView.setEnabled(true);
                    mEnableAlertTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_edit_text));
                    mDisableAlertTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_edit_text));
                }
            }
        });

        mAllWeekCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // All week disables the day boxes without changing their ticks, so individual
                // choices come back if it is unticked. createDateRule ignores them while it is
                // ticked.
                if (isChecked)
                {
                    for (int i = 0; i < mWeekCheckBoxList.size(); i++)
                    {
                        mWeekCheckBoxList.get(i).setEnabled(false);
                        mWeekCheckBoxList.get(i).setAlpha(0.6f);
                        mWeekCheckBoxList.get(i).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
                    }
                }
                else
                {
                    for (int i = 0; i < mWeekCheckBoxList.size(); i++)
                    {
                        mWeekCheckBoxList.get(i).setEnabled(true);
                        mWeekCheckBoxList.get(i).setAlpha(1f);
                        mWeekCheckBoxList.get(i).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.label_on_white_text_color));
                    }
                }
            }
        });

        for (CheckBox checkbox : mWeekCheckBoxList)
        {
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Counts ticked days after every change. When none remain, the All week box is
                    // enabled and recoloured; createDateRule also falls back to all seven days
                    // when no day is ticked.
                    int checkedDaysCount = 0;
                    for (int i = 0; i < mWeekCheckBoxList.size(); i++)
                    {
                        if (mWeekCheckBoxList.get(i).isChecked())
                            checkedDaysCount++;
                    }
                    if (checkedDaysCount == 0)
                    {
                        mAllWeekCheckBox.setEnabled(true);
                        mAllWeekCheckBox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.label_on_white_text_color));
                    }
                }
            });
        }

        mZoneListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Any zone pick first disables Save, then enables it only when a rule name has
                // been typed.
                mSaveAlertButton.setEnabled(false);
                if (i >= 0) // Zone has been selected.
                {
                    if (mRuleNameEditText.getText().toString().length() > 0)
                        mSaveAlertButton.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Each heading toggles its body based on current visibility; the five headings below
        // follow the same pattern.
        mGeoZoneHeadingTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mGeoZoneContentLinearLayout.getVisibility() == View.VISIBLE)
                    collapseGeoZoneContentLayout();
                else
                    expandGeoZoneContentLayout();
            }
        });

        mNotificationsHeadingTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mNotificationsContentLinearLayout.getVisibility() == View.VISIBLE)
                    collapseNotificationsContentLayout();
                else
                    expandNotificationsContentLayout();
            }
        });

        mSpeedHeadingTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mSpeedContentLinearLayout.getVisibility() == View.VISIBLE)
                    collapseSpeedContentLayout();
                else
                    expandSpeedContentLayout();
            }
        });

        mTimeHeadingTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mTimeContentLinearLayout.getVisibility() == View.VISIBLE)
                    collapseTimeContentLayout();
                else
                    expandTimeContentLayout();
            }
        });
        mVehiclesHeadingTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mVehiclesContentLinearLayout.getVisibility() == View.VISIBLE)
                    collapseVehiclesContentLayout();
                else
                    expandVehiclesContentLayout();
            }
        });
        mPushNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Any push toggle enables Save; the switch itself is read only in
                // saveAlertNotification and populateEditAlertPage.
                mSaveAlertButton.setEnabled(true);
            }
        });
        // The two radio buttons only change the explanatory text. createSpeedRule reads which
        // child of the group is checked to choose Speed or OverSpeeding.
        mSetLimitRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    mSpeedLimitDescriptionTextView.setText(R.string.set_fixed_limit);
            }
        });
        mUseRoadSpeedRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    mSpeedLimitDescriptionTextView.setText(R.string.set_threshold);
            }
        });
        mRuleNameEditText.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                // Clears the name error whenever the view tree scrolls; afterTextChanged sets it
                // again if the name is edited to empty.
                if (mRuleNameEditText.getError() != null)
                    mRuleNameEditText.setError(null);
            }
        });
        mRuleNameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty name shows the error and disables Save, and a non-empty one enables it.
                // The type-specific checks that follow may then disable it again.
                if (s.toString().length() > 0)
                {
                    mRuleNameEditText.setError(null);
                    mSaveAlertButton.setEnabled(true);
                }
                else
                {
                    mRuleNameEditText.setError(getString(R.string.rule_name_missing));
                    mSaveAlertButton.setEnabled(false);
                }

                switch (mAlertSpinner.getSelectedItem().toString())
                {
                    case "Speeding":
                        // Setting the threshold text to itself fires the threshold watcher, so a
                        // missing threshold still disables Save after a name edit.
                        mSpeedThresholdEditText.setText(mSpeedThresholdEditText.getText().toString());
                        break;
                    // For geo zones Save is enabled only when a zone position exists and the name
                    // is non-empty.
                    case "Geo Zone": // Geo Zone Handler
                        mSaveAlertButton.setEnabled(false);
                        if (mZoneListSpinner.getSelectedItemPosition() >= 0)
                        {
                            if (mRuleNameEditText.getText().toString().length() > 0)
                                mSaveAlertButton.setEnabled(true);
                        }
                    default:
                        break; // Do Nothing.
                }
            }
        });
    }

    /**
     * Returns the single cached threshold watcher, creating it on first use, and sets Save's state
     * as a side effect. With true, used when the type is not Speeding, Save is enabled only when a
     * name exists. With false it also needs a threshold. Example: name "Trip", empty threshold,
     * false: Save stays disabled.
     */
    private TextWatcher getSpeedThresholdTextWatcher(boolean disableTextChangeListener)
    {
        mSaveAlertButton.setEnabled(false);
        if (disableTextChangeListener)
        {
            if (mRuleNameEditText.getText().toString().length() > 0)
                mSaveAlertButton.setEnabled(true);
        }
        else
        {
            if (mRuleNameEditText.getText().toString().length() > 0)
                if (mSpeedThresholdEditText.getText().toString().length() > 0)
                    mSaveAlertButton.setEnabled(true);
        }
        if (mSpeedThresholdTextWatcher == null)
        {
            mSpeedThresholdTextWatcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // A non-empty threshold clears the error and enables Save without rechecking
                    // the name; an empty one shows the missing-threshold error.
                    if (s.toString().length() > 0)
                    {
                        mSpeedThresholdEditText.setError(null);
                        mSaveAlertButton.setEnabled(true);
                    }
                    else
                    {
                        mSpeedThresholdEditText.setError(getString(R.string.rule_speed_threshold_missing));
                        mSaveAlertButton.setEnabled(false);
                    }
                }
            };
        }
        return mSpeedThresholdTextWatcher;
    }

    /**
     * Used for edit mode, so a loaded alert opens with every section closed.
     */
    private void collapseAllContentLayouts()
    {
        collapseGeoZoneContentLayout();
        collapseNotificationsContentLayout();
        collapseSpeedContentLayout();
        collapseTimeContentLayout();
        collapseVehiclesContentLayout();
    }

    /**
     * Used for CREATE, so every section of a new alert is open.
     */
    private void expandAllContentLayouts()
    {
        expandGeoZoneContentLayout();
        expandNotificationsContentLayout();
        expandSpeedContentLayout();
        expandTimeContentLayout();
        expandVehiclesContentLayout();
    }

    /**
     * Each expand and collapse pair animates through AnimationUtility and sets the heading's left
     * icon: the collapse icon while open, the expand icon while closed.
     */
    private void expandGeoZoneContentLayout()
    {
        AnimationUtility.expand(mGeoZoneContentLinearLayout);
        mGeoZoneHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }

    private void collapseGeoZoneContentLayout()
    {
        AnimationUtility.collapse(mGeoZoneContentLinearLayout);
        mGeoZoneHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }

    private void expandNotificationsContentLayout()
    {
        AnimationUtility.expand(mNotificationsContentLinearLayout);
        mNotificationsHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }

    private void collapseNotificationsContentLayout()
    {
        AnimationUtility.collapse(mNotificationsContentLinearLayout);
        mNotificationsHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }

    private void expandSpeedContentLayout()
    {
        AnimationUtility.expand(mSpeedContentLinearLayout);
        mSpeedHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }

    private void collapseSpeedContentLayout()
    {
        AnimationUtility.collapse(mSpeedContentLinearLayout);
        mSpeedHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }

    private void expandTimeContentLayout()
    {
        // Unlike the other sections, opening the time section also enables Save.
        mSaveAlertButton.setEnabled(true);
        AnimationUtility.expand(mTimeContentLinearLayout);
        mTimeHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }

    private void collapseTimeContentLayout()
    {
        AnimationUtility.collapse(mTimeContentLinearLayout);
        mTimeHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }

    private void expandVehiclesContentLayout()
    {
        AnimationUtility.expand(mVehiclesContentLinearLayout);
        mVehiclesHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collapse, 0, 0, 0);
    }

    private void collapseVehiclesContentLayout()
    {
        AnimationUtility.collapse(mVehiclesContentLinearLayout);
        mVehiclesHeadingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand, 0, 0, 0);
    }

    /**
     * Validates one recipient field and returns whether it passes. A blank field passes. An
     * invalid address sets the field's error, disables Save and clears allEmailValid at once.
     * Otherwise CheckAllEmails rescans every field, because another field may still be marked
     * invalid.
     */
    private boolean isValidEmailRecipients(EditText editText)
    {
        boolean execute = false;
        boolean isEmailValid = false;
        if (!editText.getText().toString().isEmpty())
        {
            execute = true;
            if (EmailUtility.isValidEmail(editText.getText().toString()))
            {
                editText.setError(null);
                isEmailValid = true;
            }
            else
            {
                editText.setError(getString(R.string.invalid_email_address));
            }
        }
        // execute is true only for a non-blank field, so blank fields go straight to the full
        // rescan.
        if (execute)
        {
            if (!isEmailValid)
            {
                mSaveAlertButton.setEnabled(false);
                allEmailValid = false;
                return false;
            }
        }
        CheckAllEmails();
        return true;
    }

    /**
     * Result of the last email scan; the Save click reads it right after calling CheckAllEmails.
     */
    private boolean allEmailValid;

    /**
     * Recomputes allEmailValid from the error markers on non-blank recipient fields and sets Save
     * to match. It relies on getError, so it depends on isValidEmailRecipients having run after
     * each edit. Example: one field still showing the invalid-address error and the rest blank
     * gives false and disables Save.
     */
    private void CheckAllEmails()
    {
        allEmailValid = true;
        for (EditText editText : mRecipientList)
        {
            if (!editText.getText().toString().isEmpty())
            {
                if (editText.getError() != null)
                {
                    allEmailValid = false;
                }
            }
        }
        if (allEmailValid)
        {
            mSaveAlertButton.setEnabled(true);
        }
        else
        {
            mSaveAlertButton.setEnabled(false);
        }
    }

    /**
     * Final validation before submit, checked in a fixed order: rule name, a real geo zone, a real
     * zone type, a speed threshold, then the subscriber. The first failure shows a dialog whose OK
     * scrolls the form to the offending control. Only when every check passes is the busy state
     * shown and the built alert sent.
     */
    private void SaveAlertButtonClick()
    {
        if (mRuleNameEditText.getText().toString().equals(""))
        {
            String dialogMessage = "Rule Name cannot be empty.\n";
            String positiveText = "Ok";

            DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    mScrollView.scrollTo(0, (int) mRuleNameEditText.getY());
                    dialog.dismiss();
                }
            };

            ShowAlertDialog("Validation Error", dialogMessage, positiveText, null, positiveAction, null);
        }
        else if (mGeoZoneRulePropertyContainer.getVisibility() == View.VISIBLE
                && (mAlertGeoZoneSpinnerAdapter == null || mZoneListSpinner.getAdapter() != mAlertGeoZoneSpinnerAdapter))
        {
            // No zones have been loaded yet, or the zone spinner still shows the one-item
            // placeholder adapter from SetEmptyZone, so no real zone was ever chosen.
            String dialogMessage = "Please select a Geo Zone from the list.\n";
            String positiveText = "Ok";

            DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    mScrollView.scrollTo(0, (int) mZoneListSpinner.getY());
                    dialog.dismiss();
                }
            };

            ShowAlertDialog("Validation Error", dialogMessage, positiveText, null, positiveAction, null);
        }
        else if (mGeoZoneRulePropertyContainer.getVisibility() == View.VISIBLE
                && mZoneDescriptionSpinner.getAdapter() != mGeoZoneTypeSpinnerAdapter)
        {
            // The zone-type spinner keeps the one-item "Zone Type" hint until it is touched, so
            // comparing adapters shows whether a real type was ever offered.
            String dialogMessage = "Please select a Geo Zone Type from the list.\n";
            String positiveText = "Ok";

            DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    mScrollView.scrollTo(0, (int) mZoneDescriptionSpinner.getY());
                    dialog.dismiss();
                }
            };

            ShowAlertDialog("Validation Error", dialogMessage, positiveText, null, positiveAction, null);
        }
        else if (mSpeedRulePropertyContainer.getVisibility() == View.VISIBLE
                && mSpeedThresholdEditText.getText().toString().isEmpty())
        {
            // Only Speeding shows the speed section, so only that type requires a threshold here.
            String dialogMessage = "Please enter a Speed Threshold.\n";
            String positiveText = "Ok";

            DialogInterface.OnClickListener positiveAction = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    mScrollView.scrollTo(0, (int) mSpeedThresholdEditText.getY());
                    dialog.dismiss();
                }
            };

            ShowAlertDialog("Validation Error", dialogMessage, positiveText, null, positiveAction, null);
        }
        else if (mSubscriber == null)
        {
            // The owner id is not known yet, so ask for the subscriber again before saving.
            RetrieveSubscriberDetails();
        }
        else
        {
            // On success AddUpdateAlertSuccessful closes the screen. On failure
            // AddUpdateAlertUnsuccessful clears the busy state and may retry through this method.
            SetBusyProcessing();
            mAlertAddEditPresenter.AddOrUpdateAlertNotification(SettingsConfiguration.getApiToken(), saveAlertNotification());
        }
    }

    /**
     * Shows the busy state while vehicles load; the result arrives in SuccessfulVehiclesReceived
     * or UnsuccessfulVehiclesReceived, and the retry in the latter calls back here.
     */
    private void getVehicles()
    {
        SetBusyProcessing();
        mAlertAddEditPresenter.GetVehicles();
    }

    /**
     * Asks for zones only when online. Results arrive in GetGeoZonesSuccessful or
     * GetGeoZonesUnsuccessful, and the retry there calls back here.
     */
    private void RetrieveGeoZones()
    {
        if (!CheckConnectivity.isOnline(this))
        {
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        }
        else
        {
            mAlertAddEditPresenter.RetrieveGeoZones();
        }
    }

    /**
     * The busy state is shown only when a request is actually made. When offline, the snackbar is
     * the only feedback and mSubscriber keeps its previous value.
     */
    private void RetrieveSubscriberDetails()
    {
        if (!CheckConnectivity.isOnline(this))
        {
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        }
        else
        {
            SetBusyProcessing();
            mAlertAddEditPresenter.RequestSubscriberInfo(SettingsConfiguration.getApiToken());
        }
    }

    /**
     * Opens a 24-hour picker seeded with the time in the given field. If the text does not parse
     * as HH:mm, the picker starts at the current time instead. Example: "07:45" opens at 7:45.
     */
    private void ShowTimeDialog(TextView textView)
    {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try
        {
            Date time = simpleDateFormat.parse(textView.getText().toString());
            now.set(Calendar.HOUR_OF_DAY, time.getHours());
            now.set(Calendar.MINUTE, time.getMinutes());
        }
        catch (ParseException e)
        {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, e.toString());
        }
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), true);
        tpd.setThemeDark(false);
        tpd.show(getFragmentManager(), "TIME_PICKER");
    }

    /**
     * Checks the picked time against the other field before writing it. Both texts are parsed with
     * the same HH:mm format onto the same base day, so compareTo compares times of day. Example:
     * start 08:00 with end picked as 07:30 is rejected, the invalid-range dialog appears and the
     * field keeps its old text. Equal times are accepted.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute)
    {
        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            boolean switchOnAlert = mActiveTextView.getId() == mEnableAlertTextView.getId();
            Date switchOn = simpleDateFormat.parse(mEnableAlertTextView.getText().toString());
            Date switchOff = simpleDateFormat.parse(mDisableAlertTextView.getText().toString());
            if (switchOnAlert)
                switchOn = simpleDateFormat.parse(hourOfDay + ":" + minute);
            else
                switchOff = simpleDateFormat.parse(hourOfDay + ":" + minute);
            if (switchOff.compareTo(switchOn) < 0)
            {
                // Show message.
                ShowAlertDialog(getString(R.string.title_alert_invalid_time_range), getString(R.string.message_alert_invalid_time_range),
                        getString(R.string.ok), null, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }, null);
            }
            else
                mActiveTextView.setText(FormatTime(hourOfDay) + ":" + FormatTime(minute));
            // Save is enabled whichever branch ran, including a rejected range.
            mSaveAlertButton.setEnabled(true);
        }
        catch (ParseException e)
        {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, e.toString());
        }

    }

    /**
     * Zero-pads to two digits, so hour 7 and minute 5 become "07" and "05", keeping the HH:mm
     * shape the other methods parse.
     */
    private static String FormatTime(int time)
    {
        return String.format("%02d", time);
    }

    @Override
    public void AddUpdateAlertSuccessful(AlertNotification notification)
    {
        // A sticky post keeps the refresh event stored in EventBus, so a subscriber that registers
        // after this screen finishes still receives it.
        EventBus.getDefault().postSticky(new Events.RefreshAlertManagement());
        finish();
    }

    /**
     * Maps the HTTP code to a dialog. 408 offers Retry under a timeout title. 400 shows the
     * server's message with OK only. Any other code offers Retry under a network-error title.
     * Retry calls SaveAlertButtonClick, so the form is checked and rebuilt before it is resent.
     */
    @Override
    public void AddUpdateAlertUnsuccessful(String errorMessage, int errorCode)
    {
        SetFinishProcessing();

        if (DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage);

        String titleString = getString(R.string.title_failed_add_or_edit_alert);
        String messageString = errorMessage;
        String positiveButtonText = getString(R.string.ok);
        String negativeButtonText = null;
        DialogInterface.OnClickListener positiveButtonClickListener = null;
        DialogInterface.OnClickListener negativeButtonClickListener = null;

        switch (errorCode)
        {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                titleString = getString(R.string.title_timeout_error);
                messageString = getString(R.string.message_failed_adding_or_updating_alert_notification);
                positiveButtonText = getString(R.string.retry);
                negativeButtonText = getString(R.string.cancel);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SaveAlertButtonClick();             // Retry.
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                messageString = errorMessage;
                positiveButtonText = getString(R.string.ok);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = null;
                break;
            default:
                titleString = getString(R.string.title_network_error);
                messageString = getString(R.string.message_failed_adding_or_updating_alert_notification);
                positiveButtonText = getString(R.string.retry);
                negativeButtonText = getString(R.string.cancel);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SaveAlertButtonClick();             // Retry.
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
        }
        // Display as a message dialog.
        ShowAlertDialog(titleString, messageString, positiveButtonText, negativeButtonText,
                positiveButtonClickListener, negativeButtonClickListener);
    }

    /**
     * Puts a one-item "Zone List" hint adapter on the zone spinner, so no real zone is
     * preselected. The touch listener swaps in the real adapter on touch and returns false, so the
     * spinner still handles the touch and opens its list. SaveAlertButtonClick treats the hint
     * adapter as no selection.
     */
    private void SetEmptyZone()
    {
        List<Geozone> geozoneList = new ArrayList<>();
        // This placeholder has only a name; the adapter check in SaveAlertButtonClick keeps it out
        // of createGeoZoneRule.
        Geozone emptyGeozone = new Geozone();
        emptyGeozone.setName("Zone List");
        geozoneList.add(emptyGeozone);
        AlertGeoZoneSpinnerAdapter alertZoneListTempSpinnerAdapter = new AlertGeoZoneSpinnerAdapter(
                this, R.layout.spinner_detail_item_hint, R.layout.spinner_detail_dropdown_item_hint,
                geozoneList);

        mZoneListSpinner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (mZoneListSpinner.getAdapter() != mAlertGeoZoneSpinnerAdapter)
                    mZoneListSpinner.setAdapter(mAlertGeoZoneSpinnerAdapter);
                return false;
            }
        });
        mZoneListSpinner.setAdapter(alertZoneListTempSpinnerAdapter);
    }

    /**
     * Builds both geo spinners from the fetched zones. Outside EDIT they start with hint adapters
     * that switch to the real ones on first touch. In EDIT the real adapters are set directly, the
     * zone type is chosen from the alert's editor metadata, and populateGeoZoneContainer then
     * selects the stored type and zone from the rules. An empty result shows a no-zones dialog
     * whose OK disables Save, but the spinners are still built.
     */
    @Override
    public void GetGeoZonesSuccessful(final List<Geozone> geozoneList)
    {
        // Check if no zones have been created yet.
        if (geozoneList == null || geozoneList.size() < 1)
        {
            String positiveButtonText = getString(R.string.ok);
            ShowAlertDialog(getString(R.string.title_alert_no_zones), getString(R.string.message_alert_no_zones),
                    positiveButtonText, null, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mSaveAlertButton.setEnabled(false);
                            dialog.dismiss();
                        }
                    }, null);
        }

        // Zone types are sorted; lookups here and in populateGeoZoneContainer match by text, so
        // they do not depend on positions.
        ArrayList<String> geoZoneTypeList = RuleConstants.GeoZone.getGeoZoneTypeList();
        Collections.sort(geoZoneTypeList);
        mGeoZoneTypeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_detail_item, geoZoneTypeList);
        mGeoZoneTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mAlertGeoZoneSpinnerAdapter = new AlertGeoZoneSpinnerAdapter(this, R.layout.spinner_detail_item,
                R.layout.spinner_detail_dropdown_item, geozoneList);
        if (!ALERT_ACTION_TYPE.equals("EDIT"))
        {
            List<String> tempList = new ArrayList<>();
            tempList.add("Zone Type");
            ArrayAdapter<String> geoZoneTypeTempAdapter = new ArrayAdapter<>(this, R.layout.spinner_detail_item_hint, tempList);
            // A one-item "Zone Type" hint is shown until the spinner is touched; the touch
            // listener then installs the sorted real list and returns false so the list still
            // opens.
            mZoneDescriptionSpinner.setAdapter(geoZoneTypeTempAdapter);
            mZoneDescriptionSpinner.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (mZoneDescriptionSpinner.getAdapter() != mGeoZoneTypeSpinnerAdapter)
                        mZoneDescriptionSpinner.setAdapter(mGeoZoneTypeSpinnerAdapter);
                    return false;
                }
            });
            SetEmptyZone();
        }
        else
        {

            mZoneListSpinner.setAdapter(mAlertGeoZoneSpinnerAdapter);
            mZoneDescriptionSpinner.setAdapter(mGeoZoneTypeSpinnerAdapter);
            if (mCurrentAlertNotification != null)
            {
                for (int j = 0; j < mGeoZoneTypeSpinnerAdapter.getCount(); j++)
                {
                    if (mGeoZoneTypeSpinnerAdapter.getItem(j).equals(mCurrentAlertNotification.getEditorMetadata()))
                        mZoneDescriptionSpinner.setSelection(j);
                }
            }
        }
        mZoneListSpinner.setEnabled(true);
        mZoneDescriptionSpinner.setEnabled(true);
        // The real adapter is sorted case-insensitively by zone name after it is attached, so a
        // zone picked later from the list, or found by id in populateGeoZoneContainer, reflects
        // the sorted order.
        mAlertGeoZoneSpinnerAdapter.sort(new Comparator<Geozone>()
        {
            @Override
            public int compare(Geozone p1, Geozone p2)
            {
                return p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase()); //ascending order
            }
        });
        mZoneListSpinner.setEnabled(true);

        // Runs last, so the stored selections are applied to the final, sorted adapters.
        if (ALERT_ACTION_TYPE.equals("EDIT"))
            populateGeoZoneContainer(mCurrentAlertNotification);
    }

    /**
     * Uses the same code-to-dialog mapping as AddUpdateAlertUnsuccessful, with Retry reloading the
     * zones.
     */
    @Override
    public void GetGeoZonesUnsuccessful(String errorMessage, int errorCode)
    {
        SetFinishProcessing();

        if (DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage);

        String titleString = getString(R.string.title_retrieve_geo_zones_error);
        String messageString = errorMessage;
        String positiveButtonText = getString(R.string.ok);
        String negativeButtonText = null;
        DialogInterface.OnClickListener positiveButtonClickListener = null;
        DialogInterface.OnClickListener negativeButtonClickListener = null;

        switch (errorCode)
        {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                titleString = getString(R.string.title_timeout_error);
                messageString = getString(R.string.message_retrieve_geo_zones_error);
                positiveButtonText = getString(R.string.retry);
                negativeButtonText = getString(R.string.cancel);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RetrieveGeoZones();             // Retry.
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                messageString = errorMessage;
                positiveButtonText = getString(R.string.ok);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = null;
                break;
            default:
                titleString = getString(R.string.title_network_error);
                messageString = getString(R.string.message_retrieve_geo_zones_error);
                positiveButtonText = getString(R.string.retry);
                negativeButtonText = getString(R.string.cancel);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RetrieveGeoZones();             // Retry.
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
        }
        // Display as a message dialog.
        ShowAlertDialog(titleString, messageString, positiveButtonText, negativeButtonText,
                positiveButtonClickListener, negativeButtonClickListener);
    }

    /**
     * Ticks every CheckBox child, including checkBoxAll at index 0. setChecked does not invoke the
     * click listeners, so the per-vehicle snackbar and Save logic do not run here.
     */
    private void CheckAll()
    {
        for (int i = 0; i < mVehiclesContentLinearLayout.getChildCount(); i++)
        {
            if (mVehiclesContentLinearLayout.getChildAt(i) instanceof CheckBox)
            {
                ((CheckBox) mVehiclesContentLinearLayout.getChildAt(i)).setChecked(true);
            }
        }
    }

    /**
     * Clears every CheckBox child, including checkBoxAll, again without firing the click
     * listeners.
     */
    private void UnCheckAll()
    {
        for (int i = 0; i < mVehiclesContentLinearLayout.getChildCount(); i++)
        {
            if (mVehiclesContentLinearLayout.getChildAt(i) instanceof CheckBox)
            {
                ((CheckBox) mVehiclesContentLinearLayout.getChildAt(i)).setChecked(false);
            }
        }
    }

    /**
     * Text shown for a vehicle: the registration by default, or the vehicle name when the
     * application subscriber's label preference equals the localized R.string.name text and the
     * name is not blank. Checkboxes carry no id, so createVehicleRules and populateEditAlertPage
     * map boxes back to vehicles by comparing this text.
     */
    private String getVehicleLabelOrReg(Vehicle vehicle)
    {
        String vehicleName = vehicle.getRegistration();
        if (getSafeAndSoundApplication().getSubscriber().getVehicleLabel() != null && vehicle.getVehicleName() != null
                && getSafeAndSoundApplication().getSubscriber().getVehicleLabel().equals(getString(R.string.name))
                && !vehicle.getVehicleName().trim().isEmpty())
            vehicleName = vehicle.getVehicleName();
        return vehicleName;
    }

    /**
     * Rebuilds the vehicle checkboxes. It copies the array's values, removes any earlier boxes so
     * a retry does not duplicate them, sorts by registration, then adds checkBoxAll followed by
     * one box per vehicle. Save is then disabled. CREATE ticks every box, while EDIT fills the
     * whole form from the current alert.
     */
    @Override
    public void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> vehicleList)
    {
        // LongSparseArray entries are read by index through keyAt, which gives ascending key order
        // before the sort below.
        mVehicleList = new ArrayList<>(vehicleList.size());
        for (int i = 0; i < vehicleList.size(); i++)
        {
            final Vehicle vehicle;
            vehicle = vehicleList.get(vehicleList.keyAt(i));
            mVehicleList.add(vehicle);
        }

        // Look for any already added vehicles.
        if (mVehiclesContentLinearLayout.getChildCount() > 0)
        {
            mVehiclesContentLinearLayout.removeAllViews();
        }

        Collections.sort(mVehicleList, new Comparator<Vehicle>()
        {
            @Override
            public int compare(Vehicle vehicle1, Vehicle vehicle2)
            {
                return vehicle1.getRegistration().compareTo(vehicle2.getRegistration()); //ascending order
            }
        });

        // Inflated with a null parent, so the layout params come from the vehicle layout when it
        // is added.
        checkBoxAll = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox, null);
        checkBoxAll.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.label_on_white_text_color));
        checkBoxAll.setTextSize(12f);
        checkBoxAll.setText(R.string.select_all_vehicles);
        checkBoxAll.setChecked(true);
        // Ticking select-all ticks every vehicle, hides the snackbar and enables Save. Unticking
        // it clears all boxes, disables Save and shows the at-least-one-vehicle snackbar.
        checkBoxAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkBoxAll.isChecked())
                {
                    HideLastSnackbar();
                    CheckAll();
                    mSaveAlertButton.setEnabled(true);
                }
                else
                {
                    ShowSnackbarMessage(getString(R.string.vehicle_filter_minimum), Snackbar.LENGTH_LONG);
                    UnCheckAll();
                    mSaveAlertButton.setEnabled(false);
                }
            }
        });

        // Added before the vehicle boxes, so it is child 0; populateEditAlertPage relies on that
        // when it starts its scan at 1.
        mVehiclesContentLinearLayout.addView(checkBoxAll);
        for (final Vehicle vehicle : mVehicleList)
        {
            final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox, null);
            checkBox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.label_on_white_text_color));
            checkBox.setTextSize(12f);
            checkBox.setText(getVehicleLabelOrReg(vehicle));
            checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mSaveAlertButton.setEnabled(true);
                    // Unticking a vehicle clears select-all, then scans every box, including
                    // select-all, which is now unticked. unCheckMessageShown ends true when any
                    // box is still ticked; if none is, the snackbar appears and Save is disabled.
                    // Ticking a vehicle only hides the snackbar and leaves select-all as it was.
                    if (!checkBox.isChecked())
                    {
                        checkBoxAll.setChecked(false);
                        boolean unCheckMessageShown = false;
                        // Determine whether any vehicle is still checked.
                        for (int i = 0; i < mVehiclesContentLinearLayout.getChildCount(); i++)
                        {
                            if (mVehiclesContentLinearLayout.getChildAt(i) instanceof CheckBox)
                            {
                                if (((CheckBox) mVehiclesContentLinearLayout.getChildAt(i)).isChecked())
                                    unCheckMessageShown = true;
                            }
                        }

                        if (!unCheckMessageShown)
                        {
                            ShowSnackbarMessage(getString(R.string.vehicle_filter_minimum), Snackbar.LENGTH_LONG);
                            mSaveAlertButton.setEnabled(false);
                        }
                    }
                    else
                        HideLastSnackbar();
                }
            });
            mVehiclesContentLinearLayout.addView(checkBox);
        }

        // Disable Save Alert button.
        mSaveAlertButton.setEnabled(false);

        // EDIT fills the form here because the vehicle boxes must exist before VehicleId rules can
        // tick them.
        if (ALERT_ACTION_TYPE.equals("EDIT"))
            populateEditAlertPage(mCurrentAlertNotification);
        else
            CheckAll();
    }

    @Override
    public void UnsuccessfulVehiclesReceived(String errorMessage, int errorCode)
    {
        // Every failure offers Retry, which calls getVehicles again; only the title changes for
        // 408.
        boolean timeOutError = errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;

        SetFinishProcessing();

        if (DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage);

        String titleString = getString(R.string.title_network_error);
        String messageString = getString(R.string.message_failed_retrieving_vehicles);
        String positiveButtonText = getString(R.string.retry);
        String negativeButtonText = getString(R.string.cancel);
        DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                getVehicles();          // Retry.
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        if (timeOutError)
        {
            titleString = getString(R.string.title_timeout_error);
        }

        // Display as a message dialog.
        ShowAlertDialog(titleString, messageString, positiveButtonText, negativeButtonText, positiveButtonClickListener,
                negativeButtonClickListener);
    }

    @Override
    public void RequestSubscriberInfoSuccessful(Subscriber subscriberInfo)
    {
        // Only stores the subscriber. A save that stopped because mSubscriber was null does not
        // resume here; the user presses Save again.
        mSubscriber = subscriberInfo;
    }

    /**
     * Same code-to-dialog mapping as the other failure callbacks, with Retry calling
     * RetrieveSubscriberDetails.
     */
    @Override
    public void RequestSubscriberInfoUnsuccessful(String errorMessage, int errorCode)
    {
        SetFinishProcessing();

        if (DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage);

        String titleString = getString(R.string.title_retrieve_subscriber_error);
        String messageString = errorMessage;
        String positiveButtonText = getString(R.string.ok);
        String negativeButtonText = null;
        DialogInterface.OnClickListener positiveButtonClickListener = null;
        DialogInterface.OnClickListener negativeButtonClickListener = null;

        switch (errorCode)
        {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                titleString = getString(R.string.title_timeout_error);
                messageString = getString(R.string.message_failed_retrieving_subscriber);
                positiveButtonText = getString(R.string.retry);
                negativeButtonText = getString(R.string.cancel);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RetrieveSubscriberDetails();             // Retry.
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                messageString = errorMessage;
                positiveButtonText = getString(R.string.ok);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = null;
                break;
            default:
                titleString = getString(R.string.title_network_error);
                messageString = getString(R.string.message_failed_retrieving_subscriber);
                positiveButtonText = getString(R.string.retry);
                negativeButtonText = getString(R.string.cancel);
                positiveButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RetrieveSubscriberDetails();             // Retry.
                        dialog.dismiss();
                    }
                };
                negativeButtonClickListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
        }
        // Display as a message dialog.
        ShowAlertDialog(titleString, messageString, positiveButtonText, negativeButtonText,
                positiveButtonClickListener, negativeButtonClickListener);
    }

    /**
     * Restores geo choices from the alert's rules, the reverse of createGeoZoneRule.
     * EnterGeoZoneId and ExitGeoZoneId select the matching zone type and zone. EventId "0" or "1"
     * selects Ignition Off or Ignition On, and GeoZoneId selects the zone. Example: rules
     * EventId=1 and GeoZoneId=42 select "Ignition On" and the zone whose id prints as "42".
     */
    private void populateGeoZoneContainer(AlertNotification alert)
    {
        String editorMetadata;
        for (AlertNotification.Rule rule : alert.getRules())
        {
            editorMetadata = null;
            switch (rule.getProperty())
            {
                case "ExitGeoZoneId":
                    editorMetadata = "Exit GeoZone";
                    break;
                case "EnterGeoZoneId":
                    editorMetadata = "Enter GeoZone";
                    break;
                case "EventId":
                    if (rule.getValue().equals("0"))
                        editorMetadata = "Ignition Off";
                    else if (rule.getValue().equals("1"))
                        editorMetadata = "Ignition On";
                    break;
            }
            // editorMetadata stays null for properties that name no zone type, so the type spinner
            // is left alone for them.
            if (editorMetadata != null)
                for (int i = 0; i < mGeoZoneTypeSpinnerAdapter.getCount(); i++)
                {
                    String zoneDescription = mGeoZoneTypeSpinnerAdapter.getItem(i);
                    if (zoneDescription.equals(editorMetadata))
                        mZoneDescriptionSpinner.setSelection(i);
                }

            if ((rule.getProperty().equals("EnterGeoZoneId")) || (rule.getProperty().equals("ExitGeoZoneId"))
                    || (rule.getProperty().equals("GeoZoneId")))
            {
                boolean geoZoneFound = false;
                for (int i = 0; i < mAlertGeoZoneSpinnerAdapter.getCount(); i++)
                {
                    if (mAlertGeoZoneSpinnerAdapter.getItem(i).getId().toString().equals(rule.getValue()))
                    {
                        mZoneListSpinner.setSelection(i);
                        geoZoneFound = true;
                    }
                }
                // A rule naming a zone that is not in the list puts the hint adapter back, so the
                // user must pick a zone again before saving.
                if (!geoZoneFound)
                    SetEmptyZone();
            }
        }
    }

    /**
     * Fills the form from the stored alert once vehicles have loaded: type, name, active flag, up
     * to five email addresses, the push switch, the speed rule, time, days and vehicles. Save is
     * disabled at the end.
     */
    private void populateEditAlertPage(AlertNotification alert)
    {
        checkBoxAll.setChecked(true);
        CheckAll();
        int count = mAlertTypeSpinnerAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            if (mAlertTypeSpinnerAdapter.getItem(i).equals(alert.getEditorMetadata()))
                mAlertSpinner.setSelection(i);
            // "Geo-Fencing" is the metadata written for Geo Zone alerts, so it selects the Geo
            // Zone item.
            if (mAlertTypeSpinnerAdapter.getItem(i).equals("Geo Zone") && "Geo-Fencing".equals(alert.getEditorMetadata()))
                mAlertSpinner.setSelection(i);
        }
        mRuleNameEditText.setText(alert.getName());
        mEnableAlertSwitch.setChecked(alert.getActive());

        //Email Channels
        ArrayList<AlertNotification.Channel> emailChannels = new ArrayList<>();
        // Only the first five Email channels are kept, one per recipient field in stored order.
        for (int i = 0; i < alert.getChannels().size(); i++)
        {
            if (emailChannels.size() < 5 && alert.getChannels().get(i).getNotificationType().equals("Email"))
                emailChannels.add(alert.getChannels().get(i));
        }
        int i = 0;
        for (AlertNotification.Channel channel : emailChannels)
        {
            mRecipientList.get(i).setText(channel.getAddress());
            i++;
        }

        // Push Notifications
        String gcmChannelString, apnsChannelString;
        // Push addresses are a "gcm:" or "apns:" prefix plus the application subscriber's id;
        // without a subscriber both strings are empty.
        if (getSafeAndSoundApplication().getSubscriber() != null)
        {
            gcmChannelString = "gcm:" + getSafeAndSoundApplication().getSubscriber().getId();
            apnsChannelString = "apns:" + getSafeAndSoundApplication().getSubscriber().getId();
        }
        else
        {
            gcmChannelString = "";
            apnsChannelString = "";
        }

        // The switch is turned on by the first PushNotification channel addressed to either of
        // these strings, and the loop stops there. Each non-matching channel before it turns the
        // switch off, and with no channels the switch is left as it was.
        for (int j = 0; j < alert.getChannels().size(); j++)
        {
            if (alert.getChannels().get(j).getNotificationType().equals("PushNotification")
                    && (alert.getChannels().get(j).getAddress().equals(gcmChannelString)
                    || alert.getChannels().get(j).getAddress().equals(apnsChannelString)))
            {
                mPushNotificationsSwitch.setChecked(true);
                break;
            }
            else
            {
                mPushNotificationsSwitch.setChecked(false);
            }
        }

        ArrayList<String> dayOfWeekList;
        for (AlertNotification.Rule rule : alert.getRules())
        {
            switch (rule.getProperty())
            {
                // Child 0 of the radio group maps to Speed and child 1 to OverSpeeding, mirroring
                // createSpeedRule.
                case "Speed":
                    ((RadioButton) mSpeedRuleRadioGroup.getChildAt(0)).setChecked(true);
                    mSpeedThresholdEditText.setText(rule.getValue());
                    break;
                case "OverSpeeding":
                    ((RadioButton) mSpeedRuleRadioGroup.getChildAt(1)).setChecked(true);
                    mSpeedThresholdEditText.setText(rule.getValue());
                    break;
                case "EventId":
                    break;
                case "EnterGeoZoneId":
                    break;
                case "ExitGeoZoneId":
                    break;
                case "GeoZoneId":
                    break;
                // The value is "start, end" and the tokens are trimmed. A range of exactly 00:00
                // to 23:59 ticks Anytime, matching the default that createTimeRule sends. Example:
                // "06:30, 18:00" fills the two fields and leaves Anytime as it was.
                case "Time":
                    ArrayList<String> timeList = new ArrayList<>();
                    StringTokenizer timeTokenizer = new StringTokenizer(rule.getValue(), ",");
                    while (timeTokenizer.hasMoreTokens())
                    {
                        timeList.add(timeTokenizer.nextToken().trim());
                    }
                    if (timeList.size() > 1)
                    {
                        mEnableAlertTextView.setText(timeList.get(0));
                        mDisableAlertTextView.setText(timeList.get(1));
                        String fromTime = "00:00";
                        String toTime = "23:59";
                        if (timeList.get(0).equals(fromTime) && timeList.get(1).equals(toTime))
                            mAnytimeCheckBox.setChecked(true);
                    }
                    break;
                case "DayOfWeek":
                    dayOfWeekList = new ArrayList<>();
                    StringTokenizer daysTokenizer = new StringTokenizer(rule.getValue(), ",");
                    while (daysTokenizer.hasMoreTokens())
                    {
                        dayOfWeekList.add(daysTokenizer.nextToken().trim());
                    }
                    // Exactly seven entries tick All week; otherwise each day box whose label
                    // appears in the list is ticked. Example: "Monday, Friday" ticks those two
                    // boxes.
                    if (dayOfWeekList.size() == 7)
                        mAllWeekCheckBox.setChecked(true);
                    else
                        for (CheckBox box : mWeekCheckBoxList)
                        {
                            if (dayOfWeekList.contains(box.getText().toString()))
                                box.setChecked(true);
                        }
                    break;
                // Stored ids are resolved to vehicles, then boxes are ticked by display text. The
                // scan starts at index 1 because index 0 is checkBoxAll.
                case "VehicleId":
                    ArrayList<Vehicle> selectedVehicles = new ArrayList<>();
                    StringTokenizer vehicleTokenizer = new StringTokenizer(rule.getValue(), ",");
                    while (vehicleTokenizer.hasMoreTokens())
                    {
                        String vehicleId = vehicleTokenizer.nextToken().trim();
                        for (Vehicle vehicle : mVehicleList)
                        {
                            if (vehicle.getId().toString().equals(vehicleId))
                                selectedVehicles.add(vehicle);
                        }
                    }
                    UnCheckAll();
                    for (int j = 1; j < mVehiclesContentLinearLayout.getChildCount(); j++)
                    {
                        if (mVehiclesContentLinearLayout.getChildAt(j) instanceof CheckBox)
                        {
                            CheckBox checkBox = (CheckBox) mVehiclesContentLinearLayout.getChildAt(j);
                            for (Vehicle vehicle : selectedVehicles)
                            {
                                if (getVehicleLabelOrReg(vehicle).equals(checkBox.getText().toString()))
                                    checkBox.setChecked(true);
                                else
                                    checkBoxAll.setChecked(false);
                            }
                        }
                    }
                    break;
            }
        }
        // Save is left disabled after filling; later edits to the controls enable it through their
        // listeners.
        mSaveAlertButton.setEnabled(false);
    }

    /**
     * Builds the outgoing alert from the controls. The mSubscriber id read here is why
     * SaveAlertButtonClick checks mSubscriber first. Channels are one Email channel per non-blank
     * recipient, a gcm and an apns push channel when the switch is on, then the current alert's
     * remaining channels. Rules are the type's rules, the vehicle rule, and the time and day
     * rules.
     */
    private AlertNotification saveAlertNotification()
    {
        // EDIT carries over the stored id; CREATE leaves the id unset.
        if (ALERT_ACTION_TYPE.equals("EDIT"))
        {
            mNewAlertNotification.setId(mCurrentAlertNotification.getId());
        }

        mNewAlertNotification.setVehicleOwnerId(mSubscriber.getId().intValue());
        mNewAlertNotification.setActive(mEnableAlertSwitch.isChecked());
        mNewAlertNotification.setMarkTripAsBusiness(false);
        mNewAlertNotification.setName(mRuleNameEditText.getText().toString());

        // Email Recipients
        ArrayList<AlertNotification.Channel> recipientList = new ArrayList<>();
        for (int i = 0; i < mRecipientList.size(); i++)   // Save 5 possible email addresses.
        {
            if (!mRecipientList.get(i).getText().toString().equals(""))
            {
                AlertNotification.Channel emailChannel = new AlertNotification.Channel();
                emailChannel.setNotificationType("Email");
                emailChannel.setAddress(mRecipientList.get(i).getText().toString());
                recipientList.add(emailChannel);
            }
        }
        // Push Notifications and GCM ID
        String gcmChannelString, apnsChannelString;
        if (getSafeAndSoundApplication().getSubscriber() != null)
        {
            gcmChannelString = "gcm:" + getSafeAndSoundApplication().getSubscriber().getId();
            apnsChannelString = "apns:" + getSafeAndSoundApplication().getSubscriber().getId();
        }
        else
        {
            gcmChannelString = "";
            apnsChannelString = "";
        }
        // Push delivery adds a pair of channels; for a subscriber with id 7 the addresses are
        // "gcm:7" and "apns:7".
        if (mPushNotificationsSwitch.isChecked())
        {
            AlertNotification.Channel gcmChannel = new AlertNotification.Channel();
            gcmChannel.setNotificationType("PushNotification");
            gcmChannel.setAddress(gcmChannelString);
            recipientList.add(gcmChannel);

            AlertNotification.Channel apnsChannel = new AlertNotification.Channel();
            apnsChannel.setNotificationType("PushNotification");
            apnsChannel.setAddress(apnsChannelString);
            recipientList.add(apnsChannel);
        }

        // Keep the other channels of the current alert.
        for (AlertNotification.Channel channel : mCurrentAlertNotification.getChannels())
        {
            // Keeps channels of the current alert that are neither Email nor one of this
            // subscriber's push addresses, because those are rebuilt above from the form.
            if (channel.getNotificationType().equals("Email"))
                continue;
            if (channel.getAddress().equals(gcmChannelString))
                continue;
            if (channel.getAddress().equals(apnsChannelString))
                continue;
            recipientList.add(channel);
        }
        mNewAlertNotification.setChannels(recipientList);

        // Convert Rules
        ArrayList<AlertNotification.Rule> ruleList = new ArrayList<>();
        // For Time Rule, the time and day rules come before the vehicle rule; for every other type
        // they come after it. The list is still empty when this switch runs, so add(0, …) and add
        // give the same result here.
        switch (mAlertSpinner.getSelectedItem().toString())
        {
            case "Speeding":
                createSpeedRule(ruleList);
                break;
            case "Lane-Change":
                createLaneChangeRule(ruleList);
                break;
            case "Impacts":
                createImpactsRule(ruleList);
                break;
            case "Acceleration":
                createAccelerationRule(ruleList);
                break;
            case "Braking":
                createBrakingRule(ruleList);
                break;
            case "Cornering":
                createCorneringRule(ruleList);
                break;
            case "Geo Zone":
                createGeoZoneRule(ruleList);
                break;
            case "Time Rule":
                createTimeRule(ruleList);
                createDateRule(ruleList);
                break;
        }
        createVehicleRules(ruleList);
        if (!mAlertSpinner.getSelectedItem().toString().equals("Time Rule"))
        {
            createTimeRule(ruleList);
            createDateRule(ruleList);
        }

        mNewAlertNotification.setRules(ruleList);

        return mNewAlertNotification;
    }


    // ************** Add new alert Rules **************
    private void createAccelerationRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        // The acceleration, braking, cornering, impacts and lane-change builders each add one
        // EventId rule with a fixed value; impacts uses the "in" operator with a two-id list.
        AlertNotification.Rule accelerationRule = new AlertNotification.Rule();
        accelerationRule.setProperty("EventId");
        accelerationRule.setOperator("=");
        accelerationRule.setValue("59");
        ruleList.add(accelerationRule);
    }

    private void createBrakingRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        AlertNotification.Rule brakingRule = new AlertNotification.Rule();
        brakingRule.setProperty("EventId");
        brakingRule.setOperator("=");
        brakingRule.setValue("58");
        ruleList.add(0, brakingRule);
    }

    private void createCorneringRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        AlertNotification.Rule corneringRule = new AlertNotification.Rule();
        corneringRule.setProperty("EventId");
        corneringRule.setOperator("=");
        corneringRule.setValue("56");
        ruleList.add(0, corneringRule);
    }

    /**
     * Turns the chosen zone type and zone into rules. Enter and Exit produce one EnterGeoZoneId or
     * ExitGeoZoneId rule holding the zone id. Ignition On and Ignition Off produce EventId "1" or
     * "0" plus a GeoZoneId rule holding the zone id. Example: Exit GeoZone on zone 42 gives
     * ExitGeoZoneId = "42".
     */
    private void createGeoZoneRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        AlertNotification.Rule geoZoneRule = new AlertNotification.Rule();
        AlertNotification.Rule geoDescriptionRule = new AlertNotification.Rule();
        Geozone selectedZone = (Geozone) mZoneListSpinner.getSelectedItem();
        // "Enter GeoZone", "Exit GeoZone", "Ignition On", "Ignition Off"
        if (mZoneDescriptionSpinner.getSelectedItem().equals("Enter GeoZone"))
        {
            geoZoneRule.setProperty("EnterGeoZoneId");
            geoZoneRule.setOperator("=");
            geoZoneRule.setValue(String.valueOf(selectedZone.getId()));
            ruleList.add(geoZoneRule);
        }
        else if (mZoneDescriptionSpinner.getSelectedItem().equals("Exit GeoZone"))
        {
            geoZoneRule.setProperty("ExitGeoZoneId");
            geoZoneRule.setOperator("=");
            geoZoneRule.setValue(String.valueOf(selectedZone.getId()));
            ruleList.add(geoZoneRule);
        }
        else if (mZoneDescriptionSpinner.getSelectedItem().equals("Ignition Off"))
        {
            geoZoneRule.setProperty("EventId");
            geoZoneRule.setOperator("=");
            geoZoneRule.setValue("0");
            ruleList.add(geoZoneRule);

            // Add Geo Rule.
            geoDescriptionRule.setProperty("GeoZoneId");
            geoDescriptionRule.setOperator("=");
            geoDescriptionRule.setValue(String.valueOf(selectedZone.getId()));
            ruleList.add(geoDescriptionRule);
        }
        else if (mZoneDescriptionSpinner.getSelectedItem().equals("Ignition On"))
        {
            geoZoneRule.setProperty("EventId");
            geoZoneRule.setOperator("=");
            geoZoneRule.setValue("1");
            ruleList.add(geoZoneRule);

            // Add Geo Rule.
            geoDescriptionRule.setProperty("GeoZoneId");
            geoDescriptionRule.setOperator("=");
            geoDescriptionRule.setValue(String.valueOf(selectedZone.getId()));
            ruleList.add(geoDescriptionRule);
        }
    }

    private void createImpactsRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        AlertNotification.Rule impactRule = new AlertNotification.Rule();
        impactRule.setProperty("EventId");
        impactRule.setOperator("in");
        impactRule.setValue("103,104");
        ruleList.add(0, impactRule);
    }

    private void createLaneChangeRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        AlertNotification.Rule laneRule = new AlertNotification.Rule();
        laneRule.setProperty("EventId");
        laneRule.setOperator("=");
        laneRule.setValue("129");
        ruleList.add(0, laneRule);
    }
    // ***** End of Add Rules *****

    private void createSpeedRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        // The first radio button produces a Speed > threshold rule; any other checked state
        // produces OverSpeeding > threshold. Example: first option with 120 gives Speed > "120".
        AlertNotification.Rule speedingRule = new AlertNotification.Rule();
        if (mSpeedRuleRadioGroup.getCheckedRadioButtonId() == mSpeedRuleRadioGroup.getChildAt(0).getId())
        {
            speedingRule.setProperty("Speed");
            speedingRule.setOperator(">");
            speedingRule.setValue(mSpeedThresholdEditText.getText().toString());
            ruleList.add(0, speedingRule);
        }
        else
        {
            speedingRule.setProperty("OverSpeeding");
            speedingRule.setOperator(">");
            speedingRule.setValue(mSpeedThresholdEditText.getText().toString());
            ruleList.add(0, speedingRule);
        }
    }

    /**
     * Collects the ids of ticked vehicles by matching box text to vehicles. If select-all is
     * ticked or nothing is ticked, no VehicleId rule is added; otherwise one VehicleId "in" rule
     * joins the ids. Example: vehicles 12 and 15 ticked, 20 unticked, select-all off gives
     * VehicleId in "12,15".
     */
    private void createVehicleRules(ArrayList<AlertNotification.Rule> ruleList)
    {
        ArrayList<String> vehicleList = new ArrayList<>();

        // Get Selected items.
        for (int j = 0; j < mVehiclesContentLinearLayout.getChildCount(); j++)
        {
            if (mVehiclesContentLinearLayout.getChildAt(j) instanceof CheckBox)
            {
                CheckBox checkBox = (CheckBox) mVehiclesContentLinearLayout.getChildAt(j);
                for (Vehicle vehicle : mVehicleList)
                {
                    if (getVehicleLabelOrReg(vehicle).equals(checkBox.getText().toString()))
                    {
                        if (checkBox.isChecked())
                            vehicleList.add(vehicle.getId().toString());
                        else
                        {
                            // Make sure all are unchecked.
                            if (vehicleList.contains(vehicle.getId().toString()))
                            {
                                // Removes every copy of an unticked vehicle's id, walking
                                // backwards so removals do not shift indexes not yet visited.
                                for (int k = vehicleList.size() - 1; k >= 0; k--)
                                {
                                    if (vehicleList.get(k).equals(vehicle.getId().toString()))
                                        vehicleList.remove(k);
                                }
                            }
                        }
                    }
                }
            }
        }

        boolean checkForLogicalOperator = false;
        String logicalOperator = "in";

        if (vehicleList.size() <= 0 || checkBoxAll.isChecked())
            checkForLogicalOperator = true;

        if (checkForLogicalOperator)
        {
            for (int i = 0; i < ruleList.size(); i++)
            {
                if (ruleList.get(i).getProperty().equals("VehicleId") &&
                        ruleList.get(i).getOperator().equals(logicalOperator))
                    ruleList.remove(i);
            }
        }
        else
        {
            AlertNotification.Rule vehicleRule = new AlertNotification.Rule();
            vehicleRule.setProperty("VehicleId");
            vehicleRule.setOperator(logicalOperator);
            vehicleRule.setValue(TextUtils.join(",", vehicleList));

            // Update an existing vehicle rule, otherwise add a single new one.
            boolean vehicleRuleFound = false;
            // An existing VehicleId "in" rule in the list gets the joined ids; otherwise the
            // single new rule is appended.
            for (int i = 0; i < ruleList.size(); i++)
            {
                if (ruleList.get(i).getProperty().equals("VehicleId") && ruleList.get(i).getOperator().equals(logicalOperator))
                {
                    ruleList.get(i).setValue(TextUtils.join(",", vehicleList));
                    vehicleRuleFound = true;
                }
            }
            if (!vehicleRuleFound)
                ruleList.add(vehicleRule);
        }
    }

    /**
     * With All week ticked, every day name is sent. Otherwise the labels of the ticked day boxes
     * are joined, and when none is ticked the rule falls back to all seven days.
     */
    private void createDateRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        AlertNotification.Rule dateRule = new AlertNotification.Rule();
        String defaultString = "Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday";
        if (mAllWeekCheckBox.isChecked())
        {
            dateRule.setProperty("DayOfWeek");
            dateRule.setOperator("in");
            dateRule.setValue(defaultString);
            ruleList.add(dateRule);
        }
        else
        {
            String days = "";
            for (CheckBox checkBox : mWeekCheckBoxList)
            {

                if (checkBox.isChecked())
                {
                    days += ", " + checkBox.getText().toString();
                }
            }
            // If list is empty, give default to run with all week.
            if (TextUtils.isEmpty(days))
                days = defaultString;
            // Remove the initial comma using regex.
            dateRule.setProperty("DayOfWeek");
            dateRule.setOperator("in");
            dateRule.setValue(days.replaceFirst("^,", ""));
            ruleList.add(dateRule);
        }
    }

    /**
     * With Anytime ticked, "00:00, 23:59" is sent with inrange. Otherwise the two displayed times
     * are sent, e.g. "06:30, 18:00". No rule is added when Anytime is off and the start field is
     * disabled.
     */
    private void createTimeRule(ArrayList<AlertNotification.Rule> ruleList)
    {
        AlertNotification.Rule timeRule = new AlertNotification.Rule();
        if (mAnytimeCheckBox.isChecked())
        {
            timeRule.setProperty("Time");
            timeRule.setOperator("inrange");
            timeRule.setValue("00:00, 23:59");      // Default time.
            ruleList.add(timeRule);
        }
        else
        {
            if (mEnableAlertTextView.isEnabled())
            {
                timeRule.setProperty("Time");
                timeRule.setOperator("inrange");
                timeRule.setValue(mEnableAlertTextView.getText().toString() + ", " +
                        mDisableAlertTextView.getText().toString());
                ruleList.add(timeRule);
            }
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread. A zone change
     * reloads the zone list, and any exception is only logged.
     */
    public void onEventMainThread(Events.RefreshZoneManagement events)
    {
        try
        {
            RetrieveGeoZones();
        }
        catch (Exception ex)
        {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, ex.toString());
        }
    }

    /**
     * Layout resource for this screen.
     */
    @Override
    public int getLayoutId() { return R.layout.activity_add_edit_alert; }
}
