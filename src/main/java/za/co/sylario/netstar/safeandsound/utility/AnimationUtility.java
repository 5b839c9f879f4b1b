/*
 * Animates a view's height frame by frame. Each method builds an anonymous Animation whose
 * applyTransformation rewrites the layout-params height and requests a layout, then starts it on
 * the view itself. expand first works out the full height, while collapse starts from the current
 * measured height. Both take their duration from getDuration, so taller views move for longer.
 */
package za.co.sylario.netstar.safeandsound.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands and collapses a section by animating its height. Expand makes the view visible at once;
 * collapse hides it (GONE) when the animation ends. The view's layout height is restored at the
 * end of both.
 */
public class AnimationUtility
{
    public static void expand(final View view)
    {
        // Saved so the last frame can put the original value back, which may be a fixed size or a
        // negative constant such as WRAP_CONTENT.
        final int layoutHeight = view.getLayoutParams().height;
        final int targetHeight;
        if (layoutHeight > 0)
        {
            targetHeight = layoutHeight;
        }
        else
        {
            View parent = (View) view.getParent();
            // Measuring at the parent's exact width lets wrapped text report its real height;
            // before the parent has a width, the width is left unspecified.
            int widthSpec = parent != null && parent.getWidth() > 0
                    ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            targetHeight = view.getMeasuredHeight();
        }

        // Starts at 1 px, as some versions skip the animation of a 0 px view.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Between frames the height grows linearly, e.g. a 200 px target at time 0.5 gives
                // 100 px. The last frame restores layoutHeight so later content changes can still
                // resize the view.
                view.getLayoutParams().height = interpolatedTime == 1 ? layoutHeight : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        animation.setDuration(getDuration(view, targetHeight));
        view.startAnimation(animation);
    }

    public static void collapse(final View view)
    {
        final int layoutHeight = view.getLayoutParams().height;
        // Comes from the last measure pass, so a view that was never measured gives 0 and a
        // zero-length animation.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if (interpolatedTime == 1)
                {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = layoutHeight;
                }
                else
                {
                    // E.g. 300 px at time 0.25 gives 300 - 75 = 225 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        animation.setDuration(getDuration(view, initialHeight));
        view.startAnimation(animation);
    }

    /**
     * One millisecond per dp of height.
     */
    private static long getDuration(View view, int height)
    {
        // E.g. 300 px at density 2 gives 150 ms; the cast drops any fraction.
        return (long) (height / view.getContext().getResources().getDisplayMetrics().density);
    }
}
