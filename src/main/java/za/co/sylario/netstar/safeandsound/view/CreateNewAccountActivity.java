/*
 * Handles the step where a new user chooses login credentials and enters the one-time code for an
 * account number handed over by RequestOtpActivity in the CreateUserAccount bundle. The form
 * values go to CreateNewAccountPresenter, which answers through the ICreateNewAccountView
 * callbacks. The error setters mark single fields. Success saves the credentials in
 * SettingsConfiguration and finishes with RESULT_OK. Failure opens a dialog whose buttons depend
 * on the HTTP status. A resend dialog lets the user ask for a new code, and the method chosen
 * there is kept so that later resend retries reuse it.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.NotificationMethods;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.CreateAccountInput;
import za.co.sylario.netstar.safeandsound.model.RequestCodeInput;
import za.co.sylario.netstar.safeandsound.modelInterface.ICreateAccountInput;
import za.co.sylario.netstar.safeandsound.presenter.CreateNewAccountPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.ICreateNewAccountPresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.ICreateNewAccountView;

/**
 * Implements ICreateNewAccountView so the presenter built in onSetPresenters can push errors and
 * results back here; every callback touches widgets, so all of them expect onSetControls to have
 * bound the views first.
 */
public class CreateNewAccountActivity extends BaseActivity implements ICreateNewAccountView {
    public static final String TAG = CreateNewAccountActivity.class.getSimpleName();
    /**
     * Taken from the launching intent and never edited on this screen; stays null if the bundle
     * was missing, and is sent with both account creation and code resends.
     */
    String mAccountNumber;
    String mNotificationMethod;
    /**
     * Delivery method for resent codes; starts as SMS and changes only when the resend dialog is
     * confirmed, so a retry after a failed resend uses the last method the user picked.
     */
    NotificationMethods.NotificationMethod mOtpNotificationMethod = NotificationMethods.NotificationMethod.SMS;
    /**
     * Set to true in onSetCreateIntentValues in every case and passed as is into
     * CreateAccountInput.
     */
    boolean mIsTermsAndConditionsAccepted;

    TextView mRequestCodeSuccessTextView, mAccountNumberTextView2;
    EditText mUsernameEditText, mPasswordEditText, mConfirmPasswordEditText, mOtpEditText;
    Button mSubmitNewAccountButton, mResendOtpButton;
    ICreateNewAccountPresenter mCreateNewAccountPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Swaps the default up arrow for a copy tinted with the button text colour.
            actionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // On API 21 and above, leaving runs the reverse of the scene transition that
            // RequestOtpActivity opened this screen with; older versions just finish. The base
            // handler still runs afterwards and its result is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAfterTransition();
            else
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSetPresenters() {
        // The presenter gets this activity as its view, so its replies arrive in the callback
        // methods below.
        mCreateNewAccountPresenter = new CreateNewAccountPresenter(this);
    }

    @Override
    protected void onSetControls() {
        mRequestCodeSuccessTextView = findViewById(R.id.RequestCodeSuccessTextView);
        mUsernameEditText = findViewById(R.id.UsernameEditText);
        mPasswordEditText = findViewById(R.id.PasswordEditText);
        mConfirmPasswordEditText = findViewById(R.id.ConfirmPasswordEditText);
        mOtpEditText = findViewById(R.id.OtpEditText);

        mSubmitNewAccountButton = findViewById(R.id.SubmitNewAccountButton);
        mResendOtpButton = findViewById(R.id.ResendOtpButton);
        mAccountNumberTextView2 = findViewById(R.id.AccountNumberTextView2);
    }

