/*
 * Holds everything an alert dialog needs in fields and lets callers change the text and listeners
 * through setters. It builds a fresh AlertDialog each time showAlertDialog runs, so changes made
 * after one show appear at the next. When a button width is set, both buttons are restyled through
 * DialogUtility once the dialog is on screen.
 */
package za.co.sylario.netstar.safeandsound.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;

import za.co.sylario.netstar.safeandsound.R;

/**
 * Collects the parts of a non-cancelable alert dialog, then shows it. A button is shown only when
 * its text is not empty; a button without a listener just closes the dialog.
 */
public class DialogHelper
{
    private Context mContext;
    private String mTitle;
    private String mMessage;
    private String mPositiveText;
    private String mNegativeText;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private int mStyleResId;
    /**
     * A value of 0 or below leaves the buttons at their themed size. The value is in dp, since
     * applyDialogButtonStyle multiplies it by the screen density.
     */
    private int mButtonWidth;

    /**
     * DialogStyle with a "Cancel" negative button; the positive text must be set to show that
     * button.
     */
    public DialogHelper(Context context, String title, String message)
    {
        // Passing null as the positive text hides that button, and a width of 0 skips the button
        // restyling.
        this(context, title, message, null, context.getString(R.string.cancel), null, null, R.style.DialogStyle, 0);
    }

    /**
     * A buttonWidth above 0 fixes the width of both buttons in pixels, as DialogUtility does.
     */
    public DialogHelper(Context context, String title, String message, String positiveText, String negativeText,
                        DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
                        int styleResId, int buttonWidth)
    {
        mContext = context;
        mTitle = title;
        mMessage = message;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
        mPositiveListener = positiveListener;
        mNegativeListener = negativeListener;
        mStyleResId = styleResId;
        mButtonWidth = buttonWidth;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setMessage(String message)
    {
        mMessage = message;
    }

    public void setPositiveText(String positiveText)
    {
        mPositiveText = positiveText;
    }

    public void setNegativeText(String negativeText)
    {
        mNegativeText = negativeText;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener)
    {
        mPositiveListener = positiveListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener)
    {
        mNegativeListener = negativeListener;
    }

    public void showAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, mStyleResId);
        builder.setTitle(mTitle);
        builder.setMessage(mMessage);
        builder.setCancelable(false);
        if (!TextUtils.isEmpty(mPositiveText))
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        if (!TextUtils.isEmpty(mNegativeText))
            builder.setNegativeButton(mNegativeText, mNegativeListener);

        // The buttons are restyled only after show(), because applyDialogButtonStyle needs them
        // laid out in the button bar; a null button is skipped there.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        if (mButtonWidth > 0)
        {
            // The positive button keeps to the end and the negative to the start, each with a 10
            // dp margin on its inner side, giving a 20 dp gap between them.
            DialogUtility.applyDialogButtonStyle(mContext, alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), Gravity.END, 10, 0, mButtonWidth);
            DialogUtility.applyDialogButtonStyle(mContext, alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE), Gravity.START, 0, 10, mButtonWidth);
        }
    }
}
