/*
 * Tests custom widgets by building each in a bare Robolectric activity and driving it with list
 * selections, touch events, scrolls or global-layout callbacks. The main looper is idled after
 * each step so queued layout and load work runs before the assertions. One test uses DialogsTest's
 * helpers to open the real product list. Every test is followed by DialogsTest.settle, so late
 * asynchronous work does not leak into the next test.
 */
package nl.bririlio.fashionchick.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivityTest;
import nl.bririlio.fashionchick.advertisement.CustomSKAdView;
import nl.bririlio.fashionchick.dialog.DialogsTest;
import nl.bririlio.fashionchick.fragment.ProductListFragment;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    /**
     * JUnit creates a new instance for each test, so each test gets a fresh empty activity that
     * serves as context and content host for widgets built by hand.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        // Drains the main looper for a while, so loads started by
        // productListLoadsTheNextPageAtItsEnd end before the next test begins.
        DialogsTest.settle();
    }

    @Test
    public void productListLoadsTheNextPageAtItsEnd() throws Exception {
        ProductListFragment page = DialogsTest.openProductList();
        // The first page holds 24 products, and reaching the end must grow the list to 28, so the
        // next load adds 4.
        assertEquals(24, DialogsTest.products(page).size());
        LoadMoreListView list = page.getView().findViewById(R.id.product_list);
        // Selecting the last position scrolls the list to its end, which is what triggers the next
        // page.
        list.setSelection(list.getCount() - 1);
        DialogsTest.await(() -> DialogsTest.products(page).size() == 28);
    }

    /** Scrolling to the end asks once for more, also with a caller's own scroll listener; complete re-arms it. */
    @Test
    public void loadMoreListViewAsksOncePerPageAndKeepsCallersScrollListener() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100; i++) rows.add("row " + i);
        LoadMoreListView list = new LoadMoreListView(activity);
        // Single-element arrays let the lambda and the anonymous listener count calls, since
        // captured locals must be effectively final.
        final int[] loads = {0};
        final int[] ownScrolls = {0};
        list.setOnLoadMoreListener(() -> loads[0]++);
        // The caller's own listener is set after the load-more listener; the list must still
        // detect its end, and ownScrolls shows the caller's listener is called as well.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView v, int s) { }
            @Override public void onScroll(AbsListView v, int first, int visible, int total) { ownScrolls[0]++; }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        // Idling runs the first layout pass and its onScroll callbacks before the check that
        // nothing was requested.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the first screen asks for nothing", 0, loads[0]);

        list.setSelection(99);
        shadowOf(Looper.getMainLooper()).idle();
        // A second arrival near the end without onLoadMoreComplete must not ask again, so loads
        // stays at 1.
        list.setSelection(98);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
        assertTrue(ownScrolls[0] > 0);

        // After onLoadMoreComplete, going to the top and back to row 99 is a fresh arrival at the
        // end, giving the second load.
        list.onLoadMoreComplete();
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(99);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads[0]);
    }

    /** The setters move the thumbs silently (the price dialog sets them before its labels exist); a drag reports the range. */
    @Test
    public void seekBarSettersStaySilentAndDragReportsRange() {
        // The range is 10 to 110, a span of 100, so the max of 60 set below sits at (60 - 10) /
        // 100 = 0.5 of the track.
        FCSeekBar<Integer> bar = new FCSeekBar<>(10, 110, activity);
        final List<Integer> got = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> { got.clear(); got.add(min); got.add(max); });
        // Both setters run before the bar is attached or measured, and neither may reach the
        // listener.
        bar.setSelectedMaxValue(60);
        bar.setSelectedMinValue(30);
        assertTrue(got.isEmpty());

        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // The thumb radius is taken as 12 dp in pixels, and the track runs from r to width - r, so
        // x = r + span * 0.5 lands on the max thumb at 60.
        float r = 12 * activity.getResources().getDisplayMetrics().density;
        float span = bar.getWidth() - 2 * r;
        // grab the max thumb (at 50%) and drag it to the far right
        touch(bar, MotionEvent.ACTION_DOWN, r + span * 0.5f);
        // Releasing at the full width, past the track's end at width - r, moves the max to 110
        // while the min stays at 30.
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth());
        assertEquals(30, (int) got.get(0));
        assertEquals(110, (int) got.get(1));
        // the min thumb cannot pass the max thumb
        touch(bar, MotionEvent.ACTION_DOWN, r + span * 0.2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() + 50);
        // Dragged 50 px beyond the view, the min stops at the max, so both values are 110.
        assertEquals(110, (int) got.get(0));
        assertEquals(110, (int) got.get(1));
    }

    @Test
    public void viewPagerIgnoresSwipesWhenPagingIsOff() {
        FCViewPager pager = new FCViewPager(activity);
        // A down event at (10, 10) and time 0; with paging off, both the intercept path and the
        // touch path must decline it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.setPagingEnabled(false);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }

    /** A banner that has drawn is torn down when it scrolls away and loads again when it comes back. */
    @Test
    public void bannerLoadsAgainWhenItScrollsBackOnScreen() throws Exception {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        CustomSKAdView banner = new CustomSKAdView(activity);
        column.addView(banner);
        // A 20000 px spacer below the banner gives the scroll view room to move the banner fully
        // off screen at a scroll of 10000.
        column.addView(new View(activity), new LinearLayout.LayoutParams(1, 20000));
        scroll.addView(column);
        activity.setContentView(scroll);
        // The load completes through the main looper, so it is idled before the banner is checked.
        banner.loadAdWithAdProvider(new SKAdProviderAppNexus("12345").setAdSize(320, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainDrawerActivityTest.adShown(banner));

        // The banner is drawn once into a throwaway 1x1 bitmap, so it counts as having drawn
        // before it is scrolled away.
        banner.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        scroll.scrollTo(0, 10000);
        banner.getViewTreeObserver().dispatchOnGlobalLayout(); // the visibility check that a device runs on the next frame
        assertFalse(MainDrawerActivityTest.adShown(banner));
        scroll.scrollTo(0, 0);
        banner.getViewTreeObserver().dispatchOnGlobalLayout();
        // The reload after scrolling back runs through the main looper, so it is idled before the
        // final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainDrawerActivityTest.adShown(banner));
    }

    /**
     * Builds one event at x and at the bar's vertical centre, with down time and event time both
     * now, and dispatches it through the normal touch path so the bar's own handling runs.
     */
    private static void touch(FCSeekBar<?> bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
    }
}
