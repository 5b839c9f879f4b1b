package za.co.sylario.netstar.safeandsound.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog helpers shared by the activities and fragments.
 */
public class DialogUtility
{
    /**
     * Sets a shown dialog button's gravity, margins and width, all in dp. Call after show(), when
     * the button is laid out in the dialog's button bar.
     */
    public static void applyDialogButtonStyle(Context context, Button button, int gravity, int marginStart, int marginEnd, int width)
    {
        if (button == null || button.getLayoutParams() == null)
            return;

        float density = context.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = button.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams)
            ((LinearLayout.LayoutParams) params).gravity = gravity;
        if (params instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams) params).setMarginStart(Math.round(marginStart * density));
            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(Math.round(marginEnd * density));
        }
        params.width = Math.round(width * density);
        button.setLayoutParams(params);
    }

    /**
     * Shows a non-cancelable dialog with one positive button. A buttonWidth above 0 fixes that
     * button's width in dp.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       DialogInterface.OnClickListener positiveListener, int styleResId, int buttonWidth)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context, styleResId)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener)
                .create();
        alertDialog.show();

        if (buttonWidth > 0)
            applyDialogButtonStyle(context, alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), Gravity.END, 10, 0, buttonWidth);
    }
}
