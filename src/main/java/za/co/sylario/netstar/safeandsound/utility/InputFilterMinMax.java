package za.co.sylario.netstar.safeandsound.utility;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field's text a whole number from min to max. An edit is rejected when the text it would
 * leave is not such a number; an empty field is allowed so the user can clear it.
 */
public class InputFilterMinMax implements InputFilter
{
    private int mMin;
    private int mMax;

    public InputFilterMinMax(int min, int max)
    {
        mMin = min;
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        if (result.isEmpty())
            return null;

        try
        {
            int value = Integer.parseInt(result);
            if (value >= mMin && value <= mMax)
                return null;
        }
        catch (NumberFormatException ignored)
        {
        }

        // Keeps the replaced part of dest, so the text stays as it was.
        return dest.subSequence(dstart, dend);
    }
}