    @Override
    protected void onSetHandlers() {
        mSubmitNewAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSubmitButtonClick();
            }
        });

        mResendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResendOtpDialog();
            }
        });

        // One shared watcher on all four inputs; see mCustomTextWatcher for why typing in one
        // field can clear errors on the others.
        mUsernameEditText.addTextChangedListener(mCustomTextWatcher);
        mPasswordEditText.addTextChangedListener(mCustomTextWatcher);
        mConfirmPasswordEditText.addTextChangedListener(mCustomTextWatcher);
        mOtpEditText.addTextChangedListener(mCustomTextWatcher);
    }

    /**
     * Field initializer, so it already exists when onSetHandlers attaches it. On each change in
     * any watched field it clears the error of every field that is non-empty, not just the one
     * edited. Example: with errors on username and password and only username filled in, typing in
     * the OTP field removes the username error but keeps the password error, since that field is
     * still empty.
     */
    TextWatcher mCustomTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mUsernameEditText.getText().length() > 0)
                mUsernameEditText.setError(null);
            if (mPasswordEditText.getText().length() > 0)
                mPasswordEditText.setError(null);
            if (mConfirmPasswordEditText.getText().length() > 0)
                mConfirmPasswordEditText.setError(null);
            if (mOtpEditText.getText().length() > 0)
                mOtpEditText.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds a plain Dialog from resend_otp_dialog; confirm reads the chosen method and sends a
     * new code request for mAccountNumber through the presenter, cancel only closes the dialog.
     */
    private void ResendOtpDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.resend_otp_dialog);
        final RadioGroup mResendOtpRadioGroup = dialog.findViewById(R.id.ResendOTPNotificationMethodRadioGroup);
        Button cancelButton = dialog.findViewById(R.id.CancelResendCodeButton);
        Button confirmButton = dialog.findViewById(R.id.ConfirmResendOTPButton);
        dialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs one radio button to be checked, because getCheckedRadioButtonId gives -1
                // otherwise and no view is found. The label must equal an enum constant name
                // exactly, because valueOf throws IllegalArgumentException for any other text.
                RadioButton selectedRadioButton = dialog.findViewById(mResendOtpRadioGroup.getCheckedRadioButtonId());
                String notificationMethod = selectedRadioButton.getText().toString();
                // Kept in the field rather than a local so that Retry in ResendOtpUnsuccessful
                // sends with the same method.
                mOtpNotificationMethod = NotificationMethods.NotificationMethod.valueOf(notificationMethod);

                RequestCodeInput requestCodeInput = new RequestCodeInput(mAccountNumber, mOtpNotificationMethod);
                mCreateNewAccountPresenter.ResendOtp(requestCodeInput);
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the keys StartCreateUserAccount writes. It writes to two text views, so onSetControls
     * must have run before it. Without the bundle, mAccountNumber stays null and the account
     * number view is given null text.
     */
    @Override
    protected void onSetCreateIntentValues() {
        Bundle extras = getIntent().getBundleExtra("CreateUserAccount");
        if (extras != null) {
            mAccountNumber = extras.getString("AccountNumber");
            mNotificationMethod = extras.getString("NotificationMethod");
            String successMessage = extras.getString("SuccessMessage");
            mRequestCodeSuccessTextView.setText(successMessage);
        }
        // Set whether or not the extras were present.
        mIsTermsAndConditionsAccepted = true;
        mAccountNumberTextView2.setText(mAccountNumber);
    }

    @Override
    public void ClearAllErrors() {
        mUsernameEditText.setError(null);
        mPasswordEditText.setError(null);
        mConfirmPasswordEditText.setError(null);
        mOtpEditText.setError(null);
    }

    @Override
    public void SetUsernameError(String message) {
        mUsernameEditText.setError(message);
    }

    @Override
    public void SetPasswordError(String message) {
        mPasswordEditText.setError(message);
    }

    @Override
    public void SetConfirmError(String message) {
        // The same message goes on both the password and the confirmation field.
        mPasswordEditText.setError(message);
        mConfirmPasswordEditText.setError(message);
    }

    @Override
    public void SetOtpError(String message) {
        mOtpEditText.setError(message);
    }

    @Override
    public void CreateAccountSuccessful(String message) {
        // Save for later use
        SettingsConfiguration.setActiveVehicleId(-1L);
        // Username and password are read from the fields when success arrives, so they hold
        // whatever is on screen at that moment.
        SettingsConfiguration.setUsername(mUsernameEditText.getText().toString());
        SettingsConfiguration.setPassword(mPasswordEditText.getText().toString());

        // An empty RESULT_OK intent; RequestOtpActivity answers this result for request code 3 by
        // finishing with RESULT_OK itself.
        Intent dataIntent = new Intent();
        setResult(Activity.RESULT_OK, dataIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            finish();
    }

    @Override
    public void CreateAccountUnsuccessful(String message, int statusCode) {
        // The message is logged only when the debug flag is on; the dialog is shown either way.
        if (DebugConstants.showLogMessages)
            Log.e(TAG, message);
        String title = getString(R.string.title_create_account_error);
        String positiveButtonText = getString(R.string.ok);
        String negativeButtonText = null;
        DialogInterface.OnClickListener positiveDialogInterface = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeDialogInterface = null;

        if(statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
        {
            title = getString(R.string.title_timeout_error);
            message = getString(R.string.message_failed_create_account);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnSubmitButtonClick();
                    dialog.dismiss();
                }
            };

            negativeDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        else if(statusCode != HttpURLConnection.HTTP_BAD_REQUEST)
        {
            title = getString(R.string.title_network_error);
            message = getString(R.string.message_failed_create_account);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnSubmitButtonClick();
                    dialog.dismiss();
                }
            };

            negativeDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        ShowAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveDialogInterface, negativeDialogInterface);
    }

    @Override
    public void ResendOtpSuccessful(String message) {
        // Replaces the text shown from the first request with the message for the new code.
        mRequestCodeSuccessTextView.setText(message);
    }

    @Override
    public void ResendOtpUnsuccessful(String message, int statusCode) {
        if (DebugConstants.showLogMessages)
            Log.e(TAG, message);
        String title = getString(R.string.title_failed_retrieve_otp);
        String positiveButtonText = getString(R.string.ok);
        String negativeButtonText = null;
        DialogInterface.OnClickListener positiveDialogInterface = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeDialogInterface = null;

        if(statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
        {
            title = getString(R.string.title_timeout_error);
            message = getString(R.string.message_failed_requesting_otp);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RequestCodeInput requestCodeInput = new RequestCodeInput(mAccountNumber, mOtpNotificationMethod);
                    mCreateNewAccountPresenter.ResendOtp(requestCodeInput);
                    dialog.dismiss();
                }
            };

            negativeDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        else if(statusCode != HttpURLConnection.HTTP_BAD_REQUEST)
        {
            title = getString(R.string.title_network_error);
            message = getString(R.string.message_failed_requesting_otp);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RequestCodeInput requestCodeInput = new RequestCodeInput(mAccountNumber, mOtpNotificationMethod);
                    mCreateNewAccountPresenter.ResendOtp(requestCodeInput);
                    dialog.dismiss();
                }
            };

            negativeDialogInterface = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        ShowAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveDialogInterface, negativeDialogInterface);
    }

    private void OnSubmitButtonClick() {
        // When offline, only a snackbar is shown and nothing is sent. The fields are not checked
        // here and are passed on as typed.
        if (!CheckConnectivity.isOnline(CreateNewAccountActivity.this)) {
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        } else {
            ICreateAccountInput createAccountInput = GetCreateAccountInput();
            mCreateNewAccountPresenter.CreateAccount(createAccountInput);
        }
    }

    private ICreateAccountInput GetCreateAccountInput() {
        String otpInput = mOtpEditText.getText().toString();
        String usernameInput = mUsernameEditText.getText().toString();
        String passwordInput = mPasswordEditText.getText().toString();
        String confirmInput = mConfirmPasswordEditText.getText().toString();

        // The account number comes from the intent, not from a field, and the terms flag is the
        // value set in onSetCreateIntentValues.
        return new CreateAccountInput(otpInput, usernameInput, mAccountNumber, passwordInput, confirmInput, mIsTermsAndConditionsAccepted);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_new_account;
    }
}
