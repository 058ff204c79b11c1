/*
 * Launches the app through AppRun with view intents, first an app-scheme product link and then a
 * web brand link. It checks which fragment ends on top, with which arguments, and what that
 * fragment shows. shows walks the view tree depth first for a TextView with exactly the given
 * text. items unwraps the grid's adapter until it reaches the TabletProductGridAdapter, then reads
 * its products.
 */
package nl.bririlio.fashionchick.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;
import java.util.Map;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.AppRun;
import nl.bririlio.fashionchick.adapter.tablet.TabletProductGridAdapter;
import nl.bririlio.fashionchick.fragment.ProductControllerFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.model.Product;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHelperTest {

    private static boolean shows(View view, String text) {
        // Only an exact match of the full text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Product> items(ListView grid) {
        ListAdapter adapter = grid.getAdapter();
        // A ListView with headers or footers wraps its adapter, so wrappers are peeled off until
        // the grid adapter appears. A non-wrapping adapter of another type fails the cast, which
        // is why the wait below first checks that the adapter is not null.
        while (!(adapter instanceof TabletProductGridAdapter)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return ((TabletProductGridAdapter) adapter).getItems();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appAndWebLinksOpenTheirTargets() {
        // The product link carries id 1001, and the fragment on top must get that product first in
        // its list argument.
        AppRun app = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fasion://product/1001/Jurk")));
        ProductControllerFragment product = app.waitForTop(ProductControllerFragment.class);
        List<Product> products = (List<Product>) product.getArguments().getSerializable(ProductControllerFragment.ARG_PRODUCT_LIST);
        assertEquals("1001", products.get(0).getId());
        // The title shows up after loading, so the window's view tree is polled for it.
        AppRun.waitFor("the product's title", () -> shows(app.activity.getWindow().getDecorView(), "Rode jurk met print"));

        AppRun web = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.storefront.example/merken/12/amber-lane")));
        ProductListFragment brand = web.waitForTop(ProductListFragment.class);
        // The web path /merken/12/amber-lane must turn into the search parameters type "brands"
        // and id "12".
        Map<String, String> params = (Map<String, String>) brand.getArguments().getSerializable(ProductListFragment.ARG_PARAM_SERACH);
        assertEquals("brands", params.get("type"));
        assertEquals("12", params.get("id"));
        ListView grid = web.view(R.id.product_list);
        // Polls until the grid has an adapter with items; then 7 products are expected, all from
        // Amber Lane.
        AppRun.waitFor("the brand's products", () -> grid.getAdapter() != null && items(grid) != null);
        assertEquals(7, items(grid).size());
        for (Product item : items(grid)) {
            assertEquals("Amber Lane", item.getBrandName());
        }
    }
}
