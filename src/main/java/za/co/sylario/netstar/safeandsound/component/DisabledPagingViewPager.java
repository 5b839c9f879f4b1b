/*
 * Swallows touch events while paging is off, so the ViewPager neither swipes nor takes touches
 * from its children.
 */
package za.co.sylario.netstar.safeandsound.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class DisabledPagingViewPager extends ViewPager {

    /**
     * Starts enabled, so the pager acts as a plain ViewPager until it is switched off.
     */
    private boolean mPagingEnabled = true;

    public DisabledPagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, this returns false before calling super, so the pager neither handles nor
        // consumes the event.
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets child views keep their touches instead of the pager taking over a
        // drag.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
