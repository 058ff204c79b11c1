/*
 * Drives the product list's filter menu from start to finish: each row opens a sub-dialog, the
 * first option is picked, the sub-dialog and then the menu are applied, the list must shrink
 * without emptying, and clearing must bring back the full count. A second test uses the price
 * dialog alone with a fixed catalogue range and checks its labels, what it stores in the criteria
 * and what clear does. Each helper clicks and then idles the main looper so that posted UI work
 * runs before the next step. Rows are found by their translated title rather than by position.
 */
package nl.bririlio.fashionchick.dialog.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.dialog.DialogsTest;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Prices;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    /**
     * Opened fresh for each test. Its filter button and its product list are what the tests drive.
     */
    private ProductListFragment list;
    /**
     * The unfiltered product count, used both as the upper bound for "narrower" and as the target
     * after a reset.
     */
    private int all;

    @Before
    public void setUp() throws Exception {
        list = DialogsTest.openProductList();
        all = DialogsTest.products(list).size();
    }

    @After
    public void tearDown() throws Exception {
        DialogsTest.settle();
    }

    /** Opens the list's filter menu, as its filter button does. */
    private FilterDialog openFilter() {
        list.getView().findViewById(R.id.action_button_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the newest dialog Robolectric has seen shown. The cast fails if the button
        // opened any other kind of dialog.
        return (FilterDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the filter menu's row titled with the translation of key; returns the sub-dialog it opens. */
    private Dialog tapRow(FilterDialog dialog, String key) {
        ListView list = dialog.findViewById(R.id.dialog_filter_list);
        View row = row(list, key);
        // row() has stored the row's adapter position in the tag, so the click reports the same
        // index the row was drawn at.
        list.performItemClick(row, (Integer) row.getTag(R.id.dialog_filter_list), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The menu's row titled with the translation of key, as its adapter draws it now. */
    private static View row(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row on each call, so the title text
            // and colour reflect the current filter state and not an old view.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.dialog_filter_cell_title)).getText().toString().equals(Dictionary.get(key))) {
                // The position is saved on the row so that tapRow can pass it to performItemClick.
                row.setTag(R.id.dialog_filter_list, i);
                return row;
            }
        }
        // Fails the test here instead of returning null, so a missing or renamed translation is
        // reported by its key.
        throw new AssertionError("no row " + key);
    }

    private static void tapFirstOption(Dialog sub, int listId) {
        ListView list = sub.findViewById(listId);
        // Clicks the first visible option, at position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Applies the sub-dialog and the menu: the list is narrower and the menu shows the group active; then clear resets it. */
    private void applyAndCheckNarrower(FilterDialog menu, Dialog sub, String key) throws Exception {
        click(sub, R.id.dialog_filter_action_apply);
        assertFalse(sub.isShowing());
        TextView title = row(menu.findViewById(R.id.dialog_filter_list), key).findViewById(R.id.dialog_filter_cell_title);
        // Once a sub-filter is applied, the menu draws that row's title in fc_green. The row is
        // rebuilt through row() so the colour is read as the adapter draws it now.
        assertEquals(key + " is shown active", list.getResources().getColor(R.color.fc_green), title.getCurrentTextColor());
        // The list reference is kept so that the await below can wait for the fragment to hold a
        // different list object. The comparison is by identity, not by content.
        List<Product> before = DialogsTest.products(list);
        click(menu, R.id.dialog_filter_action_apply);
        assertFalse(menu.isShowing());
        DialogsTest.await(() -> DialogsTest.products(list) != before);
        int narrowed = DialogsTest.products(list).size();
        // The filter must leave some products but not all of them. For example, with all = 10, a
        // result of 4 passes, while 0 or 10 fails.
        assertTrue(key + ": " + narrowed + " of " + all, narrowed > 0 && narrowed < all);

        FilterDialog again = openFilter();
        // Clear is pressed on a newly opened menu, and the following apply reloads the list
        // without any filter.
        click(again, R.id.dialog_filter_action_clear);
        List<Product> filtered = DialogsTest.products(list);
        click(again, R.id.dialog_filter_action_apply);
        DialogsTest.await(() -> DialogsTest.products(list) != filtered);
        assertEquals(all, DialogsTest.products(list).size());
    }

    @Test
    public void eachSubFilterNarrowsTheListAndClearResetsIt() throws Exception {
        FilterDialog menu;
        // These four filters share one shape: the sub-dialog has an option list under
        // dialog_filter_list. Each round reopens the menu, because the previous round cleared and
        // applied it.
        for (String key : new String[] {"BRANDS", "FILTER_SHOPS", "COLOR", "CATEGORY"}) {
            menu = openFilter();
            Dialog options = tapRow(menu, key);
            tapFirstOption(options, R.id.dialog_filter_list);
            applyAndCheckNarrower(menu, options, key);
        }

        menu = openFilter();
        Dialog sizes = tapRow(menu, "SIZES");
        ListView sizeGroups = sizes.findViewById(R.id.dialog_sizes_list);
        // The sizes dialog lists groups. In the first group's container, the first child is a line
        // of size buttons, and the last button on that line is the one clicked.
        ViewGroup firstLine = (ViewGroup) ((ViewGroup) sizeGroups.getChildAt(0).findViewById(R.id.dialog_sizes_cell_container)).getChildAt(0);
        firstLine.getChildAt(firstLine.getChildCount() - 1).performClick();
        applyAndCheckNarrower(menu, sizes, "SIZES");

        menu = openFilter();
        Dialog price = tapRow(menu, "PRICE");
        View bar = ((ViewGroup) price.findViewById(R.id.dialog_filter_seek_container)).getChildAt(0);
        // Drags the bar's first child from its right end to its middle, which pulls the upper
        // price down to about half the range.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        applyAndCheckNarrower(menu, price, "PRICE");

        // Sale is toggled in the menu itself
        menu = openFilter();
        // The returned dialog is not used, because SALE opens no sub-dialog.
        tapRow(menu, "SALE");
        List<Product> before = DialogsTest.products(list);
        click(menu, R.id.dialog_filter_action_apply);
        DialogsTest.await(() -> DialogsTest.products(list) != before);
        // Only checks that the list got smaller. Unlike the other filters, sale is not cleared
        // afterwards.
        assertTrue(DialogsTest.products(list).size() < all);
    }

    /** A price filter is kept only when narrower than the catalogue's (rounded outwards) range; clear drops it and closes. */
    @Test
    public void priceRangeIsStoredOnlyWhenNarrowed() throws Exception {
        // With a minimum of 12.30 and a maximum of 99.50, the labels below must read "12" and
        // "100", with the minimum rounded down and the maximum rounded up.
        Prices catalogue = new Prices();
        catalogue.setMinPrice("12.30");
        catalogue.setMaxPrice("99.50");
        FilterCriteria criteria = new FilterCriteria();

        PriceFilterDialog dialog = new PriceFilterDialog(list.getActivity(), catalogue, criteria);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", ((TextView) dialog.findViewById(R.id.dialog_filter_min_price_label)).getText().toString());
        assertEquals("100", ((TextView) dialog.findViewById(R.id.dialog_filter_max_price_label)).getText().toString());
        // Applying the untouched full range stores nothing, so getPrices stays null.
        click(dialog, R.id.dialog_filter_action_apply);
        assertNull("the whole range is no filter", criteria.getPrices());

        // A new dialog over the same criteria, as when the menu opens it again.
        dialog = new PriceFilterDialog(list.getActivity(), catalogue, criteria);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = ((ViewGroup) dialog.findViewById(R.id.dialog_filter_seek_container)).getChildAt(0);
        // Dragging from the left edge to the middle raises only the minimum. The maximum is then
        // stored as the rounded "100" rather than "99.50".
        drag(bar, 1, bar.getWidth() / 2f);
        click(dialog, R.id.dialog_filter_action_apply);
        // parseInt succeeds only because the stored minimum is a whole-number string.
        int min = Integer.parseInt(criteria.getPrices().getMinPrice());
        assertTrue(min > 12 && min < 100);
        assertEquals("100", criteria.getPrices().getMaxPrice());

        dialog = new PriceFilterDialog(list.getActivity(), catalogue, criteria);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The third dialog must read the stored minimum back out of the criteria and into its
        // label.
        assertEquals("the label shows the stored minimum", String.valueOf(min), ((TextView) dialog.findViewById(R.id.dialog_filter_min_price_label)).getText().toString());
        // Clear must both remove the price filter and dismiss the dialog.
        click(dialog, R.id.dialog_filter_action_clear);
        assertNull(criteria.getPrices());
        assertFalse(dialog.isShowing());
    }

    private static void drag(View bar, float from, float to) {
        // All three events share the down time t, with event times 10 ms apart, so the bar sees a
        // single press, move and release gesture.
        long t = SystemClock.uptimeMillis();
        // The touches run along the bar's vertical centre, so every point lands inside the view.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        // Runs whatever the bar's listeners posted, so the labels and stored values are current
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
