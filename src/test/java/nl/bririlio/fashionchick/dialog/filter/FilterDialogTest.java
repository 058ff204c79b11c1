package nl.bririlio.fashionchick.dialog.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.dialog.DialogsTest;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.product.ProductsSource;
import nl.bririlio.fashionchick.model.ProdutsObjectListener;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Filter;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    private Activity activity;
    private final FilterCriteria criteria = new FilterCriteria();
    private Filter filter;
    private int all;

    /** Loads the category "Dames" with the criteria, as the product list does; returns the total. */
    private int load() throws Exception {
        ProductsSource source = new ProductsSource("category", "100");
        final Object[] done = {null};
        source.reloadProducts(new ProdutsObjectListener<List<Product>>() {
            @Override public void onFilterListLoaded(Filter f) { filter = f; }
            @Override public void onSuccess(List<Product> products) { done[0] = products; }
            @Override public void onFailure(Throwable throwable) { done[0] = throwable; }
        }, new HashMap<String, String>(), criteria);
        DialogsTest.await(() -> done[0] != null && filter != null);
        assertTrue(done[0] instanceof List);
        return source.getTotalCount();
    }

    @Before
    public void setUp() throws Exception {
        DialogsTest.startApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        all = load();
    }

    private FilterDialog openFilter() {
        FilterDialog dialog = new FilterDialog(activity, filter, null, criteria);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps the filter menu's row titled with the translation of key; returns the sub-dialog it opens. */
    private Dialog tapRow(FilterDialog dialog, String key) {
        ListView list = dialog.findViewById(R.id.dialog_filter_list);
        View row = row(list, key);
        list.performItemClick(row, (Integer) row.getTag(R.id.dialog_filter_list), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The menu's row titled with the translation of key, as its adapter draws it now. */
    private static View row(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.dialog_filter_cell_title)).getText().toString().equals(Dictionary.get(key))) {
                row.setTag(R.id.dialog_filter_list, i);
                return row;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void tapFirstOption(Dialog sub, int listId) {
        ListView list = sub.findViewById(listId);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Applies the sub-dialog, then checks that the list is narrower and the menu shows the group active. */
    private void applyAndCheckNarrower(FilterDialog menu, Dialog sub, String key) throws Exception {
        click(sub, R.id.dialog_filter_action_apply);
        assertFalse(sub.isShowing());
        assertEquals(1, criteria.getNumberOfFilters());
        int narrowed = load();
        assertTrue(key + ": " + narrowed + " of " + all, narrowed > 0 && narrowed < all);
        TextView title = row(menu.findViewById(R.id.dialog_filter_list), key).findViewById(R.id.dialog_filter_cell_title);
        assertEquals(key + " is shown active", activity.getResources().getColor(R.color.fc_green), title.getCurrentTextColor());

        click(menu, R.id.dialog_filter_action_clear);
        assertEquals(0, criteria.getNumberOfFilters());
        assertEquals(all, load());
    }

    @Test
    public void eachSubFilterNarrowsTheListAndClearResetsIt() throws Exception {
        FilterDialog menu = openFilter();

        tapFirstOption(tapRow(menu, "BRANDS"), R.id.dialog_filter_list);
        applyAndCheckNarrower(menu, ShadowDialog.getLatestDialog(), "BRANDS");

        Dialog shops = tapRow(menu, "FILTER_SHOPS");
        tapFirstOption(shops, R.id.dialog_filter_list);
        applyAndCheckNarrower(menu, shops, "FILTER_SHOPS");

        Dialog colours = tapRow(menu, "COLOR");
        tapFirstOption(colours, R.id.dialog_filter_list);
        applyAndCheckNarrower(menu, colours, "COLOR");

        Dialog categories = tapRow(menu, "CATEGORY");
        tapFirstOption(categories, R.id.dialog_filter_list);
        applyAndCheckNarrower(menu, categories, "CATEGORY");

        Dialog sizes = tapRow(menu, "SIZES");
        ListView sizeGroups = sizes.findViewById(R.id.dialog_sizes_list);
        ViewGroup firstLine = (ViewGroup) ((ViewGroup) sizeGroups.getChildAt(0).findViewById(R.id.dialog_sizes_cell_container)).getChildAt(0);
        firstLine.getChildAt(firstLine.getChildCount() - 1).performClick();
        applyAndCheckNarrower(menu, sizes, "SIZES");

        Dialog price = tapRow(menu, "PRICE");
        View bar = ((ViewGroup) price.findViewById(R.id.dialog_filter_seek_container)).getChildAt(0);
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        applyAndCheckNarrower(menu, price, "PRICE");

        // Sale is toggled in the menu itself
        tapRow(menu, "SALE");
        assertTrue(criteria.isSales());
        assertTrue(load() < all);
    }

    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
