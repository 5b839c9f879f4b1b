/*
 * Shows the subscriber's profile and settings and sends changes to the unit system, time zone,
 * vehicle label type and licence renewal date. On start it fires three independent requests
 * through UserAdminPresenter: subscriber info, measurement systems and time zones. Their success
 * callbacks fill the spinners and re-apply the stored selections, so the order in which replies
 * arrive does not matter. Spinner, checkbox and date-picker handlers compare each choice with the
 * loaded value and set per-setting "changed" flags that enable the update button. That button
 * sends only the flagged settings; the success callbacks reload the subscriber and refresh vehicle
 * locations once the presenter's queue is empty.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IUserAdminFragment;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.TimeZone;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.UserAdminPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IUserAdminPresenter;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.view.ChangePasswordActivity;
import za.co.sylario.netstar.safeandsound.view.TermsAndConditionsActivity;
import za.co.sylario.netstar.safeandsound.view.VehicleFilterActivity;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * The fragment is its own date listener, so picks made in the dialog opened by showDateDialog come
 * back through onDateSet.
 */
public class UserAdminFragment extends Fragment implements IUserAdminFragment, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "UserAdminFragment";

    /**
     * Created in initialiseComponents before any request is made. Every network call goes out
     * through it, and results return through the IUserAdminFragment callbacks below.
     */
    IUserAdminPresenter mUserAdminPresenter = null;

    EditText mNameEditText;
    EditText mSurnameEditText;
    EditText mEmailEditText;
    EditText mCellNoEditText;
    Button mTermsAndConditionsButton;
    Button mChangePasswordButton;
    Button mMyVehiclesButton;

    TextView mVersionNumberTextView;

    CheckBox mVehicleLabelCheckBox;

    /**
     * Although typed as a TextView, it holds either the please_select text or a friendly date
     * string. The update button parses that text back into a Date before sending it.
     */
    TextView mLicenseRenewalEditText;

    Spinner mUnitSettingSpinner;
    Spinner mTimeZoneSpinner;
    Button mUpdateUnitAndTimezoneButton;

    /**
     * Starts empty rather than null, so setCurrentTimeZone and the time zone spinner listener can
     * iterate it safely before the server list arrives. RetrieveTimeZonesSuccessful replaces it.
     */
    ArrayList<TimeZone> mTimeZoneList = new ArrayList<TimeZone>();
    ArrayList<String> mMeasurementSystemList = new ArrayList<String>();

    ArrayAdapter mUnitSettingSpinnerAdapter;
    ArrayAdapter mTimeZoneSpinnerAdapter;

    /**
     * Last values loaded from the subscriber or last sent to the server. The spinner and checkbox
     * handlers compare against them to decide whether a choice is a real change.
     */
    String mCurrentMeasurementSystem;
    String mCurrentTimeZone;
    String mCurrentVehicleLabel;

    TextView mActiveTextView;
    String mCurrentLicenseRenewalDate;
    /**
     * The four flags are boxed Booleans, and the constructor must set them to false. Otherwise the
     * first negation or if-test would unbox null and throw.
     */
    Boolean mMeasurementSystemChanged;
    Boolean mTimeZoneChanged;
    Boolean mVehicleLabelChanged;
    Boolean mUserLicenceRenewDateChanged;

    public UserAdminFragment() {
        mMeasurementSystemChanged = false;
        mTimeZoneChanged = false;
        mVehicleLabelChanged = false;
        mUserLicenceRenewDateChanged = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_admin, container, false);

        // Must run before the toolbar calls below. It binds the views, creates the presenter and
        // starts the three loads that the callbacks depend on.
        initialiseComponents(view);

        // Set the title of the toolbar to the title of the current activity
        MainActivity.getToolbarHelper().getToolbar().setTitle(getActivity().getString(R.string.title_activity_subscriber_details));
        // The title is set on both the toolbar and the toolbar helper, so both hold the
        // subscriber-details title.
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_activity_subscriber_details));

        // Set the drawer toggle accordingly
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        // Hide the vehicle actions container.
        getMainView().HideVehicleActionContainer();

        // This screen has no vehicle actions or search results, so both main-view controls are
        // hidden while it is shown.
        getMainView().HideSearchResultsButton();

        return view;
    }

    private void initialiseComponents(View view) {
        mNameEditText = (EditText) view.findViewById(R.id.NameEditText);
        mSurnameEditText = (EditText) view.findViewById(R.id.SurnameEditText);
        mEmailEditText = (EditText) view.findViewById(R.id.EmailEditText);
        mCellNoEditText = (EditText) view.findViewById(R.id.CellNoEditText);
        mTermsAndConditionsButton = (Button) view.findViewById(R.id.TermsAndConditionsButton);
        mChangePasswordButton = (Button) view.findViewById(R.id.ChangePasswordButton);
        mVersionNumberTextView = (TextView) view.findViewById(R.id.VersionNumberTextView);
        mUnitSettingSpinner = (Spinner) view.findViewById(R.id.UnitSettingSpinner);
        mTimeZoneSpinner = (Spinner) view.findViewById(R.id.TimeZoneSpinner);
        mUpdateUnitAndTimezoneButton = (Button) view.findViewById(R.id.UpdateUnitAndTimezoneButton);
        mMyVehiclesButton = (Button) view.findViewById(R.id.MyVehicleButton);
        mVehicleLabelCheckBox = (CheckBox) view.findViewById(R.id.VehicleLabelCheckBox);
        mLicenseRenewalEditText = (TextView) view.findViewById(R.id.LicenseRenewalEditText);
        // Starts disabled. The listeners below enable it only when a choice differs from the
        // loaded value.
        mUpdateUnitAndTimezoneButton.setEnabled(false);

        // Must be created before getSubscriberInfo, getMeasurementSystems and getTimeZones run,
        // because each of them calls straight into it.
        mUserAdminPresenter = new UserAdminPresenter(this);

        mLicenseRenewalEditText.setText(getResources().getString(R.string.please_select));

        // The three loads run back to back without waiting for one another. Each success callback
        // re-applies the current selection, so any arrival order ends with the right spinner
        // positions.
        getSubscriberInfo();

        getMeasurementSystems();

        getTimeZones();

        mVersionNumberTextView.setText("V 1.6.2408.0701");

        mVehicleLabelCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, checkConnectivity shows the no-connectivity snackbar and the click
                // leaves the flag and label untouched. The checkbox's visual state still changes.
                if (!checkConnectivity()) {
                    return;
                }

                // Toggled on every click instead of compared with the loaded label. Two clicks
                // return it to false, which matches an unchanged label. The button state follows
                // only this flag here, whatever the other flags hold.
                mVehicleLabelChanged = !mVehicleLabelChanged;
                if (mVehicleLabelChanged) {
                    mUpdateUnitAndTimezoneButton.setEnabled(true);
                } else {
                    mUpdateUnitAndTimezoneButton.setEnabled(false);
                }

                // Only the two literal values "Name" and "Registration" are produced.
                // setCurrentVehicleLabel reads the same "Name" literal back.
                if (mVehicleLabelCheckBox.isChecked()) {
                    mCurrentVehicleLabel = "Name";
                } else {
                    mCurrentVehicleLabel = "Registration";
                }


            }
        });

        mVehicleLabelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        mTermsAndConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the Terms and Conditions
                mUserAdminPresenter.TermsAndConditions();
            }
        });

        mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the Changing of password
                mUserAdminPresenter.ChangePassword();
            }
        });

        mUpdateUnitAndTimezoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable the update button
                mUpdateUnitAndTimezoneButton.setEnabled(false);


                // Each flag is cleared as its request is sent. If a send is skipped because the
                // device is offline, nothing is re-sent until the user changes that setting again.
                if (mVehicleLabelChanged) {
                    setVehicleLabelType(mCurrentVehicleLabel);
                    mVehicleLabelChanged = false;
                }

                // The text is parsed back from the friendly display string. If parsing throws, no
                // date is sent, but the flag is still cleared below.
                if (mUserLicenceRenewDateChanged) {

                    Calendar calendar = Calendar.getInstance();
                    try {
                        calendar.setTime(DateTimeUtility.getDateOnlyFromShortFormat(mLicenseRenewalEditText.getText().toString()));
                        setLicenceRenewalDate(calendar.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    mUserLicenceRenewDateChanged = false;
                }

                // When both the unit system and the time zone changed, only the time zone goes out
                // here. mMeasurementSystemChanged stays true, and SetTimeZoneSuccessful then sends
                // the unit system, so the two updates never run at once.
                if (mMeasurementSystemChanged && mTimeZoneChanged) {
                    if (mTimeZoneList != null) {
                        mTimeZoneChanged = false;
                        for (TimeZone timeZone : mTimeZoneList) {
                            // The spinner shows display names, but the server needs the zone name,
                            // so the list is scanned for the entry whose display name matches. If
                            // several entries share a display name, an update is sent for each
                            // one.
                            if (timeZone.getDisplayName().equals(mTimeZoneSpinner.getSelectedItem().toString())) {
                                setTimeZone(timeZone.getName(), timeZone.getDisplayName());
                            }
                        }
                    }
                } else {
                    // Only one of the two settings changed, or neither. Each one is sent on its
                    // own and its flag cleared.
                    if (mMeasurementSystemChanged) {
                        mMeasurementSystemChanged = false;
                        setMeasurementSystem(mUnitSettingSpinner.getSelectedItem().toString());
                    }

                    if (mTimeZoneList != null) {
                        if (mTimeZoneChanged) {
                            mTimeZoneChanged = false;
                            for (TimeZone timeZone : mTimeZoneList) {
                                if (timeZone.getDisplayName().equals(mTimeZoneSpinner.getSelectedItem().toString())) {
                                    setTimeZone(timeZone.getName(), timeZone.getDisplayName());
                                }
                            }
                        }
                    }
                }
            }
        });

        mUnitSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Also fires for selections set in code, such as setCurrentMeasurementSystem after
                // a load. Comparing with mCurrentMeasurementSystem turns such automatic picks back
                // into "unchanged".
                mMeasurementSystemChanged = true;

                String measurementSystem = mUnitSettingSpinnerAdapter.getItem(i).toString();
                if (measurementSystem.equals(mCurrentMeasurementSystem)) {
                    mMeasurementSystemChanged = false;
                }

                // The button stays enabled if either spinner holds a real change. For example,
                // picking back the loaded unit system while a new time zone is still selected
                // keeps it enabled.
                if (mMeasurementSystemChanged || mTimeZoneChanged) {
                    mUpdateUnitAndTimezoneButton.setEnabled(true);
                } else {
                    mUpdateUnitAndTimezoneButton.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mTimeZoneChanged = true;

                // mCurrentTimeZone holds a zone name, while spinner items are display names. The
                // loop translates it first. If no entry has that name, displayName stays empty and
                // any selection counts as a change.
                String displayName = "";
                Iterator<TimeZone> iterator = mTimeZoneList.iterator();
                while (iterator.hasNext()) {
                    TimeZone timezoneObj = iterator.next();
                    if (timezoneObj.getName().equals(mCurrentTimeZone)) {
                        displayName = timezoneObj.getDisplayName();
                        break;
                    }
                }

                String timeZone = mTimeZoneSpinnerAdapter.getItem(i).toString();
                // Example: the loaded zone's display name is at position 3, and setCurrentTimeZone
                // selects position 3. The strings match, so the flag clears and the load does not
                // enable the button.
                if (timeZone.equals(displayName)) {
                    mTimeZoneChanged = false;
                }

                if (mMeasurementSystemChanged || mTimeZoneChanged) {
                    mUpdateUnitAndTimezoneButton.setEnabled(true);
                } else {
                    mUpdateUnitAndTimezoneButton.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mLicenseRenewalEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the text before the dialog opens. onDateSet compares the newly picked
                // date against the label text, not against this field.
                mCurrentLicenseRenewalDate = mLicenseRenewalEditText.getText().toString();
                showDateDialog(mLicenseRenewalEditText);
            }
        });

        mMyVehiclesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like ChangePassword and TermsAndConditions, this opens the next activity with a
                // scene transition built from the hosting activity.
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
                Intent intent = new Intent(getActivity(), VehicleFilterActivity.class);
                getActivity().startActivity(intent, options);
            }
        });
    }

    /**
     * Called back by the presenter after the change-password button is clicked; the fragment only
     * performs the navigation.
     */
    @Override
    public void ChangePassword() {
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        getActivity().startActivity(intent, options);
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        // Assumes the fragment is attached. getActivity() is dereferenced without a check.
        return (SafeAndSoundApplication) getActivity().getApplication();
    }

    @Override
    public void TermsAndConditions() {
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();
        Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
        getActivity().startActivity(intent, options);
    }

    /**
     * The subscriber is stored on the application object before the fields are filled, so other
     * screens read the same copy. A ParseException from the date step is caught inside
     * setCurrentLicenseRenewalDate.
     */
    @Override
    public void RequestSubscriberInfoSuccessful(Subscriber subscriber) throws ParseException {
        // Save the subscriber object that was retrieved
        getSafeAndSoundApplication().setSubscriber(subscriber);

        mNameEditText.setText(subscriber.getName());
        mSurnameEditText.setText(subscriber.getSurname());
        mEmailEditText.setText(subscriber.getEmailAddress());
        mCellNoEditText.setText(subscriber.getCellNo());
        mCurrentMeasurementSystem = subscriber.getMeasurementSystem();
        mCurrentTimeZone = subscriber.getTimeZoneName();
        mCurrentVehicleLabel = subscriber.getVehicleLabel();

        // Shows please_select when the subscriber has no renewal date; otherwise it shows the
        // friendly date string.
        setCurrentLicenseRenewalDate(subscriber);

        // Re-applies the stored values to the spinners and checkbox. If a list has not arrived yet
        // the loop finds nothing, and the list's own success callback selects the value later.
        setCurrentMeasurementSystem();
        setCurrentTimeZone();
        setCurrentVehicleLabel();
    }

    @Override
    public void RequestSubscriberInfoUnsuccessful(final String errorMessage, int errorCode) {

        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        // Clears the busy state set by getSubscriberInfo before the alert opens.
        getMainView().SetFinishProcessing();

        String alertDialogTitle = getString(R.string.title_retrieve_user_details_error);
        String alertDialogMessage = errorMessage;
        String alertDialogOkButtonText = getString(R.string.ok);
        DialogInterface.OnClickListener alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int i) {
                alertDialog.dismiss();
            }
        };
        String alertDialogNegativeButtonText = null;
        DialogInterface.OnClickListener alertDialogNegativeButtonOnClickListener = null;

        // 400 keeps the server's message with a lone OK button. 408 and every other code replace
        // it with a fixed message and offer Retry, which repeats the request, plus Cancel. The
        // same pattern is used by the other failure callbacks.
        switch (errorCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // BadRequest
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // RequestTimeout
                alertDialogTitle = getString(R.string.title_timeout_error);
                alertDialogMessage = getString(R.string.message_failed_retrieving_user_details);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        // Retry starts a fresh request, which sets the busy state again and
                        // reports back through the same two callbacks.
                        getSubscriberInfo();

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.dismiss();
                    }
                };
                break;
            // Covers every code other than 400 and 408, including any code the presenter uses for
            // non-HTTP failures. The only difference from the timeout case is the title.
            default:
                alertDialogTitle = getString(R.string.title_network_error);
                alertDialogMessage = getString(R.string.message_failed_retrieving_user_details);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getSubscriberInfo();

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.dismiss();
                    }
                };
                break;
        }

        getMainView().ShowAlertDialog(alertDialogTitle, alertDialogMessage, alertDialogOkButtonText, alertDialogNegativeButtonText, alertDialogOkButtonOnClickListener, alertDialogNegativeButtonOnClickListener);
    }

    @Override
    public void RetrieveMeasurementSystemsSuccessful(ArrayList<String> measurementSystemList) {
        // Collections.sort sorts the received list in place and keeps that same list, so the
        // spinner order is alphabetical. The spinner indexes match mMeasurementSystemList because
        // the adapter wraps this exact list.
        mMeasurementSystemList = measurementSystemList;

        Collections.sort(mMeasurementSystemList);

        mUnitSettingSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_detail_item, mMeasurementSystemList);
        mUnitSettingSpinnerAdapter.setDropDownViewResource(R.layout.spinner_detail_dropdown_item);
        mUnitSettingSpinner.setAdapter(mUnitSettingSpinnerAdapter);

        // Runs after the adapter is set, so setSelection has items to point at. If subscriber info
        // has not arrived, mCurrentMeasurementSystem is still null and nothing matches.
        setCurrentMeasurementSystem();
    }

    @Override
    public void RetrieveMeasurementSystemsUnsuccessful(final String errorMessage, int errorCode) {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        getMainView().SetFinishProcessing();

        String alertDialogTitle = getString(R.string.title_retrieve_measurement_systems_error);
        String alertDialogMessage = errorMessage;
        String alertDialogOkButtonText = getString(R.string.ok);
        DialogInterface.OnClickListener alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int i) {
                alertDialog.dismiss();
            }
        };
        String alertDialogNegativeButtonText = null;
        DialogInterface.OnClickListener alertDialogNegativeButtonOnClickListener = null;

        switch (errorCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // BadRequest
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // RequestTimeout
                alertDialogTitle = getString(R.string.title_timeout_error);
                alertDialogMessage = getString(R.string.message_failed_retrieving_measurement_systems);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getMeasurementSystems();

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.dismiss();
                    }
                };
                break;
            default:
                alertDialogTitle = getString(R.string.title_network_error);
                alertDialogMessage = getString(R.string.message_failed_retrieving_measurement_systems);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getMeasurementSystems();

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.dismiss();
                    }
                };
                break;
        }

        getMainView().ShowAlertDialog(alertDialogTitle, alertDialogMessage, alertDialogOkButtonText, alertDialogNegativeButtonText, alertDialogOkButtonOnClickListener, alertDialogNegativeButtonOnClickListener);
    }

    @Override
    public void RetrieveTimeZonesSuccessful(ArrayList<TimeZone> timeZoneList) {
        mTimeZoneList = timeZoneList;
        // The spinner shows display names in server order. Positions therefore line up with
        // mTimeZoneList, which setCurrentTimeZone relies on when it uses list indexes as spinner
        // positions.
        ArrayList<String> displayList = new ArrayList<String>();
        for (TimeZone timeZone : timeZoneList) {
            displayList.add(timeZone.getDisplayName());
        }

        mTimeZoneSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_detail_item, displayList);
        mTimeZoneSpinnerAdapter.setDropDownViewResource(R.layout.spinner_detail_dropdown_item);
        mTimeZoneSpinner.setAdapter(mTimeZoneSpinnerAdapter);

        setCurrentTimeZone();
    }

    @Override
    public void RetrieveTimeZonesUnsuccessful(final String errorMessage, int errorCode) {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        getMainView().SetFinishProcessing();

        String alertDialogTitle = getString(R.string.title_retrieve_time_zones_error);
        String alertDialogMessage = errorMessage;
        String alertDialogOkButtonText = getString(R.string.ok);
        DialogInterface.OnClickListener alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int i) {
                alertDialog.dismiss();
            }
        };
        String alertDialogNegativeButtonText = null;
        DialogInterface.OnClickListener alertDialogNegativeButtonOnClickListener = null;

        switch (errorCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // BadRequest
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // RequestTimeout
                alertDialogTitle = getString(R.string.title_timeout_error);
                alertDialogMessage = getString(R.string.message_failed_retrieving_time_zones);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getTimeZones();

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.dismiss();
                    }
                };
                break;
            default:
                alertDialogTitle = getString(R.string.title_network_error);
                alertDialogMessage = getString(R.string.message_failed_retrieving_time_zones);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getTimeZones();

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.dismiss();
                    }
                };
                break;
        }

        getMainView().ShowAlertDialog(alertDialogTitle, alertDialogMessage, alertDialogOkButtonText, alertDialogNegativeButtonText, alertDialogOkButtonOnClickListener, alertDialogNegativeButtonOnClickListener);
    }

    /**
     * Handles both a plain time zone update and the first half of a combined update. The reload
     * and vehicle refresh run only once no unit system change is pending and the presenter's queue
     * is empty.
     */
    @Override
    public void SetTimeZoneSuccessful() {
        if (mMeasurementSystemChanged || mUserAdminPresenter.getQueueSize() <= 0) {
            // A unit system change still flagged here was held back because a time zone change
            // went first. It is sent now, even with other updates pending, and the reload waits
            // for its own success callback.
            if (mMeasurementSystemChanged) {
                mMeasurementSystemChanged = false;
                setMeasurementSystem(mUnitSettingSpinner.getSelectedItem().toString());
            } else {
                // Reloads the subscriber so the shown values match the server, then asks the main
                // presenter to refresh vehicle locations. The false argument is passed through
                // unchanged.
                getSubscriberInfo();

                // Refresh the vehicle list
                MainActivity.getMainPresenter().GetAllVehicleLocations(false);
            }
        }
    }

    @Override
    public void SetTimeZoneUnsuccessful(final String errorMessage, int errorCode) {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        getMainView().SetFinishProcessing();

        String alertDialogTitle = getString(R.string.title_update_user_details_error);
        String alertDialogMessage = errorMessage;
        String alertDialogOkButtonText = getString(R.string.ok);
        DialogInterface.OnClickListener alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int i) {
                alertDialog.dismiss();
            }
        };
        String alertDialogNegativeButtonText = null;
        DialogInterface.OnClickListener alertDialogNegativeButtonOnClickListener = null;

        switch (errorCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // BadRequest
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // RequestTimeout
                alertDialogTitle = getString(R.string.title_timeout_error);
                alertDialogMessage = getString(R.string.message_failed_updating_user_details);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        // Retry re-sends the time zone currently selected in the spinner, using
                        // the same display-name lookup as the update button.
                        if (mTimeZoneList != null) {
                            for (TimeZone timeZone : mTimeZoneList) {
                                if (timeZone.getDisplayName().equals(mTimeZoneSpinner.getSelectedItem().toString())) {
                                    setTimeZone(timeZone.getName(), timeZone.getDisplayName());
                                }
                            }
                        }

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        // Cancel reloads the subscriber instead of just closing. This puts the
                        // stored values back into the fields, though it only resets the spinner
                        // selections that match.
                        getSubscriberInfo();

                        alertDialog.dismiss();
                    }
                };
                break;
            default:
                alertDialogTitle = getString(R.string.title_network_error);
                alertDialogMessage = getString(R.string.message_failed_updating_user_details);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        if (mTimeZoneList != null) {
                            for (TimeZone timeZone : mTimeZoneList) {
                                if (timeZone.getDisplayName().equals(mTimeZoneSpinner.getSelectedItem().toString())) {
                                    setTimeZone(timeZone.getName(), timeZone.getDisplayName());
                                }
                            }
                        }

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getSubscriberInfo();

                        alertDialog.dismiss();
                    }
                };
                break;
        }

        getMainView().ShowAlertDialog(alertDialogTitle, alertDialogMessage, alertDialogOkButtonText, alertDialogNegativeButtonText, alertDialogOkButtonOnClickListener, alertDialogNegativeButtonOnClickListener);
    }

    @Override
    public void SetMeasurementSystemSuccessful() {
        // Skips the reload while other updates are still queued in the presenter. The last success
        // to arrive triggers the single reload and vehicle refresh.
        if (mUserAdminPresenter.getQueueSize() <= 0) {
            getSubscriberInfo();

            // Refresh the vehicle list
            MainActivity.getMainPresenter().GetAllVehicleLocations(false);
        }
    }

    @Override
    public void SetMeasurementSystemUnsuccessful(final String errorMessage, int errorCode) {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        getMainView().SetFinishProcessing();

        String alertDialogTitle = getString(R.string.title_update_user_details_error);
        String alertDialogMessage = errorMessage;
        String alertDialogOkButtonText = getString(R.string.ok);
        DialogInterface.OnClickListener alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int i) {
                alertDialog.dismiss();
            }
        };
        String alertDialogNegativeButtonText = null;
        DialogInterface.OnClickListener alertDialogNegativeButtonOnClickListener = null;

        switch (errorCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // BadRequest
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                // RequestTimeout
                alertDialogTitle = getString(R.string.title_timeout_error);
                alertDialogMessage = getString(R.string.message_failed_updating_user_details);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        // Retry reads the spinner again instead of using
                        // mCurrentMeasurementSystem, so it sends the text still selected on
                        // screen.
                        setMeasurementSystem(mUnitSettingSpinner.getSelectedItem().toString());

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getSubscriberInfo();

                        alertDialog.dismiss();
                    }
                };
                break;
            default:
                alertDialogTitle = getString(R.string.title_network_error);
                alertDialogMessage = getString(R.string.message_failed_updating_user_details);
                alertDialogOkButtonText = getString(R.string.retry);
                alertDialogNegativeButtonText = getString(R.string.cancel);
                alertDialogOkButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        setMeasurementSystem(mUnitSettingSpinner.getSelectedItem().toString());

                        alertDialog.dismiss();
                    }
                };
                alertDialogNegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        getSubscriberInfo();

                        alertDialog.dismiss();
                    }
                };
                break;
        }

        getMainView().ShowAlertDialog(alertDialogTitle, alertDialogMessage, alertDialogOkButtonText, alertDialogNegativeButtonText, alertDialogOkButtonOnClickListener, alertDialogNegativeButtonOnClickListener);
    }

    @Override
    public void SetVehicleDisplayNameSuccessful() {
        // Follows the same queue rule as SetMeasurementSystemSuccessful, so a label change sent
        // together with other changes reloads only once.
        if (mUserAdminPresenter.getQueueSize() <= 0) {
            getSubscriberInfo();

            // Refresh the vehicle list
            MainActivity.getMainPresenter().GetAllVehicleLocations(false);
        }
    }

    /**
     * Unlike the other success callbacks, this reloads without checking the presenter queue or
     * refreshing vehicle locations.
     */
    @Override
    public void SetLicenceRenewDateSuccessful() {
        // Reload the user information
        getSubscriberInfo();
    }

    /**
     * Only a snackbar is shown. The busy state is not cleared here, and the checkbox stays where
     * the user left it until the next reload.
     */
    @Override
    public void SetVehicleDisplayNameUnsuccessful(final String errorMessage, int errorCode) {
        // Show a snackbar saying the vehicle label update failed
        getMainView().ShowSnackbarMessage(getString(R.string.vehicle_label_fail), Snackbar.LENGTH_LONG);
    }

    private void setCurrentVehicleLabel() {
        // Needs a non-null label. Any value other than the literal "Name", including
        // "Registration", leaves the box unchecked.
        if(mCurrentVehicleLabel.equals("Name")){
            mVehicleLabelCheckBox.setChecked(true);
        } else {
            mVehicleLabelCheckBox.setChecked(false);
        }
    }

    private void setCurrentLicenseRenewalDate(Subscriber subscriber) {
        Calendar calendar = Calendar.getInstance();

        try {
            // A null date shows please_select. showDateDialog then fails to parse that text and
            // opens at today's date.
            if (subscriber.getLicenceRenewDate() == null) {
                // No Licence renewal date
                mLicenseRenewalEditText.setText(getString(R.string.please_select));
            } else {
                // Parses with the short-format reader, then formats with GetFriendlyDateString.
                // The label holds that friendly form, which the update button and showDateDialog
                // later parse back.
                calendar.setTime(DateTimeUtility.getDateFromShortFormat(subscriber.getLicenceRenewDate()));

                mLicenseRenewalEditText.setText(DateTimeUtility.GetFriendlyDateString(calendar.getTime()));
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }


    }

    private void setCurrentMeasurementSystem() {
        int idx = 0;
        // The index counts positions in the sorted list, which is the same list the adapter shows.
        // If duplicates exist, each match calls setSelection and the last one wins. With no match
        // the spinner keeps its current position.
        for (String measurementSystem : mMeasurementSystemList) {
            if (measurementSystem.equals(mCurrentMeasurementSystem)) {
                mUnitSettingSpinner.setSelection(idx);
            }

            idx++;
        }
    }

    private void setCurrentTimeZone() {
        int idx = 0;
        // Matches on the zone name, while the spinner shows display names. This works because both
        // come from the same list in the same order.
        for (TimeZone timeZone : mTimeZoneList) {
            if (timeZone.getName().equals(mCurrentTimeZone)) {
                mTimeZoneSpinner.setSelection(idx);
            }

            idx++;
        }
    }

    private void showDateDialog(TextView setTextView) {

        Calendar calendar = Calendar.getInstance();
        try {
            // If the label holds please_select or any text that does not parse, the error is only
            // logged, and the calendar stays at the current date as the dialog's start.
            calendar.setTime(DateTimeUtility.getDateOnlyFromShortFormat(setTextView.getText().toString()));
        } catch (ParseException pe) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, pe.toString());
            }
        }

        // Calendar.MONTH is zero-based, which is the form this date picker expects.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Days before today cannot be picked. onDateSet then drops today's date too, so tomorrow
        // is the earliest date that is accepted.
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.setThemeDark(false);
        datePickerDialog.show(getActivity().getFragmentManager(), "DATE_PICKER");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar.getInstance keeps the current time of day, and only the date fields are
        // replaced. Picking today therefore gives a time a few milliseconds before currentDate,
        // compareTo returns 0 or more, and the pick is ignored.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DATE, dayOfMonth);

        Date currentDate = new Date(System.currentTimeMillis());
        if (currentDate.compareTo(calendar.getTime()) < 0) {

            mUserLicenceRenewDateChanged = true;

            // Picking the date already shown clears the flag and disables the button, whatever
            // other changes are pending.
            if (mLicenseRenewalEditText.getText().toString().equals(DateTimeUtility.GetFriendlyDateString(calendar.getTime()))) {
                mUserLicenceRenewDateChanged = false;
            }

            if (mUserLicenceRenewDateChanged) {
                mUpdateUnitAndTimezoneButton.setEnabled(true);
            } else {
                mUpdateUnitAndTimezoneButton.setEnabled(false);
            }

            // The label is overwritten only for accepted future dates. The update button later
            // parses this exact string back.
            mLicenseRenewalEditText.setText(DateTimeUtility.GetFriendlyDateString(calendar.getTime()));
        }
    }

    /**
     * All progress, alert and snackbar output goes through the main view held statically by
     * MainPresenter.
     */
    private IMainView getMainView() {
        return MainPresenter.getMainView();
    }

    /**
     * Every network entry point below calls this first. When offline, it shows the snackbar and
     * the caller returns without a request, so no busy state is started.
     */
    private Boolean checkConnectivity() {
        // Check for internet connectivity
        if (!CheckConnectivity.isOnline(getActivity())) {

            // Issue a message that the internet is not enabled
            getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);

            return false;
        } else {
            return true;
        }
    }

    /**
     * The busy indicator is shown before the request. Each failure callback clears it with
     * SetFinishProcessing.
     */
    private void getSubscriberInfo() {
        if (!checkConnectivity()) {
            return;
        }
        // Show the progress bar with the correct message
        getMainView().SetBusyProcessing();

        // The API token is read when the call is made and goes with every subscriber-specific
        // request. The two list loads below are sent without it.
        mUserAdminPresenter.RequestSubscriberInfo(SettingsConfiguration.getApiToken());
    }

    private void getMeasurementSystems() {
        if (!checkConnectivity()) {
            return;
        }
        // Show the progress bar with the correct message
        getMainView().SetBusyProcessing();

        mUserAdminPresenter.RetrieveMeasurementSystems();
    }

    private void getTimeZones() {
        if (!checkConnectivity()) {
            return;
        }
        // Show the progress bar with the correct message
        getMainView().SetBusyProcessing();

        mUserAdminPresenter.RetrieveTimeZones();
    }

    private void setTimeZone(String timeZoneName, String timeZoneDisplayName) {
        if (!checkConnectivity()) {
            return;
        }

        // Stores the display name here, while the loaded value and the listener lookup use the
        // zone name. Until the next reload, the spinner listener's name lookup finds no match.
        mCurrentTimeZone = timeZoneDisplayName;

        mUserAdminPresenter.UpdateTimeZone(SettingsConfiguration.getApiToken(), timeZoneName);
    }

    private void setLicenceRenewalDate(Date renewalDate) {
        if (!checkConnectivity()) {
            return;
        }

        // Stored in friendly form, the same form the label shows. The Date itself goes to the
        // presenter unchanged.
        mCurrentLicenseRenewalDate = DateTimeUtility.GetFriendlyDateString(renewalDate);

        mUserAdminPresenter.UpdateLicenseRenewalDate(SettingsConfiguration.getApiToken(), renewalDate);
    }

    private void setMeasurementSystem(String measurementSystem) {
        if (!checkConnectivity()) {
            return;
        }

        mCurrentMeasurementSystem = measurementSystem;
        // Trimmed before it is both stored and sent, so spinner text with surrounding spaces still
        // compares equal on the next selection.
        mCurrentMeasurementSystem = mCurrentMeasurementSystem.trim();

        mUserAdminPresenter.UpdateMeasurementSystem(SettingsConfiguration.getApiToken(), mCurrentMeasurementSystem);
    }

    /**
     * Called only from the update button, with either "Name" or "Registration" from the checkbox
     * handler.
     */
    private void setVehicleLabelType(String useVehicleLabelType) {
        if (!checkConnectivity()) {
            return;
        }
        mCurrentVehicleLabel = useVehicleLabelType;
        mUserAdminPresenter.UpdateUseVehicleLabel(SettingsConfiguration.getApiToken(), useVehicleLabelType);
    }
}
