/*
 * Signs a user in and, on success, loads their subscriber details and configuration before opening
 * MainActivity. Sign-in starts from the button, the keyboard Done action, a retry, a successful
 * return from sign-up, or automatically at start-up when remember-me credentials are stored. The
 * presenter answers through callbacks that chain in a fixed order. SuccessfulSignIn requests
 * subscriber info, its success stores the user and fetches configuration, and
 * SuccessfulGetConfigurations starts MainActivity. The userName field carries the submitted
 * username across that chain, while SettingsConfiguration keeps the remember-me flag, username and
 * password between launches.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.material.snackbar.Snackbar;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.SignInUserInput;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.presenter.SignInPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.ISignInPresenter;
import za.co.sylario.netstar.safeandsound.utility.KeyboardUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.ISignInView;

import java.net.HttpURLConnection;

public class SignInActivity extends BaseActivity implements ISignInView
{
    private static final String TAG = SignInActivity.class.getSimpleName();

    /**
     * Null until onSetPresenters runs; every sign-in path and the register button call through it.
     */
    ISignInPresenter mSignInPresenter = null;


    EditText mUsernameEditText;
    EditText mPasswordEditText;
    Button mSignInButton;
    Button mRegisterButton;
    TextView mForgotUsernameTextView;

    SwitchCompat mRememberMeSwitch;
    /**
     * Filled by SuccessfulGetConfigurations and passed to MainActivity as an intent extra.
     */
    ConfigurationSettings mConfigurationSettings;
    /**
     * Username of the sign-in in progress. It is set before each SignInUser call and read later by
     * RequestSubscriberInfoSuccessful, so it must be assigned before the presenter is called.
     */
    String userName = "";
    /**
     * Root view used as the anchor for permission snackbars; bound in onSetControls.
     */
    View mainParent;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to run
     * before the activity reaches the STARTED state. On denial, both branches show the same
     * snackbar asking the user to grant the permission in settings. Nothing in this screen stops
     * sign-in when the permission is denied. The callback uses mainParent, which onSetControls
     * must already have bound.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (!isGranted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SignInActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                Snackbar.make(mainParent, "Phone state permission is necessary, please accept this in settings", Snackbar.LENGTH_LONG).show();

            } else {
                Snackbar.make(mainParent, "Phone state permission is necessary, please accept this in settings", Snackbar.LENGTH_LONG).show();
            }
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK counts as success; a cancelled or failed sign-up gives false.
        Boolean success = resultCode == Activity.RESULT_OK;

        // Returning from the sign up flow
        if (requestCode == 2) {
            // Request code 2 is the one StartSignUpActivity uses. The stored username is filled in
            // even when sign-up did not succeed. Only on success is the stored password filled in
            // and sign-in started at once.
            mUsernameEditText.setText(SettingsConfiguration.getUsername());
            if (success) {
                mPasswordEditText.setText(SettingsConfiguration.getPassword());
                SignInButtonClick();
            }
        }
    }

    private void StartMainActivity()
    {
        // Without remember-me, the active vehicle id is reset to -1 and the password is stored as
        // null, so the next launch will not auto sign in. The username is stored either way.
        if (!mRememberMeSwitch.isChecked())
            SettingsConfiguration.setActiveVehicleId(-1L);

        SettingsConfiguration.setUsername(mUsernameEditText.getText().toString());
        SettingsConfiguration.setPassword(mRememberMeSwitch.isChecked() ? mPasswordEditText.getText().toString() : null);

        // The configuration fetched during sign-in travels to MainActivity as an extra under the
        // key "ConfigurationSettings".
        Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.putExtra("ConfigurationSettings", this.mConfigurationSettings);
        startActivity(activityIntent);
        // finish removes the sign-in screen, so Back from MainActivity does not return here.
        finish();
    }

    private void StartSignUpActivity()
    {
        // The scene transition bundle animates the sign-up screen in. Request code 2 must match
        // the check in onActivityResultReceived, or the return from sign-up is ignored.
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(SignInActivity.this).toBundle();
        Intent activityIntent = new Intent(this, RequestOtpActivity.class);
        startActivityForResult(activityIntent, 2, options);
    }

    @Override
    protected void onSetPresenters()
    {
        mSignInPresenter = new SignInPresenter(this);
    }

    @Override
    protected void onSetControls()
    {
        mUsernameEditText = findViewById(R.id.UsernameEditText);
        mPasswordEditText = findViewById(R.id.PasswordEditText);
        mSignInButton = findViewById(R.id.SignInButton);
        mRegisterButton = findViewById(R.id.RegisterButton);
        mRememberMeSwitch = findViewById(R.id.RememberMeSwitch);
        mForgotUsernameTextView = findViewById(R.id.ForgotUsernameTextView);
        mainParent = findViewById(R.id.parent);
    }

    @Override
    protected void onSetHandlers()
    {
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done on the password keyboard signs in like the button. Returning true marks the
                // action as handled; other actions return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SignInButtonClick();

                    return true;
                }
                return false;
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SignInButtonClick();
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Registration goes through the presenter, which answers through SignUpUser to
                // open the sign-up screen.
                mSignInPresenter.SignUpUser();
            }
        });

        mRememberMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The flag is saved as soon as the switch changes, not when sign-in succeeds.
                SettingsConfiguration.setIsRememberMe(isChecked);
            }
        });

        mForgotUsernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Opens RetrieveUsernameActivity with a scene transition, which that screen
                // reverses when it closes. This screen is not finished and stays underneath.
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(SignInActivity.this)
                        .toBundle();
                Intent activityIntent = new Intent(SignInActivity.this, RetrieveUsernameActivity.class);
                SignInActivity.this.startActivity(activityIntent, options);
            }
        });

        // Runtime permission requests exist only from API 23; on earlier versions the permission
        // is granted at install time, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED) {

                requestPermissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
            }
        }



    }

    @Override
    protected void onSetCreateIntentValues()
    {
        // Restores the remember-me switch from the stored flag before deciding whether to auto
        // sign in.
        mRememberMeSwitch.setChecked(SettingsConfiguration.getIsRememberMe());

            // Auto sign-in happens only when remember-me is on and both a username and a password
            // are stored. userName is set first because the subscriber-info callback reads it.
            // This path skips the connectivity check that SignInButtonClick makes. When the
            // condition fails, only the emergency number is fetched.
            if (SettingsConfiguration.getIsRememberMe() && SettingsConfiguration.getUsername() != null && SettingsConfiguration.getPassword() != null) {
                mUsernameEditText.setText(SettingsConfiguration.getUsername());
                mPasswordEditText.setText(SettingsConfiguration.getPassword());

                userName = SettingsConfiguration.getUsername();
                SignInUserInput signInUserInput = new SignInUserInput(SettingsConfiguration.getUsername(), SettingsConfiguration.getPassword());
                mSignInPresenter.SignInUser(signInUserInput);
            } else {

                mSignInPresenter.GetEmergencyNumber();
            }
    }

    @Override
    public void ClearUsernameError()
    {
        mUsernameEditText.setError(null);
    }

    @Override
    public void ClearPasswordError()
    {
        mPasswordEditText.setError(null);
    }

    @Override
    public void RequestSubscriberInfoSuccessful(Subscriber subscriber)
    {
        // Stores the subscriber against the username that was submitted, then continues the chain
        // by fetching configuration.
        getSafeAndSoundApplication().setUserInformation(subscriber, userName);
        this.mSignInPresenter.GetConfigurationSettings();
    }

    @Override
    public void RequestSubscriberInfoUnsuccessful(String responseError, int errorCode)
    {
        // A failed subscriber lookup is only logged. No dialog appears and the chain stops,
        // leaving the user on this screen.
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, "Response: " + responseError + " | Status Code: " + errorCode);
        }
    }

    @Override
    public void SignUpUser()
    {
        // Called back by the presenter after the register button is tapped.
        StartSignUpActivity();
    }

    @Override
    public void SetInvalidUsername(String usernameError)
    {
        this.mUsernameEditText.setError(usernameError);
    }

    @Override
    public void SetInvalidPassword(String passwordError)
    {
        this.mPasswordEditText.setError(passwordError);
    }

    @Override
    public void SetEmergencyNumber(String EmergencyNumber)
    {
        // Saves the emergency number to settings, where it outlives this screen.
        SettingsConfiguration.setEmergencyNumber(EmergencyNumber);
    }

    @Override
    public void SuccessfulSignIn()
    {
        // A successful sign-in does not open MainActivity yet; it first requests subscriber info.
        this.mSignInPresenter.RequestSubscriberInfo();
    }

    @Override
    public void UnsuccessfulSignIn(String responseError, int errorCode)
    {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, "Response: " + responseError + " | Status Code: " + errorCode);
        }

        // Starts from a generic error dialog with only an OK button, then the switch adjusts it by
        // status code.
        String Title = getString(R.string.title_sign_in_error);
        String Message = responseError;
        String PositiveButtonText = getString(R.string.ok);
        String NegativeButtonText = null;
        DialogInterface.OnClickListener PositiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener NegativeListener = null;

        // A 400 keeps the server's responseError and offers OK only. A 408 and every other code
        // show a fixed sign-in failure message with Retry and Cancel, differing only in title. The
        // default label sitting before the 408 case does not matter, since Java matches cases by
        // value.
        switch (errorCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST: // Bad Request
                Message = responseError;
                PositiveButtonText = getString(R.string.ok);
                NegativeButtonText = null;
                PositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                NegativeListener = null;
                break;
            default:
                Title = getString(R.string.title_network_error);
                Message = getString(R.string.message_failed_signing_in);
                PositiveButtonText = getString(R.string.retry);
                NegativeButtonText = getString(R.string.cancel);
                PositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Retry reads both fields again and restarts sign-in from the beginning,
                        // connectivity check included.
                        SignInButtonClick();

                        dialog.dismiss();
                    }
                };
                NegativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT: // Timeout
                Title = getString(R.string.title_timeout_error);
                Message = getString(R.string.message_failed_signing_in);
                PositiveButtonText = getString(R.string.retry);
                NegativeButtonText = getString(R.string.cancel);
                PositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SignInButtonClick();

                        dialog.dismiss();
                    }
                };
                NegativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                break;
        }

        ShowAlertDialog(Title, Message, PositiveButtonText, NegativeButtonText, PositiveListener, NegativeListener);
    }

    @Override
    public void SuccessfulGetConfigurations(ConfigurationSettings mConfigurationSettings)
    {
        // Kept for StartMainActivity, which sends it to MainActivity.
        this.mConfigurationSettings = mConfigurationSettings;
        StartMainActivity();
    }

    @Override
    public void UnsuccessfulGetConfigurations(String responseError, int errorCode)
    {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, "Response: " + responseError + " | Status Code: " + errorCode);
        }
        // Retry here restarts from sign-in rather than only refetching configuration, so the whole
        // chain runs again.
        ShowAlertDialog(getString(R.string.title_network_error),
                getString(R.string.message_failed_signing_in),
                getString(R.string.retry),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        SignInButtonClick();

                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
    }

    private void SignInButtonClick()
    {
        // Offline attempts show a snackbar and send nothing.
        if (!CheckConnectivity.isOnline(this)) {
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
            return;
        }
        KeyboardUtility.hideKeyboard(this);
        // userName is updated here, before the presenter call, because
        // RequestSubscriberInfoSuccessful reads it later. This method does no validation itself;
        // the raw field text, even empty, goes to the presenter.
        userName = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        SignInUserInput signInUserInput = new SignInUserInput(userName, password);
        mSignInPresenter.SignInUser(signInUserInput);
    }

    @Override
    public int getLayoutId()
    {
        // Layout inflated for this screen, presumably by the base class before the set-up hooks
        // bind views from it.
        return R.layout.activity_sign_in;
    }
}
