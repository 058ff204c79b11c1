/*
 * Puts both the pager's own touch handling and its interception of its children's touches behind
 * one flag. While the flag is false, swipes never change the page.
 */
package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager whose swiping can be switched off (e.g. while a full-screen image shows).
 */
public class FCViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public FCViewPager(Context context) {
        super(context);
    }

    public FCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit: with paging off, the base ViewPager is not called and the event is
        // reported as unhandled. Page changes made in code are not affected.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touches with the child views, so they can still use them
        // while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
