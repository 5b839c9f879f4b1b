/*
 * Hides the soft keyboard by asking the input method manager to close it for the window of the
 * focused view.
 */
package za.co.sylario.netstar.safeandsound.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtility
{
    public static void hideKeyboard(Activity activity)
    {
        if (activity == null)
            return;

        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still carries the activity window's token, so the
        // hide request still reaches that window.
        if (view == null)
            view = activity.getWindow().getDecorView();

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
