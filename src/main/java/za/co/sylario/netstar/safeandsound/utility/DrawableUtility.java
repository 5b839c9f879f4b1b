package za.co.sylario.netstar.safeandsound.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers.
 */
public class DrawableUtility
{
    /**
     * A copy of the drawable tinted with the colour resource; the shared drawable is not changed.
     */
    public static Drawable getTintedDrawable(Context context, int drawableResId, int colorResId)
    {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));
        return drawable;
    }
}
