/*
 * Shows the terms and conditions text that a presenter fetches, with a back arrow in the action
 * bar that closes the screen. onSetPresenters creates the presenter, and onSetControls finds the
 * text view and then starts the fetch through that presenter, so the presenter must exist before
 * onSetControls runs. The presenter reports back through RetrieveTermsAndConditionsSuccessful,
 * which fills the text view, or through RetrieveTermsAndConditionsUnsuccessful, which shows an
 * error dialog. The dialog's retry button runs the same connectivity check and fetch again.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.presenter.TermsAndConditionsPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.ITermsAndConditionsPresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.ITermsAndConditionsView;

public class TermsAndConditionsActivity extends BaseActivity implements ITermsAndConditionsView {

    private static final String TAG = TermsAndConditionsActivity.class.getSimpleName();

    /**
     * Stays null until onSetPresenters runs; retrieveTermsAndConditions calls it without a null
     * check.
     */
    ITermsAndConditionsPresenter mTermsAndConditionsPresenter = null;
    TextView mTermsAndConditionsTextView;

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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; return to previous activity
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                break;
        }
        // The home case breaks out here as well, so the superclass still gets every item and its
        // return value is the result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_terms_and_conditions;
    }

    @Override
    protected void onSetPresenters() {
        mTermsAndConditionsPresenter = new TermsAndConditionsPresenter(this);
    }

    @Override
    protected void onSetControls() {
        // The view must be looked up before the fetch starts, because the success callback writes
        // straight into it.
        mTermsAndConditionsTextView = findViewById(R.id.TermsAndConditionsTextView);
        retrieveTermsAndConditions();
    }

    @Override
    public void RetrieveTermsAndConditionsSuccessful(final String termsAndConditionsHTML) {
        mTermsAndConditionsTextView.setText(termsAndConditionsHTML);
    }

    @Override
    public void RetrieveTermsAndConditionsUnsuccessful(final String message, final int statusCode) {
        if (DebugConstants.showLogMessages) {
            Log.e(TAG, message);
        }
        String title = getString(R.string.title_retrieve_terms_and_conditions_error);
        String btnPositive = getString(R.string.ok);
        // These defaults are kept only for a 400 status: the presenter's own message, a single OK
        // button that just dismisses, and no negative button or listener.
        String btnNegative = null;
        String messageBox = message;
        
        DialogInterface.OnClickListener dialogOnClickListenerPositive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        DialogInterface.OnClickListener dialogOnClickListenerNegative = null;

        // The dialog text depends on the status code. 408 gives the timeout title with Retry and
        // Cancel; 400 keeps the defaults above; any other code, such as 500 or 0, gives the
        // network error title with Retry and Cancel.
        switch (statusCode) {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                title = getString(R.string.title_timeout_error);
                messageBox = getString(R.string.message_failed_retrieving_terms_and_conditions);
                btnPositive = getString(R.string.retry);
                btnNegative = getString(R.string.cancel);

                dialogOnClickListenerPositive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry goes through retrieveTermsAndConditions rather than the presenter
                        // directly, so the device is checked for a connection before fetching
                        // again.
                        retrieveTermsAndConditions();
                        dialogInterface.dismiss();
                    }
                };

                dialogOnClickListenerNegative = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                break;

            default:
                title = getString(R.string.title_network_error);
                messageBox = getString(R.string.message_failed_retrieving_terms_and_conditions);
                btnPositive = getString(R.string.retry);
                btnNegative = getString(R.string.cancel);

                dialogOnClickListenerPositive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Same retry path as the timeout case: connectivity is checked again
                        // before a new fetch.
                        retrieveTermsAndConditions();
                        dialogInterface.dismiss();
                    }
                };

                dialogOnClickListenerNegative = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                };
                break;
        }

        //show error message to the user, with retry or cancel options where applicable
        ShowAlertDialog(title, messageBox, btnPositive, btnNegative, dialogOnClickListenerPositive, dialogOnClickListenerNegative);
    }

    /**
     * helper function to check connectivity and retrieve the terms and conditions
     */
    private void retrieveTermsAndConditions() {
        //check internet connectivity
        if (!CheckConnectivity.isOnline(this)) {
            //show no connectivity message to user
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
            // When offline, only the snackbar is shown; no error dialog appears and no callback
            // follows.
            return;
        }

        // The result comes back through one of the two Retrieve callbacks above.
        mTermsAndConditionsPresenter.RetrieveTermsAndConditions();
    }
}
