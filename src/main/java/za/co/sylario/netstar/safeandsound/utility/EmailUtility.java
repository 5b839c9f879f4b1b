/*
 * Validates an e-mail address against Android's EMAIL_ADDRESS pattern, treating null or empty text
 * as invalid.
 */
package za.co.sylario.netstar.safeandsound.utility;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * E-mail address checks.
 */
public class EmailUtility
{
    public static boolean isValidEmail(String email)
    {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
