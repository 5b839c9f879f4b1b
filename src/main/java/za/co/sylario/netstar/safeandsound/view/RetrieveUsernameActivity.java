/*
 * Lets a user ask for a forgotten username and password to be sent by email or SMS. A radio group
 * picks the channel and reconfigures the single input field to match. The button handler strips
 * spaces, validates, and asks for confirmation. RetrieveUsernameAndPassword then reads the channel
 * back from the checked button and hands the value to the presenter. The presenter answers through
 * RetrieveUsernameSuccessful or RetrieveUsernameUnsuccessful, which show dialogs, and failures
 * other than a bad request offer a retry that runs the same send path. The view fields are bound
 * in onSetControls and must be set before onSetHandlers attaches listeners to them.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.snackbar.Snackbar;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.NotificationMethods;
import za.co.sylario.netstar.safeandsound.presenter.RetrieveUsernamePresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IRetrieveUsernamePresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.utility.EmailUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IRetrieveUsernameView;

import java.net.HttpURLConnection;

public class RetrieveUsernameActivity extends BaseActivity implements IRetrieveUsernameView
{
    /**
     * Used only as the tag for error logs, which are written only when
     * DebugConstants.showLogMessages is on.
     */
    private static final String TAG = RetrieveUsernameActivity.class.getSimpleName();

    /**
     * Null until onSetPresenters runs; the send and retry paths call through it, so they depend on
     * that step having happened first.
     */
    IRetrieveUsernamePresenter mRetrieveUsernamePresenter = null;

    /**
     * Bound in onSetControls; this label and the input, button and radio group below are all null
     * before then.
     */
    TextView mSelectedNotificationTextView;
    EditText mNotificationMethodEditText;
    Button mRetrieveUsernameButton;
    RadioGroup mNotificationMethodRadioGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme supplies no action bar, so the up arrow
        // is set only when a bar exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The back arrow is tinted with the button text colour rather than used with its
            // drawable's own colour.
            actionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(getApplicationContext(),
                    R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home (up) item is handled here; every item, home included, still falls through
        // to the superclass call below.
        switch (item.getItemId()) {
            case android.R.id.home:
                // On API 21 and above, finishAfterTransition plays the scene transition in
                // reverse, matching the scene transition SignInActivity uses to open this screen;
                // older versions just finish.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSetControls()
    {
        mSelectedNotificationTextView = findViewById(R.id.SelectedNotificationTextView);
        mNotificationMethodEditText = findViewById(R.id.NotificationMethodEditText);
        mRetrieveUsernameButton = findViewById(R.id.RetrieveUsernameButton);
        mNotificationMethodRadioGroup = findViewById(R.id.NotificationMethodRadioGroup);
    }

    @Override
    protected void onSetPresenters()
    {
        mRetrieveUsernamePresenter = new RetrieveUsernamePresenter(this);
    }

    @Override
    protected void onSetHandlers()
    {
        this.mNotificationMethodRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Switching channel clears the typed value, so an email address is not carried
                // over as a phone number or the reverse. It also swaps the label, hint and
                // keyboard type. Any id other than the two buttons leaves the field unchanged.
                switch (checkedId) {
                    case R.id.emailRadioButton:
                        mSelectedNotificationTextView.setText(getString(R.string.your_email_address));
                        mNotificationMethodEditText.setText("");
                        mNotificationMethodEditText.setHint(getString(R.string.hint_enter_address));
                        // The text class combined with the email-address variation gives an
                        // email-style keyboard; the SMS case uses the phone class instead.
                        mNotificationMethodEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        break;
                    case R.id.smsRadioButton:
                        mSelectedNotificationTextView.setText(getString(R.string.your_cellphone_number));
                        mNotificationMethodEditText.setText("");
                        mNotificationMethodEditText.setHint(getString(R.string.hint_enter_cellphone));
                        mNotificationMethodEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                }
            }
        });

        mRetrieveUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Connectivity is checked first, so while offline the user sees only a snackbar
                // and no validation or dialog.
                if (!CheckConnectivity.isOnline(RetrieveUsernameActivity.this)) {
                    RetrieveUsernameActivity.this.ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
                } else {
                    mNotificationMethodEditText.setText(mNotificationMethodEditText.getText().toString().replaceAll(" ", ""));

                    if (mNotificationMethodEditText.getText().length() > 0) {
                        // When no radio button is checked the id is -1. It matches neither case,
                        // so the click does nothing.
                        int selectedId = RetrieveUsernameActivity.this.mNotificationMethodRadioGroup.getCheckedRadioButtonId();

                        switch (selectedId) {
                            case R.id.emailRadioButton:
                                if (!mNotificationMethodEditText.getText().toString().isEmpty()) {
                                    // Only email values are format-checked here. An invalid
                                    // address gets an inline error instead of the confirmation
                                    // dialog.
                                    if (EmailUtility.isValidEmail(mNotificationMethodEditText.getText().toString())) {
                                        ConfirmUsernamePasswordRequestDialog();
                                    } else {
                                        mNotificationMethodEditText.setError(getString(R.string.invalid_email_address));
                                    }
                                }
                                break;
                            case R.id.smsRadioButton:
                                // Cellphone numbers get no local format check and go straight to
                                // the confirmation dialog.
                                ConfirmUsernamePasswordRequestDialog();
                                break;
                        }
                    } else {
                        // An empty field, including one that held only spaces before stripping,
                        // gets an error message specific to the checked channel.
                        int selectedId = RetrieveUsernameActivity.this.mNotificationMethodRadioGroup.getCheckedRadioButtonId();

                        switch (selectedId) {
                            case R.id.emailRadioButton:
                                mNotificationMethodEditText.setError(getString(R.string.empty_address));
                                break;
                            case R.id.smsRadioButton:
                                mNotificationMethodEditText.setError(getString(R.string.empty_cellphone));
                                break;
                        }
                    }
                }
            }
        });

        mNotificationMethodEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any change to the text, whether typed or set in code, removes the error shown on
                // the field.
                mNotificationMethodEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Do nothing
            }
        });
    }

    /**
     * Works out the channel by passing the checked radio button's visible text to
     * NotificationMethod.valueOf. Those labels must spell an enum constant exactly, or valueOf
     * throws IllegalArgumentException. A radio button must be checked for there to be text to
     * read. Any value other than Email is sent by SMS. The value sent is the field's text at the
     * moment of the call.
     */
    private void RetrieveUsernameAndPassword()
    {
        NotificationMethods.NotificationMethod mNotificationMethod =
                NotificationMethods.NotificationMethod.valueOf(((RadioButton) findViewById(mNotificationMethodRadioGroup.getCheckedRadioButtonId())).getText().toString());

        if (mNotificationMethod.equals(NotificationMethods.NotificationMethod.Email)) {
            RetrieveUsernameAndPasswordEmail(mNotificationMethodEditText.getText().toString());
        } else {
            RetrieveUsernameAndPasswordSMS(mNotificationMethodEditText.getText().toString());
        }
    }

    @Override
    public void RetrieveUsernameAndPasswordEmail(String EmailAddress)
    {
        // Forwards the address unchanged to the presenter; the SMS variant below does the same
        // with the number.
        mRetrieveUsernamePresenter.RetrieveUsernameAndPasswordByEmail(EmailAddress);
    }

    @Override
    public void RetrieveUsernameAndPasswordSMS(String CellphoneNumber)
    {
        mRetrieveUsernamePresenter.RetrieveUsernameAndPasswordBySMS(CellphoneNumber);
    }

    @Override
    public void SetCommunicationValueError(String RetrieveValueError)
    {
        // Puts an error on the input. It stays until the next change to the field's text clears it
        // through the TextWatcher.
        mNotificationMethodEditText.setError(RetrieveValueError);
    }

    @Override
    public void ClearErrors()
    {
        // Removes any error from the input field.
        mNotificationMethodEditText.setError(null);
    }

    @Override
    public void RetrieveUsernameSuccessful(String RequestName)
    {
        // RequestName is shown as the dialog message as given. Tapping OK closes this screen, with
        // the reverse transition on API 21 and above, and returns to whatever opened it.
        ShowAlertDialog(getString(R.string.title_retrieve_username_and_password_success), RequestName,
                getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                    @SuppressLint("InlinedApi")
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            finishAfterTransition();
                        } else {
                            finish();
                        }
                    }
                }, null);
    }

    @Override
    public void RetrieveUsernameUnsuccessful(String responseError, int errorCode)
    {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, "Response: " + responseError + " | Status Code: " + errorCode);
        }

        // Starts from a generic error dialog with only an OK button, then the switch overrides
        // those values by status code.
        String Title = getString(R.string.title_retrieve_username_password_error);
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

        // A 400 keeps the server's responseError text and offers OK only. A 408 and every other
        // code replace the message with a fixed failure text and offer Retry and Cancel; the two
        // differ only in title. The default label sits before the timeout case, but Java matches
        // case labels by value, so 408 still reaches its own case.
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
                Message = getString(R.string.message_failed_retrieving_username_and_password);
                PositiveButtonText = getString(R.string.retry);
                NegativeButtonText = getString(R.string.cancel);
                PositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Retry sends again at once, using the field and channel as they are now.
                        // It skips both the connectivity check and the confirmation dialog.
                        RetrieveUsernameAndPassword();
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
                Message = getString(R.string.message_failed_retrieving_username_and_password);
                PositiveButtonText = getString(R.string.retry);
                NegativeButtonText = getString(R.string.cancel);
                PositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RetrieveUsernameAndPassword();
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

    /**
     * Nothing is sent until the user taps Proceed. Cancel only dismisses the dialog and leaves the
     * typed value in place.
     */
    private void ConfirmUsernamePasswordRequestDialog()
    {
        ShowAlertDialog(getString(R.string.title_confirm_username_password_request),
                getString(R.string.message_confirm_username_password_request),
                getString(R.string.proceed),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        RetrieveUsernameAndPassword();
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public int getLayoutId()
    {
        // Layout inflated for this screen, presumably by the base class before the set-up hooks
        // bind views from it.
        return R.layout.activity_retrieve_username;
    }
}
