/*
 * Screen for creating or editing a user who is given shared access to vehicles. init reads the
 * ACTION extra and the serialized SharedVehicleAccess to pick the mode, then setDefaults asks the
 * presenter for vehicles; SuccessfulVehiclesReceived builds a "select all" checkbox plus one
 * checkbox per vehicle and, in edit mode, fills the form from the record. Text watchers and
 * checkbox listeners keep the save button enabled only while checkTextViews passes all four
 * fields. Saving copies the form into the shared mCurrentSharedVehicleAccess: create mode confirms
 * the user first and later offers SendDetailsDialog, while edit mode asks for confirmation and
 * updates directly. Presenter failures go through ErrorHandler, which can retry the step that
 * failed.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.component.ConfirmUserDialog;
import za.co.sylario.netstar.safeandsound.component.SendDetailsDialog;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Owner;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.presenter.UserAddEditPresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.utility.EmailUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IUserAddEditView;

public class UserAddEditActivity extends BaseActivity implements IUserAddEditView {
    /**
     * Log tag for the error and message logging in ErrorHandler and SendAccountDetailsSuccessful,
     * which only happens when DebugConstants.showLogMessages is set.
     */
    private String TAG = "AlertAddEditActivity";

    /**
     * Mode, overwritten from the ACTION extra in init. Being static, it is shared by every
     * instance of this activity and holds whatever the most recently initialised one set.
     * SaveUserButtonClick treats any value other than "CREATE" as an edit, but the account number
     * row and resend button appear only for exactly "EDIT".
     */
    private static String USER_ACTION_TYPE = "CREATE";
    private UserAddEditPresenter mUserAddEditPresenter;

    private TextView mUserDescriptionTextView;

    private EditText mUserNameEditText;
    private EditText mUserSurnameEditText;
    private EditText mEmailEditText;
    private EditText mCellphoneEditText;
    private SwitchCompat mEnableUserSwitch;
    /**
     * Holds checkBoxAll at index 0, followed by one checkbox per vehicle in mVehicleList order.
     * CheckAll, UnCheckAll, populateEditUserPage and saveSharedVehicleAccess all walk this layout.
     */
    private LinearLayout mVehicleContentLinearLayout;
    /**
     * When ticked at save time, the record is sent with a null vehicle list instead of the ticked
     * vehicles.
     */
    private CheckBox checkBoxAll;

    /**
     * Rebuilt and sorted by registration in SuccessfulVehiclesReceived; saveSharedVehicleAccess
     * maps checkboxes back to these objects.
     */
    private ArrayList<Vehicle> mVehicleList = new ArrayList<>();
    private Button mSaveUserButton;
    private Button mResendDetailsButton;
    private EditText mAccountNumberEditText;
    private LinearLayout mAccountNumberContainer;

    /**
     * The record being built. Create mode uses a fresh one with an empty Owner, and edit mode uses
     * the one from the intent. saveSharedVehicleAccess changes this same instance and hands it to
     * the presenter, and the add/update success replaces it with the server's copy.
     */
    private SharedVehicleAccess mCurrentSharedVehicleAccess;

    /**
     * Mirrors the "EDIT" check in onSetControls and is passed to SendDetailsDialog.
     */
    private Boolean mIsEditAction = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setDefaults uses the presenter and the views, so onSetPresenters and onSetControls must
        // already have assigned them by the time super.onCreate returns.
        setDefaults();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_edit_user;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finishAfterTransition exists from API 21. The event is still passed to super
            // afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSetPresenters() {
        mUserAddEditPresenter = new UserAddEditPresenter(this);
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        return super.getSafeAndSoundApplication();
    }

    @Override
    protected void onSetControls() {
        // init must run first because it sets USER_ACTION_TYPE, which the visibility choice below
        // reads.
        init();

        mUserDescriptionTextView = findViewById(R.id.UserDescriptionTextView);

        mUserNameEditText = findViewById(R.id.UserNameEditText);
        mUserSurnameEditText = findViewById(R.id.UserSurnameEditText);
        mEmailEditText = findViewById(R.id.EmailEditText);
        mCellphoneEditText = findViewById(R.id.CellphoneEditText);
        mEnableUserSwitch = findViewById(R.id.EnableUserSwitch);
        mVehicleContentLinearLayout = findViewById(R.id.VehicleContentLinearLayout);
        mSaveUserButton = findViewById(R.id.SaveUserButton);
        mResendDetailsButton = findViewById(R.id.ResendDetailsButton);

        mAccountNumberEditText = findViewById(R.id.AccountNumberEditText);
        mAccountNumberContainer = findViewById(R.id.AccountNumberContainer);

        if (USER_ACTION_TYPE.equals("EDIT")) {
            mAccountNumberContainer.setVisibility(View.VISIBLE);
            mResendDetailsButton.setVisibility(View.VISIBLE);
            mIsEditAction = true;
        } else {
            mAccountNumberContainer.setVisibility(View.GONE);
            mResendDetailsButton.setVisibility(View.GONE);
            mIsEditAction = false;
        }


    }

    @Override
    protected void onSetHandlers() {
        // Each of the four text fields revalidates the whole form after every change, so an edit
        // in any field can enable or disable save.
        mUserNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkTextViews();
            }
        });

        mUserSurnameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkTextViews();
            }
        });

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkTextViews();
            }
        });

        mCellphoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkTextViews();
            }
        });

        mEnableUserSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Save is enabled first and then checkTextViews turns it off again if a field is
                // invalid.
                mSaveUserButton.setEnabled(true);
                checkTextViews();
            }
        });

        mSaveUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveUserButtonClick();
            }
        });

        mResendDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResendDetailsButtonClick();
            }
        });
    }

    /**
     * Checks name, surname, email and cellphone in that order and stops at the first failure. Only
     * that field shows an error, and save stays disabled. For example, with name "Ann" and an
     * empty surname, the surname error is set, save is disabled and email is never checked. Only
     * when every field passes does save end up enabled. The vehicle checkboxes are not consulted
     * here.
     */
    public void checkTextViews() {

        if (mUserNameEditText.getText().toString().length() > 0) {
            mUserNameEditText.setError(null);
            mSaveUserButton.setEnabled(true);
        } else {
            mUserNameEditText.setError(getString(R.string.username_missing));
            mSaveUserButton.setEnabled(false);
            return;
        }

        if (mUserSurnameEditText.getText().toString().length() > 0) {
            mUserSurnameEditText.setError(null);
            mSaveUserButton.setEnabled(true);
        } else {
            mUserSurnameEditText.setError(getString(R.string.surname_missing));
            mSaveUserButton.setEnabled(false);
            return;
        }


        // An empty email and a malformed one get different messages, and the format check uses
        // EmailUtility.isValidEmail.
        if (mEmailEditText.getText().toString().length() > 0) {
            if (EmailUtility.isValidEmail(mEmailEditText.getText().toString())) {
                mEmailEditText.setError(null);
                mSaveUserButton.setEnabled(true);
            } else {
                mEmailEditText.setError(getString(R.string.invalid_email_address));
                mSaveUserButton.setEnabled(false);
                return;
            }
        } else {
            mEmailEditText.setError(getString(R.string.email_address_missing));
            mSaveUserButton.setEnabled(false);
            return;
        }

        if (mCellphoneEditText.getText().toString().length() > 0) {
            mCellphoneEditText.setError(null);
            mSaveUserButton.setEnabled(true);
        } else {
            mCellphoneEditText.setError(getString(R.string.cellphone_number_missing));
            mSaveUserButton.setEnabled(false);

            return;
        }
    }

    @Override
    public void AddUpdateVehicleShareAccessSuccessful(SharedVehicleAccess sharedVehicleAccess) {
        // Keeps the server's copy so SendAccountDetailsSMS and SendAccountDetailsEmail can use its
        // owner id.
        mCurrentSharedVehicleAccess = sharedVehicleAccess;

        // After a create, the user is offered a way to send account details, and the screen closes
        // later in SendAccountDetailsSuccessful. After an edit, a sticky refresh event is posted
        // so a subscriber that registers later still receives it, and the screen closes at once.
        if (USER_ACTION_TYPE.equals("CREATE")) {
            new SendDetailsDialog(this, this, mIsEditAction);
        } else {
            EventBus.getDefault().postSticky(new Events.RefreshUserManagement());
            finish();
        }

    }

    @Override
    public void AddUpdateVehicleShareAccessUnsuccessful(String response, int responseCode) {
        // Retrying re-runs SaveUserButtonClick, which rebuilds the record from the form as it is
        // now.
        ErrorHandler(response, getString(R.string.title_failed_add_edit_user), getString(R.string.message_failed_add_edit_user), responseCode, this::SaveUserButtonClick);
    }

    @Override
    public void ConfirmUserUnsuccessful(String response, int responseCode) {
        ErrorHandler(response, getString(R.string.title_failed_confirm_user), getString(R.string.message_failed_confirm_user), responseCode, this::SaveUserButtonClick);
    }

    @Override
    public void SendAccountDetailsUnsuccessful(String response, int responseCode) {
        // Retrying reopens the send-details dialog rather than repeating the same send.
        ErrorHandler(response, getString(R.string.title_failed_send_details), getString(R.string.message_failed_send_details), responseCode, this::ResendDetailsButtonClick);
    }

    @Override
    public void UnsuccessfulVehiclesReceived(String response, int responseCode) {
        // Retrying repeats the vehicle fetch through getVehicles.
        ErrorHandler(response, getString(R.string.title_network_error), getString(R.string.message_failed_retrieving_vehicles), responseCode, this::getVehicles);
    }

    /**
     * Builds one alert from the response code. For 408, it shows the timeout title with Retry and
     * Cancel. For 400, it keeps alertTitle, shows the server's response text as the message, and
     * offers only OK. For any other code, it shows the network error title with Retry and Cancel.
     * So alertTitle is displayed only in the 400 case; for example, code 500 shows
     * title_network_error with alertMessage.
     */
    private void ErrorHandler(String response, String alertTitle, String alertMessage, int responseCode, Runnable retry) {
        String title;
        String message;
        String positiveFunction;
        String negativeFunction;
        DialogInterface.OnClickListener onPositiveCLick;
        DialogInterface.OnClickListener onNegativeCLick;

        // Clears the busy state before the dialog appears, so the user can act on it.
        SetFinishProcessing();
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, response);
        }

        title = alertTitle;
        message = alertMessage;
        positiveFunction = getString(R.string.ok);
        negativeFunction = null;
        onPositiveCLick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        onNegativeCLick = null;

        if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            title = getString(R.string.title_timeout_error);
            message = alertMessage;
            positiveFunction = getString(R.string.retry);
            negativeFunction = getString(R.string.cancel);

            onPositiveCLick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Retry repeats the step that failed.
                    retry.run();
                    dialog.dismiss();
                }
            };
            onNegativeCLick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            };
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // A 400 response body is shown as is, in place of the generic message.
            message = response;
        } else {
            title = getString(R.string.title_network_error);
            message = alertMessage;
            positiveFunction = getString(R.string.retry);
            negativeFunction = getString(R.string.cancel);

            onPositiveCLick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // retry runs before the dismiss, and the retried step sets its own busy state.
                    retry.run();
                    dialog.dismiss();
                }
            };
            onNegativeCLick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            };
        }

        ShowAlertDialog(
                title,
                message,
                positiveFunction,
                negativeFunction,
                onPositiveCLick,
                onNegativeCLick
        );
    }

    @Override
    public void SubmitConfirmUser(SharedVehicleAccess sharedVehicleAccess) {
        // Sends the confirmed record for add or update. The result arrives in
        // AddUpdateVehicleShareAccessSuccessful or AddUpdateVehicleShareAccessUnsuccessful.
        SetBusyProcessing();
        mUserAddEditPresenter.AddOrUpdateMySharedVehicles(sharedVehicleAccess);
    }

    @Override
    public void ConfirmUserSuccessful(SharedVehicleAccess sharedVehicleAccess) {
        SetFinishProcessing();

        // Shows the server's confirmed record to the user. The add or update itself is sent from
        // SubmitConfirmUser.
        new ConfirmUserDialog(this, this, sharedVehicleAccess);
    }

    /**
     * Includes checkBoxAll at index 0 because it is a CheckBox too. setChecked does not fire the
     * OnClickListeners, so the save-button and snackbar logic in those listeners does not run
     * here.
     */
    private void CheckAll() {
        for (int i = 0; i < mVehicleContentLinearLayout.getChildCount(); i++) {
            if (mVehicleContentLinearLayout.getChildAt(i) instanceof CheckBox) {
                ((CheckBox) mVehicleContentLinearLayout.getChildAt(i)).setChecked(true);
            }
        }
    }

    /**
     * Clears checkBoxAll along with every vehicle box, without firing their click listeners.
     */
    private void UnCheckAll() {
        for (int i = 0; i < mVehicleContentLinearLayout.getChildCount(); i++) {
            if (mVehicleContentLinearLayout.getChildAt(i) instanceof CheckBox) {
                ((CheckBox) mVehicleContentLinearLayout.getChildAt(i)).setChecked(false);
            }
        }
    }

    /**
     * Uses the registration unless the subscriber's vehicle label setting equals the R.string.name
     * text and the vehicle has a non-blank nickname. For example, registration "ABC123" with
     * nickname "Work van" gives "Work van", but a nickname of "  " gives "ABC123". This text
     * becomes the checkbox label and is how populateEditUserPage and saveSharedVehicleAccess match
     * checkboxes to vehicles, so building and reading must produce the same label.
     */
    private String getVehicleLabelOrReg(Vehicle vehicle) {
        String vehicleLabel = vehicle.getRegistration();


        final String subscriberLabelLabel = getSafeAndSoundApplication().getSubscriber().getVehicleLabel();
        final String vehicleNickname = vehicle.getVehicleName();

        if (subscriberLabelLabel != null && vehicleNickname != null) {
            if (subscriberLabelLabel.equals(getString(R.string.name))) {
                if (!vehicleNickname.trim().isEmpty()) {
                    vehicleLabel = vehicleNickname;
                }
            }
        }

        return vehicleLabel;
    }

    @Override
    public void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> vehicles) {

        // Copies the sparse array's values in key order; the sort below then sets the display
        // order.
        mVehicleList = new ArrayList<>(vehicles.size());
        for (int i = 0; i < vehicles.size(); ++i) {
            Vehicle vehicle = vehicles.get(vehicles.keyAt(i));
            mVehicleList.add(vehicle);
        }

        // Ordering by registration fixes the order of the checkboxes after checkBoxAll.
        Collections.sort(mVehicleList, new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle o1, Vehicle o2) {
                return o1.getRegistration().compareTo(o2.getRegistration());
            }
        });

        checkBoxAll = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox, null);
        checkBoxAll.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.label_on_white_text_color));
        checkBoxAll.setTextSize(12);
        checkBoxAll.setText("Select All Vehicles");
        checkBoxAll.setChecked(false);
        // Ticking selects every vehicle and revalidates the fields. Unticking clears every box,
        // warns that at least one vehicle is needed, and disables save.
        checkBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBoxAll.isChecked()) {
                    HideLastSnackbar();
                    CheckAll();
                    mSaveUserButton.setEnabled(true);
                    checkTextViews();
                } else {
                    ShowSnackbarMessage(getString(R.string.vehicle_filter_minimum), Snackbar.LENGTH_LONG);
                    UnCheckAll();
                    mSaveUserButton.setEnabled(false);
                }
            }
        });

        // Added before the vehicle boxes so it sits at index 0, which saveSharedVehicleAccess
        // skips.
        mVehicleContentLinearLayout.addView(checkBoxAll);

        for (Vehicle vehicle : mVehicleList
        ) {
            CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox, null);
            checkBox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.label_on_white_text_color));
            checkBox.setTextSize(12);
            checkBox.setText(getVehicleLabelOrReg(vehicle));

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSaveUserButton.setEnabled(true);
                    // As with the switch, checkTextViews disables it again if a field fails.
                    checkTextViews();
                    // Unticking a vehicle also clears select all, then scans for any box still
                    // ticked. checkBoxAll was just cleared, so it does not count. For example,
                    // with two vehicles and only one ticked, unticking it finds none, shows the
                    // minimum-vehicle message and disables save.
                    if (!checkBox.isChecked()) {
                        checkBoxAll.setChecked(false);
                        boolean hasCheckedChild = false;
                        for (int i = 0; i < mVehicleContentLinearLayout.getChildCount(); i++) {
                            if (mVehicleContentLinearLayout.getChildAt(i) instanceof CheckBox) {
                                if (((CheckBox) mVehicleContentLinearLayout.getChildAt(i)).isChecked()) {
                                    hasCheckedChild = true;
                                }
                            }
                        }

                        if (!hasCheckedChild) {
                            ShowSnackbarMessage(getString(R.string.vehicle_filter_minimum), Snackbar.LENGTH_LONG);
                            mSaveUserButton.setEnabled(false);
                        }
                    } else {
                        // Ticking a vehicle hides the warning but does not re-tick select all,
                        // even if every vehicle is now ticked, so saving then sends the explicit
                        // list.
                        HideLastSnackbar();
                    }

                }
            });
            mVehicleContentLinearLayout.addView(checkBox);
        }

        // Edit mode restores the saved selection; create mode starts with nothing ticked.
        if (USER_ACTION_TYPE.equals("EDIT")) {
            populateEditUserPage(mCurrentSharedVehicleAccess);
        } else {
            UnCheckAll();
        }
        // Save stays off after loading, even when the restored edit data are valid, until the user
        // changes something.
        mSaveUserButton.setEnabled(false);

        // A null vehicle list means access to all vehicles
        if (mCurrentSharedVehicleAccess.getVehicles() == null) {
            CheckAll();
            checkBoxAll.setChecked(true);
        }

    }

    @Override
    public void SendAccountDetailsSuccessful(String message) {
        // Clears the busy state set by SendAccountDetailsSMS or SendAccountDetailsEmail.
        SetFinishProcessing();
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, message);
        }

        ShowAlertDialog(
                getString(R.string.title_details_sent),
                message,
                getString(R.string.ok),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // In create mode, sending details is the last step, so OK refreshes the
                        // user list and closes the screen. In edit mode, OK only dismisses.
                        if (USER_ACTION_TYPE.equals("CREATE")) {
                            EventBus.getDefault().postSticky(new Events.RefreshUserManagement());
                            finish();
                        }
                        dialog.dismiss();
                    }
                },
                null
        );
    }

    @Override
    public void SendAccountDetailsSMS() {
        SetBusyProcessing();
        // The owner id comes from the record stored by AddUpdateVehicleShareAccessSuccessful in
        // create mode, or from the intent's record in edit mode.
        mUserAddEditPresenter.SendAccountDetailsBySMS(mCurrentSharedVehicleAccess.getOwner().getId());
    }

    @Override
    public void SendAccountDetailsEmail() {
        SetBusyProcessing();
        mUserAddEditPresenter.SendAccountDetailsByEmail(mCurrentSharedVehicleAccess.getOwner().getId());
    }

    /**
     * Reads the mode and record from the intent and sets the back arrow and title. Create mode
     * then replaces the record with a blank one with an empty Owner, so saveSharedVehicleAccess
     * has an owner to write into.
     */
    private void init() {
        Intent intent = getIntent();

        if (intent != null) {
            USER_ACTION_TYPE = intent.getStringExtra("ACTION");
            mCurrentSharedVehicleAccess = (SharedVehicleAccess) intent.getSerializableExtra("SHARED_VEHICLE_ACCESS_ITEM");

        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(
                    DrawableUtility.getTintedDrawable(
                            getApplicationContext(),
                            R.drawable.ic_action_navigation_arrow_back,
                            R.color.button_text_color
                    )
            );

            actionBar.setTitle(USER_ACTION_TYPE.equals("CREATE") ? R.string.title_add_user : R.string.title_edit_user);

        }

        if (USER_ACTION_TYPE.equals("CREATE")) {
            mCurrentSharedVehicleAccess = new SharedVehicleAccess();
            mCurrentSharedVehicleAccess.setOwner(new Owner());
        }
    }

    /**
     * Starts the vehicle fetch before setting labels. The result arrives later in
     * SuccessfulVehiclesReceived, which builds the checkboxes and fills edit data. Create mode
     * clears the fields and defaults the user to enabled.
     */
    private void setDefaults() {
        getVehicles();

        if (USER_ACTION_TYPE.equals("CREATE")) {
            mUserDescriptionTextView.setText(R.string.add_user_description);

            mUserNameEditText.setText("");
            mUserSurnameEditText.setText("");
            mEmailEditText.setText("");
            mCellphoneEditText.setText("");
            mEnableUserSwitch.setChecked(true);
            mSaveUserButton.setText(R.string.save);
        } else {
            mUserDescriptionTextView.setText(R.string.edit_user_description);

            mSaveUserButton.setText(R.string.update);
        }
        // Disabled until validation or a checkbox click enables it.
        mSaveUserButton.setEnabled(false);
    }

    private void getVehicles() {
        // The busy state is cleared by the handlers the vehicle result reaches, which include
        // ErrorHandler on failure.
        SetBusyProcessing();
        mUserAddEditPresenter.GetVehicles();
    }

    /**
     * Fills the fields from the record's owner and restores the vehicle selection. A null or empty
     * vehicle list ticks everything, including checkBoxAll. Otherwise each checkbox is compared
     * with the label of every shared vehicle and ticked on a match.
     */
    private void populateEditUserPage(SharedVehicleAccess sharedVehicleAccess) {
        // UnCheckAll immediately clears this again along with every vehicle box, so matching
        // starts from no selection.
        checkBoxAll.setChecked(true);

        UnCheckAll();
        if (sharedVehicleAccess != null) {
            mUserNameEditText.setText(sharedVehicleAccess.getOwner().getName());
            mUserSurnameEditText.setText(sharedVehicleAccess.getOwner().getSurname());
            if (sharedVehicleAccess.getOwner() != null) {
                mEmailEditText.setText(sharedVehicleAccess.getOwner().getEmail());
                mCellphoneEditText.setText(sharedVehicleAccess.getOwner().getCellNo());
                mAccountNumberEditText.setText(sharedVehicleAccess.getOwner().getSubscriberId());
            }
            mEnableUserSwitch.setChecked(sharedVehicleAccess.getActive());


            if(sharedVehicleAccess.getVehicles() == null || sharedVehicleAccess.getVehicles().size() == 0){
                checkBoxAll.setChecked(true);
                CheckAll();
            }else{

                for (int i = 0; i < mVehicleContentLinearLayout.getChildCount(); i++) {
                    if (mVehicleContentLinearLayout.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) mVehicleContentLinearLayout.getChildAt(i);
                        for (Vehicle vehicle : sharedVehicleAccess.getVehicles()) {
                            String vehicleRegistration = getVehicleLabelOrReg(vehicle);

                            // Any explicit vehicle list leaves select all unticked.
                            checkBoxAll.setChecked(false);
                            if (vehicleRegistration.equals(checkBox.getText().toString())) {
                                checkBox.setChecked(true);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Create mode confirms the user with the server first, and the flow continues in
     * ConfirmUserSuccessful. Any other mode asks for confirmation and then updates directly. In
     * both cases the record is built from the form only when the request is sent.
     */
    private void SaveUserButtonClick() {
        switch (USER_ACTION_TYPE) {
            case "CREATE":
                SetBusyProcessing();
                mUserAddEditPresenter.ConfirmUser(saveSharedVehicleAccess());
                break;
            default:

                ShowAlertDialog(
                        getString(R.string.title_confirm_user_update),
                        getString(R.string.message_confirm_user_update),
                        getString(R.string.proceed),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                SetBusyProcessing();
                                // The record is built only on Proceed, so Cancel leaves
                                // mCurrentSharedVehicleAccess unchanged.
                                mUserAddEditPresenter.AddOrUpdateMySharedVehicles(saveSharedVehicleAccess());
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
                break;
        }
    }

    private void ResendDetailsButtonClick() {
        new SendDetailsDialog(this, this, mIsEditAction);
    }

    /**
     * Copies the form into the shared record and collects the ticked vehicles by matching checkbox
     * text against each vehicle's label. For example, with vehicles A and B, only A ticked and
     * select all off, the list is [A]. With select all ticked, the list is null. Create mode also
     * forces id 0.
     */
    private SharedVehicleAccess saveSharedVehicleAccess() {
        mCurrentSharedVehicleAccess.getOwner().setName(mUserNameEditText.getText().toString());
        mCurrentSharedVehicleAccess.getOwner().setSurname(mUserSurnameEditText.getText().toString());
        mCurrentSharedVehicleAccess.setActive(mEnableUserSwitch.isChecked());
        if (mCurrentSharedVehicleAccess.getOwner() != null) {
            mCurrentSharedVehicleAccess.getOwner().setEmail(mEmailEditText.getText().toString());
            mCurrentSharedVehicleAccess.getOwner().setCellNo(mCellphoneEditText.getText().toString());
        }

        // Index 0 is the "Select All" checkbox
        List<Vehicle> checkedVehicles = new ArrayList<Vehicle>(mVehicleList.size());
        for (int i = 1; i < mVehicleContentLinearLayout.getChildCount(); i++) {
            if (mVehicleContentLinearLayout.getChildAt(i) instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) mVehicleContentLinearLayout.getChildAt(i);
                // Each checkbox is compared with every vehicle's label, so a checkbox whose text
                // equals several labels adds each of those vehicles.
                for (Vehicle vehicle : mVehicleList
                ) {
                    String vehicleRegistration = getVehicleLabelOrReg(vehicle);
                    if (vehicleRegistration.equals(checkBox.getText().toString())) {
                        if (checkBox.isChecked()) {
                            checkedVehicles.add(vehicle);
                        }
                    }
                }
            }
        }

        // Select all takes precedence over the individual ticks, and the null list sent in that
        // case is the same "all vehicles" meaning that SuccessfulVehiclesReceived reads back.
        if(checkBoxAll.isChecked()){
            mCurrentSharedVehicleAccess.setVehicles(null);
        }else{
            mCurrentSharedVehicleAccess.setVehicles(checkedVehicles);
        }

        if (USER_ACTION_TYPE.equals("CREATE")) {
            mCurrentSharedVehicleAccess.setId(0L);
        }

        return mCurrentSharedVehicleAccess;
    }

}
