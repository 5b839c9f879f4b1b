/*
 * Screen where a signed-in user enters the current password and the new one twice, then submits.
 * The submit button checks connectivity and hands the three raw field values to a
 * ChangePasswordPresenter. The presenter reports back through the IChangePasswordView callbacks:
 * field errors, success or failure. On success, the new password is stored in
 * SettingsConfiguration and the user is logged out. On failure, an error dialog is shown whose
 * Retry button resubmits the current field contents.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.snackbar.Snackbar;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.ChangePasswordInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IChangePasswordInput;
import za.co.sylario.netstar.safeandsound.presenter.ChangePasswordPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IChangePasswordPresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IChangePasswordView;

import java.net.HttpURLConnection;

public class ChangePasswordActivity extends BaseActivity implements IChangePasswordView {
  private static final String TAG = "ChangePasswordActivity";

  /**
   * Created in onSetPresenters, which the base onCreate runs before the click handler is wired, so
   * a submit click always finds it set.
   */
  IChangePasswordPresenter mChangePasswordPresenter = null;

  EditText mCurrentPasswordEditText;
  EditText mNewPasswordEditText;
  EditText mConfirmNewPasswordEditText;
  Button mSubmitChangePasswordButton;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The base onCreate inflates the layout and runs the setup hooks. The action bar is configured
    // only afterwards.
    super.onCreate(savedInstanceState);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      // The back arrow is tinted with the button text colour before it replaces the default up
      // indicator.
      Drawable backIcon = DrawableUtility.getTintedDrawable(getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color);
      actionBar.setHomeAsUpIndicator(backIcon);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_change_password;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The up arrow closes the screen, with a shared-element exit transition on API 21 and above.
    // The event still falls through to super.
    if (id == android.R.id.home) {
      if (Build.VERSION.SDK_INT >= 21) {
        finishAfterTransition();
      } else {
        finish();
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSetPresenters() {
    // Passes this activity to the presenter so it can call back through IChangePasswordView.
    mChangePasswordPresenter = new ChangePasswordPresenter(this);
  }

  @Override
  protected void onSetControls() {
    mCurrentPasswordEditText = findViewById(R.id.CurrentPasswordEditText);
    mNewPasswordEditText = findViewById(R.id.NewPasswordEditText);
    mConfirmNewPasswordEditText = findViewById(R.id.ConfirmNewPasswordEditText);
    mSubmitChangePasswordButton = findViewById(R.id.SubmitChangePasswordButton);
  }

  @Override
  protected void onSetHandlers() {
    mSubmitChangePasswordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ChangePasswordButtonClick();
      }
    });
  }

  @Override
  public void SetCurrentPasswordError(String errorMessage) {
    mCurrentPasswordEditText.setError(errorMessage);
  }

  @Override
  public void SetNewPasswordError(String errorMessage) {
    mNewPasswordEditText.setError(errorMessage);
  }

  @Override
  public void SetConfirmNewPasswordError(String errorMessage) {
    mConfirmNewPasswordEditText.setError(errorMessage);
  }

  @Override
  public void ClearAllErrors() {
    mCurrentPasswordEditText.setError(null);
    mNewPasswordEditText.setError(null);
    mConfirmNewPasswordEditText.setError(null);
  }

  @Override
  public void SetConfirmError(String errorMessage) {
    // A mismatch error is shown on both new-password fields at once.
    mNewPasswordEditText.setError(errorMessage);
    mConfirmNewPasswordEditText.setError(errorMessage);
  }

  private IChangePasswordInput GetChangePasswordInput() {
    // Text is taken exactly as typed, untrimmed. It is read afresh on every call, so a retry sends
    // whatever the fields hold at that moment.
    String currentPassword = mCurrentPasswordEditText.getText().toString();
    String newPassword = mNewPasswordEditText.getText().toString();
    String confirmNewPassword = mConfirmNewPasswordEditText.getText().toString();

    IChangePasswordInput inputModel = new ChangePasswordInput(currentPassword, newPassword, confirmNewPassword);
    return inputModel;
  }

  @Override
  public void ChangePasswordSuccessful(String successMessage) {
    // Reads the new password from its field, which still holds the submitted value, before the
    // screen closes.
    SettingsConfiguration.setPassword(mNewPasswordEditText.getText().toString());
    finish();
    // After this screen finishes, logout runs through the navigation drawer helper that
    // MainActivity exposes statically.
    MainActivity.getNavigationDrawerHelper().doLogout();
  }


  @Override
  public void ChangePasswordUnsuccessful(String errorMessage, int responseCode) {
    if (DebugConstants.showLogMessages) {
      Log.e(TAG, errorMessage);
    }

    String title = getString(R.string.title_change_password_error);
    String positiveText = getString(R.string.ok);
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };
    // By default there is only an OK button and the presenter's message. The branches below swap
    // these out for Retry and Cancel.
    String negativeText = null;
    DialogInterface.OnClickListener negativeListener = null;
    String message = errorMessage;

    // 408 gives a timeout title. For example, a 400 skips both branches and shows the presenter's
    // message with only OK, while a 500 falls into the network branch.
    if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
      title = getString(R.string.title_timeout_error);
      message = getString(R.string.message_failed_change_password);
      positiveText = getString(R.string.retry);
      negativeText = getString(R.string.cancel);

      // Retry reruns the connectivity check and resubmits, then closes this dialog.
      positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ChangePasswordButtonClick();
          dialog.dismiss();
        }
      };

      negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      };
    } else if (responseCode != HttpURLConnection.HTTP_BAD_REQUEST) {
      // Any code other than 400 or 408 is treated as a network failure, with a generic message and
      // Retry.
      title = getString(R.string.title_network_error);
      message = getString(R.string.message_failed_change_password);
      positiveText = getString(R.string.retry);
      negativeText = getString(R.string.cancel);

      positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ChangePasswordButtonClick();
          dialog.dismiss();
        }
      };

      negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      };
    }

    // The OK-only case has a null negative text and listener, so the dialog shows just one button.
    ShowAlertDialog(title, message, positiveText, negativeText, positiveListener, negativeListener);
  }

  private void ChangePasswordButtonClick() {
    // When offline, no request is made and a snackbar is shown instead. The base helper overrides
    // LENGTH_LONG with 5000 ms.
    if (CheckConnectivity.isOnline(this)) {
      mChangePasswordPresenter.ChangePassword(GetChangePasswordInput());
    } else {
      ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
    }
  }

}
