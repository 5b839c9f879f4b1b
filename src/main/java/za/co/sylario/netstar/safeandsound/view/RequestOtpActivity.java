/*
 * Handles the step that asks for a one-time code: the user enters an account number and picks a
 * delivery method, and RequestOtpPresenter is asked for the code. The presenter answers through
 * IRequestOtpView. A terms dialog either calls AcceptTermsAndConditions or closes the screen with
 * RESULT_CANCELED. A success callback opens CreateNewAccountActivity with request code 3. A
 * failure callback shows a dialog that depends on the status. When that child returns RESULT_OK,
 * this screen also finishes with RESULT_OK, passing the outcome on to whatever started it.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.NotificationMethods;
import za.co.sylario.netstar.safeandsound.model.RequestCodeInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IRequestCodeInput;
import za.co.sylario.netstar.safeandsound.presenter.RequestOtpPresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IRequestOtpView;

/**
 * Implements IRequestOtpView; the presenter created in onSetPresenters drives the screen through
 * the public callbacks.
 */
public class RequestOtpActivity extends BaseActivity implements IRequestOtpView {
    private static final String TAG = RequestOtpActivity.class.getSimpleName();

    EditText mAccountNumberEditText;
    RadioGroup mNotificationMethodRadioGroup;
    Button mRequestCodeButton;

    RequestOtpPresenter mRequestOtpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
        }
    }

    @Override
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // 3 is the request code StartCreateUserAccount uses, so only CreateNewAccountActivity
        // results count. Any other result code for it, such as a cancel, leaves this screen open.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty RESULT_OK intent is passed on, so the launcher sees the same outcome
                // the child reported.
                Intent dataIntent = new Intent();
                setResult(Activity.RESULT_OK, dataIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAfterTransition();
                else
                    finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // API 21 and above reverse the scene transition on exit; older versions just finish.
            // The base handler's result is still returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAfterTransition();
            else
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the account number, the selected method name and the server message in a bundle under
     * CreateUserAccount, the keys CreateNewAccountActivity reads in onSetCreateIntentValues. The
     * options from makeSceneTransitionAnimation open the child with a scene transition that its
     * finishAfterTransition later reverses.
     */
    private void StartCreateUserAccount(String successMessage, String accountNumber) {
        ActivityOptionsCompat iActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
        Bundle bundle = iActivityOptionsCompat.toBundle();
        Intent createUserAccount = new Intent(RequestOtpActivity.this, CreateNewAccountActivity.class);
        Bundle extras = new Bundle();
        extras.putString("AccountNumber", accountNumber);
        // Read from the radio group at this moment, so the selection at callback time is what gets
        // passed on.
        extras.putString("NotificationMethod", getNotificationMethod().toString());
        extras.putString("SuccessMessage", successMessage);

        createUserAccount.putExtra("CreateUserAccount", extras);
        startActivityForResult(createUserAccount, 3, bundle);
    }

    @Override
    protected void onSetPresenters() {
        mRequestOtpPresenter = new RequestOtpPresenter(this);
    }

    @Override
    protected void onSetControls() {
        mAccountNumberEditText = findViewById(R.id.AccountNumberEditText);
        mNotificationMethodRadioGroup = findViewById(R.id.NotificationMethodRadioGroup);
        mRequestCodeButton = findViewById(R.id.RequestCodeButton);
    }

    @Override
    protected void onSetHandlers() {
        mAccountNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error, even one that empties the field; the empty check runs
                // again on the next button press.
                mAccountNumberEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRequestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnRequestButtonClick();
            }
        });
    }

    @Override
    public void ClearAccountNumberError() {
        mAccountNumberEditText.setError(null);
    }

    @Override
    public void SetInvalidAccountNumber(String message) {
        mAccountNumberEditText.setError(message);
    }

    @Override
    public NotificationMethods.NotificationMethod getNotificationMethod() {
        // Needs a checked radio button whose label equals an enum constant name; valueOf throws
        // IllegalArgumentException for other text.
        RadioButton selectedRadioButton = findViewById(mNotificationMethodRadioGroup.getCheckedRadioButtonId());
        String notificationMethod = selectedRadioButton.getText().toString();
        return NotificationMethods.NotificationMethod.valueOf(notificationMethod);
    }

    @Override
    public void ShowTermsAndConditions(String termsAndConditions) {
        DialogInterface.OnClickListener positiveDialogInterface = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The form is read again when Accept is pressed, so the account number and method
                // sent are the current ones.
                if (!CheckConnectivity.isOnline(RequestOtpActivity.this)) {
                    ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
                } else {
                    mRequestOtpPresenter.AcceptTermsAndConditions(GetRequestCodeInput());
                }
            }
        };

        DialogInterface.OnClickListener negativeDialogInterface = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining cancels the whole flow: RESULT_CANCELED goes back to the launcher and
                // this screen closes.
                setResult(Activity.RESULT_CANCELED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    RequestOtpActivity.this.finishAfterTransition();
                else
                    finish();
            }
        };

        LayoutInflater layoutInflater = LayoutInflater.from(RequestOtpActivity.this);
        // Inflated with no parent because the view is handed to the dialog as its content; the
        // terms text can be long, so it sits in a scrollable layout.
        View scrollableView = layoutInflater.inflate(R.layout.terms_and_conditions, null);
        TextView messageTextView = scrollableView.findViewById(R.id.MessageTextView);
        messageTextView.setText(termsAndConditions);

        ShowAlertDialog(getString(R.string.terms_and_conditions), scrollableView, getString(R.string.accept), getString(R.string.decline), positiveDialogInterface, negativeDialogInterface);
    }

    @Override
    public void RequestOtpSuccessful(String message) {
        // The account number passed on is the field's current text.
        StartCreateUserAccount(message, mAccountNumberEditText.getText().toString());
    }

    @Override
    public void RequestOtpUnsuccessful(String message, int statusCode) {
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
                    OnRequestButtonClick();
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
                    OnRequestButtonClick();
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

    private void OnRequestButtonClick() {
        // Connectivity is checked first, then that the account number is non-empty; RequestCode is
        // sent only when both pass. Whitespace counts as content, so "  " passes the length check.
        if (!CheckConnectivity.isOnline(RequestOtpActivity.this)) {
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        } else {
            if (mAccountNumberEditText.getText().length() > 0)
                mRequestOtpPresenter.RequestCode(GetRequestCodeInput());
            else
                mAccountNumberEditText.setError(getString(R.string.empty_account_number));
        }
    }

    /**
     * Builds the request from the field text and the checked radio button, with the same
     * label-to-enum rule as getNotificationMethod.
     */
    private IRequestCodeInput GetRequestCodeInput() {
        String accountNumber = mAccountNumberEditText.getText().toString();
        int checkedRadioButtonId = mNotificationMethodRadioGroup.getCheckedRadioButtonId();
        RadioButton selectedRadioButton = findViewById(checkedRadioButtonId);
        String selectedRadioButtonValue = selectedRadioButton.getText().toString();
        NotificationMethods.NotificationMethod notificationMethod = NotificationMethods.NotificationMethod.valueOf(selectedRadioButtonValue);

        return new RequestCodeInput(accountNumber, notificationMethod);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_request_otp;
    }
}
