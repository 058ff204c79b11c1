/*
 * Passes each scroll-position change of a HorizontalScrollView to one optional listener, which
 * receives the view itself with the new and old x and y offsets. The listener can be replaced or
 * cleared with null at any time.
 */
package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scroll changes to a listener.
 */
public class FCHorizontalScrollView extends HorizontalScrollView {

    /**
     * Null until set; while null, changes are handled only by the base view.
     */
    private ScrollViewListener scrollViewListener;

    public FCHorizontalScrollView(Context context) {
        super(context);
    }

    public FCHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so its own scroll state is up to date before the listener is
        // told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(FCHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
