/*
 * Inflates the layout a subclass supplies, then runs four setup hooks in a fixed order:
 * presenters, controls, handlers, intent values. It gives subclasses shared screen helpers. There
 * are three non-cancelable alert dialogs: a message dialog, a centered-style message dialog and a
 * custom-view dialog. All three size their up to two buttons to one common width. There is also a
 * single spinner dialog for busy work, and a snackbar whose latest instance is kept so that
 * HideLastSnackbar can remove it later. The spinner and the last snackbar are the only state the
 * helpers share.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.utility.DialogUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IBaseView;

public class BaseActivity extends AppCompatActivity implements IBaseView {
  /**
   * Non-null from the moment SetBusyProcessing creates a spinner until SetFinishProcessing
   * dismisses it. While it is set, further busy calls return early, so nested busy calls show one
   * spinner.
   */
  private ProgressDialog mLoadingIndicator;
  /**
   * Holds only the most recent snackbar from ShowSnackbarMessage. Each call overwrites it, and
   * HideLastSnackbar clears it.
   */
  private Snackbar lastSnackbar=null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int layoutId = getLayoutId();
    // Subclasses must override getLayoutId, because the base returns 0 and the value goes straight
    // to setContentView.
    setContentView(layoutId);

    // The hooks run only after the layout is set, so controls can be found by id. Handlers come
    // after controls, so a subclass can wire listeners onto the views it looked up in
    // onSetControls.
    SetPresenters();
    SetControls();
    SetHandlers();
    SetOnCreateIntentValues();
  }

  /**
   * Hands out the application object's context instead of the activity's. The helpers below pass
   * this context to DialogUtility.
   */
  public Context getApplicationContext() {
    return getApplication().getApplicationContext();
  }

  @Override
  public SafeAndSoundApplication getSafeAndSoundApplication() {
    // The cast throws ClassCastException unless the running Application is a
    // SafeAndSoundApplication.
    return (SafeAndSoundApplication) getApplication();
  }

  protected void onSetPresenters() {
  }

  protected void onSetControls() {
  }

  protected void onSetHandlers() {
  }

  protected void onSetCreateIntentValues() {
  }

  private void SetPresenters() {
    onSetPresenters();
  }

  private void SetControls() {
    onSetControls();
  }

  private void SetHandlers() {
    onSetHandlers();
  }

  private void SetOnCreateIntentValues() {
    onSetCreateIntentValues();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Subclasses get results through onActivityResultReceived, which is called after super has
    // done its own dispatch.
    onActivityResultReceived(requestCode, resultCode, data);
  }

  protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void ShowAlertDialog(String title, String message, String positiveTextButton, String negativeTextButton,
      DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogStyle);
    alertDialogBuilder.setTitle(title);
    alertDialogBuilder.setMessage(message);
    // Back presses and outside taps do not close the dialog. With no button supplied, it cannot be
    // closed at all.
    alertDialogBuilder.setCancelable(false);
    // A button is added only when both its text and its listener are non-null. Every later
    // getButton call is guarded by the same test, so a missing button is never looked up.
    if (positiveTextButton != null && positiveClickListener != null) {
      alertDialogBuilder.setPositiveButton(positiveTextButton, positiveClickListener);
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      alertDialogBuilder.setNegativeButton(negativeTextButton, negativeClickListener);
    }

    AlertDialog alertDialog = alertDialogBuilder.create();
    // Shown first, because getButton returns the button views only once the dialog has been shown.
    alertDialog.show();

    // getDimension returns pixels, and dividing by density gives dp. For example, 96 px at density
    // 2.0 gives 48 dp, the floor for both buttons.
    int width = (int) (getResources().getDimension(R.dimen.button_width) / getResources().getDisplayMetrics().density);

    if (positiveTextButton != null && positiveClickListener != null) {
      // The raw float is compared, but the assignment truncates it. For example, 97 px at 2.0 is
      // 48.5, which beats 48 and is then stored as 48 again. 176 px becomes 88.
      if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      if (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }

    if (positiveTextButton != null && positiveClickListener != null) {
      // Both buttons get round(width × 1.3), so 88 gives round(114.4) = 114. The positive button
      // is placed at the end and the negative at the start, with the 10 in mirrored argument
      // slots.
      DialogUtility.applyDialogButtonStyle(getApplicationContext(), alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), Gravity.END, 10, 0, (int) Math.round(width * 1.3));
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      DialogUtility.applyDialogButtonStyle(getApplicationContext(), alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), Gravity.START, 0, 10, (int) Math.round(width * 1.3));
    }
  }

  public void ShowAlertDialogCentered(String title, String message, String positiveTextButton, String negativeTextButton,
                               DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {

    // Uses DialogStyleCenter. Otherwise it builds, shows, sizes and styles its buttons the same
    // way as the message ShowAlertDialog.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogStyleCenter);
    alertDialogBuilder.setTitle(title);
    alertDialogBuilder.setMessage(message);
    alertDialogBuilder.setCancelable(false);
    if (positiveTextButton != null && positiveClickListener != null) {
      alertDialogBuilder.setPositiveButton(positiveTextButton, positiveClickListener);
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      alertDialogBuilder.setNegativeButton(negativeTextButton, negativeClickListener);
    }

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
    // The message view can be found only after show() has built the dialog's content, which is why
    // the text size is set here and not on the builder.
    TextView txtView = alertDialog.findViewById(android.R.id.message);
    txtView.setTextSize(15);
    int width = (int) (getResources().getDimension(R.dimen.button_width) / getResources().getDisplayMetrics().density);

    if (positiveTextButton != null && positiveClickListener != null) {
      if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      if (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }

    if (positiveTextButton != null && positiveClickListener != null) {
      DialogUtility.applyDialogButtonStyle(getApplicationContext(), alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), Gravity.END, 10, 0, (int) Math.round(width * 1.3));
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      DialogUtility.applyDialogButtonStyle(getApplicationContext(), alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), Gravity.START, 0, 10, (int) Math.round(width * 1.3));
    }
  }

  /**
   * Protected overload that places a caller-supplied view where a message would go. It is not part
   * of IBaseView. Button rules and sizing match the message dialog.
   */
  protected void ShowAlertDialog(String title, View view, String positiveTextButton, String negativeTextButton,
      DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DialogStyle);
    alertDialogBuilder.setTitle(title);
    // The view is handed to the dialog as its content.
    alertDialogBuilder.setView(view);
    alertDialogBuilder.setCancelable(false);
    if (positiveTextButton != null && positiveClickListener != null) {
      alertDialogBuilder.setPositiveButton(positiveTextButton, positiveClickListener);
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      alertDialogBuilder.setNegativeButton(negativeTextButton, negativeClickListener);
    }

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();

    int width = (int) (getResources().getDimension(R.dimen.button_width) / getResources().getDisplayMetrics().density);

    if (positiveTextButton != null && positiveClickListener != null) {
      if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      if (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }

    if (positiveTextButton != null && positiveClickListener != null) {
      DialogUtility.applyDialogButtonStyle(getApplicationContext(), alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), Gravity.END, 10, 0, (int) Math.round(width * 1.3));
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      DialogUtility.applyDialogButtonStyle(getApplicationContext(), alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), Gravity.START, 0, 10, (int) Math.round(width * 1.3));
    }
  }

  @Override
  public void SetBusyProcessing() {
    if (mLoadingIndicator != null) {
      return;
    }

    // Below API 21 the platform Holo light theme is used instead of the app's DialogStyle.
    int theme = Build.VERSION.SDK_INT < 21 ? ProgressDialog.THEME_HOLO_LIGHT : R.style.DialogStyle;

    mLoadingIndicator = new ProgressDialog(this, theme);
    mLoadingIndicator.setCancelable(false);
    mLoadingIndicator.setMessage(getString(R.string.loading));
    mLoadingIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mLoadingIndicator.setIndeterminate(true);
    mLoadingIndicator.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        dialog.dismiss();
      }
    });
    mLoadingIndicator.show();
  }

  @Override
  public void SetFinishProcessing() {
    try {
      // Only a showing dialog is dismissed and released. Any exception thrown while dismissing is
      // swallowed, and its stack trace is printed only when DebugConstants.showLogMessages is set.
      if (mLoadingIndicator != null && mLoadingIndicator.isShowing()) {
        mLoadingIndicator.dismiss();
        mLoadingIndicator = null;
      }
    } catch (Exception ex) {
      if (DebugConstants.showLogMessages) {
        ex.printStackTrace();
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Dismisses the spinner before teardown so its dialog is not left attached to the destroyed
    // activity's window.
    SetFinishProcessing();
    super.onDestroy();
  }

  @Override
  public int getLayoutId() {
    return 0;
  }

  @Override
  public void ShowSnackbarMessage(String message, int length) {

    // Anchored to the activity's content root, so it works with any subclass layout.
    final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, length);
    // Recorded before showing, so HideLastSnackbar always targets the newest snackbar.
    lastSnackbar=snackbar;

    snackbar.setAction(R.string.dismiss, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        snackbar.dismiss();
      }
    });

    // This overrides the length argument, so every snackbar lasts 5000 ms unless its dismiss
    // action is tapped.
    snackbar.setDuration(5000);
    snackbar.setActionTextColor(Color.RED);

    View sbView = snackbar.getView();
    TextView textView = sbView.findViewById(R.id.snackbar_text);

    textView.setTextColor(Color.WHITE);
    textView.setTextSize(14);
    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);

    snackbar.show();
  }

  //clear the current snackbar...if it's on the screen
  public void HideLastSnackbar() {
    // Does nothing if no snackbar has been shown since the last hide. The reference is dropped
    // after dismissing, so a second call is a no-op.
    if(lastSnackbar!=null) {
      lastSnackbar.dismiss();
      lastSnackbar=null;
    }
  }
}
