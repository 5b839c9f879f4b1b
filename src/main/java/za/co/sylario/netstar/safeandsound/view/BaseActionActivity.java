/*
 * Inflates the layout a subclass supplies and then runs four overridable setup hooks in a fixed
 * order. It also gives subclasses shared screen helpers: a non-cancelable alert dialog with up to
 * two equally sized buttons, a single indeterminate spinner dialog shown and hidden around busy
 * work, and a snackbar with a red dismiss action. The spinner is kept in one field that
 * SetBusyProcessing fills and that SetFinishProcessing and onDestroy dismiss.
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

public class BaseActionActivity extends AppCompatActivity implements IBaseView {
  /**
   * Non-null from the moment SetBusyProcessing creates a spinner until SetFinishProcessing
   * dismisses it. While it is set, further busy calls reuse it and do not stack a second dialog.
   */
  private ProgressDialog mLoadingIndicator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Subclasses must override getLayoutId, because this value goes straight to setContentView and
    // the base returns 0.
    int layoutId = getLayoutId();
    setContentView(layoutId);

    // The hooks run after the layout is set, in this order: presenters, controls, handlers, intent
    // values. Handlers can therefore use the views that onSetControls looked up.
    SetPresenters();
    SetControls();
    SetHandlers();
    SetOnCreateIntentValues();
  }

  public Context getApplicationContext() {
    return getSafeAndSoundApplication().getApplicationContext();
  }

  @Override
  public SafeAndSoundApplication getSafeAndSoundApplication() {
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

    // Subclasses receive results through onActivityResultReceived, which runs only after the
    // framework's own handling in super.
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
    // Back presses and outside taps do not close the dialog, so it closes only through its
    // buttons. If neither button is supplied, nothing closes it.
    alertDialogBuilder.setCancelable(false);
    // A button is added only when both its text and its listener are non-null. The same test
    // guards the sizing and styling below, so a missing button is never looked up.
    if (positiveTextButton != null && positiveClickListener != null) {
      alertDialogBuilder.setPositiveButton(positiveTextButton, positiveClickListener);
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      alertDialogBuilder.setNegativeButton(negativeTextButton, negativeClickListener);
    }

    AlertDialog alertDialog = alertDialogBuilder.create();
    // The dialog must be shown before the buttons are measured and styled, because getButton
    // returns the button views only once the dialog has been shown.
    alertDialog.show();

    // getDimension gives pixels, and dividing by density gives dp. For example, 96 px at density
    // 2.0 is 48. The larger of this and either button's minimum width, also in dp, is then used
    // for both buttons.
    int width = (int) (getResources().getDimension(R.dimen.button_width) / getResources().getDisplayMetrics().density);

    if (positiveTextButton != null && positiveClickListener != null) {
      // The comparison is in dp, truncated to int. Example: with the 48 dp base, a positive button
      // with a minimum width of 176 px at density 2.0 gives 88, which replaces 48.
      if ((int) (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density) > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }
    if (negativeTextButton != null && negativeClickListener != null) {
      if ((int) (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density) > width) {
        width = (int) (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getMinWidth() / getResources().getDisplayMetrics().density);
      }
    }

    if (positiveTextButton != null && positiveClickListener != null) {
      // Both buttons get the same width, 1.3 times the widest, rounded: 88 becomes round(114.4) =
      // 114. The positive button sits at the end and the negative at the start, each with 10 as
      // one spacing value.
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

    final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, length);

    snackbar.setAction(R.string.dismiss, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        snackbar.dismiss();
      }
    });

    // This replaces the length passed in, so each snackbar stays for 5000 ms unless its dismiss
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
}
