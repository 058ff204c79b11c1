/*
 * Pages, sorts, filters and searches product lists through ProductsSource against StandInServer
 * under Robolectric. load calls reloadProducts for a first page or loadNextPage for the next one,
 * then idles the main looper until the listener fills an AtomicReference. A failure is rethrown as
 * an AssertionError, and facets heard through onFilterListLoaded land in the filter field. setUp
 * starts the server online, sets the API base URL and rebuilds the API client before each test.
 */
package nl.bririlio.fashionchick.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.model.Brand;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.model.ProdutsObjectListener;
import nl.bririlio.fashionchick.model.Shop;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Filter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProductsSourceTest {

    /**
     * Holds the facets from the latest load that reported any, since each onFilterListLoaded
     * overwrites it; the asserts read the one from the filtered load.
     */
    private Filter filter;

    /** Loads the first page (or the next one) as ProductListFragment does and waits for it. */
    private List<Product> load(Source source, boolean nextPage, FilterCriteria criteria) throws InterruptedException {
        // Holds either the product list or the Throwable; null means no answer yet.
        AtomicReference<Object> outcome = new AtomicReference<>();
        ProdutsObjectListener<List<Product>> listener = new ProdutsObjectListener<List<Product>>() {
            @Override
            public void onSuccess(List<Product> result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                outcome.set(throwable);
            }

            @Override
            public void onFilterListLoaded(Filter loaded) {
                filter = loaded;
            }
        };
        // false reloads from the first page and true asks for the page after the current one, as
        // the 24-then-4 split below shows. The second argument is null in both calls.
        if (nextPage) {
            source.loadNextPage(listener, null, criteria);
        } else {
            source.reloadProducts(listener, null, criteria);
        }
        // Same wait as elsewhere: up to 20 seconds in 10 ms steps, idling the main looper each
        // time so a callback posted there runs.
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Wrapping the failure keeps it as the cause in the test report.
        if (outcome.get() instanceof Throwable) {
            throw new AssertionError((Throwable) outcome.get());
        }
        // The unchecked cast holds because only onSuccess stores something that is not a
        // Throwable.
        @SuppressWarnings("unchecked")
        List<Product> products = (List<Product>) outcome.get();
        return products;
    }

    private static double price(Product product) {
        // Prices arrive as strings; a non-numeric one throws NumberFormatException and fails the
        // test.
        return Double.parseDouble(product.getPrice());
    }

    @Before
    public void setUp() {
        // setOffline(false) makes sure the server is online whatever state start() returns it in.
        StandInServer.start().setOffline(false);
        BaseAPIConfiguration.setBaseUrl("http://api.storefront.example/v3");
        // The client is rebuilt after the base URL is set, so its requests use that URL.
        ApiManager.getInstance().createApi();
    }

    @Test
    public void productListsArePagedSortedFilteredWithFacets() throws Exception {
        ProductsSource women = new ProductsSource("category", "100");
        FilterCriteria criteria = new FilterCriteria();
        // Worked example: 28 products at 24 per page give a first page of 24 and a second page
        // with the remaining 4. That makes 2 pages, and the current page is 2 after loadNextPage.
        assertEquals(24, load(women, false, criteria).size());
        assertEquals(28, women.getTotalCount());
        assertEquals(2, women.getPages());
        assertEquals(4, load(women, true, criteria).size());
        assertEquals(2, women.getCurrentPage());

        // With min_price sorting, the reloaded first page must be in ascending price, each price
        // no higher than the next.
        women.setSortText("min_price");
        List<Product> cheapFirst = load(women, false, criteria);
        for (int i = 1; i < cheapFirst.size(); i++) {
            assertTrue(price(cheapFirst.get(i - 1)) <= price(cheapFirst.get(i)));
        }

        // Brand id 15 plus sale only gives 4 products, each from Bloom with an old price above its
        // current price.
        criteria.setBrands(Arrays.asList("15"));
        criteria.setSales(true);
        List<Product> filtered = load(women, false, criteria);
        assertEquals(4, filtered.size());
        for (Product product : filtered) {
            assertEquals("Bloom", product.getBrandName());
            assertTrue(Double.parseDouble(product.getOldPrice()) > price(product));
        }
        // The facets from that load list Bloom first, active with a total of 4, while the second
        // brand is inactive. A maximum price is present, and colour codes start with #.
        assertEquals("Bloom", filter.getBrands().getBrands().get(0).getName());
        assertEquals("4", filter.getBrands().getBrands().get(0).getTotal());
        assertTrue(filter.getBrands().getBrands().get(0).isActive());
        assertFalse(filter.getBrands().getBrands().get(1).isActive());
        assertNotNull(filter.getPrices().getMaxPrice());
        assertTrue(filter.getColors().getColors().get(0).getCode().startsWith("#"));

        Brand brand = new Brand();
        brand.setId(15);
        // A source built from a Brand uses its id; brand 15 without sale filtering gives 7
        // products.
        assertEquals(7, load(new ProductsSource(brand), false, new FilterCriteria()).size());
        Shop shop = new Shop();
        // Shop's id is set as a field directly; every product from shop 6 must carry the shop name
        // Stijlwinkel.
        shop.id = 6;
        for (Product product : load(new ProductsSource(shop), false, new FilterCriteria())) {
            assertEquals("Stijlwinkel", product.getShopName());
        }
        ProductsSource sale = new ProductsSource("sale", "0");
        load(sale, false, new FilterCriteria());
        // The sale list is built with id "0"; its total across all pages is 10.
        assertEquals(10, sale.getTotalCount());
        // Suggestions must come ordered by loves, highest first, each count no lower than the
        // next.
        List<Product> popular = load(new ProductsSource("suggestions", "0"), false, new FilterCriteria());
        for (int i = 1; i < popular.size(); i++) {
            assertTrue(Integer.parseInt(popular.get(i - 1).getLoves()) >= Integer.parseInt(popular.get(i).getLoves()));
        }
    }

    @Test
    public void textSearchGivesMatchingProducts() throws Exception {
        ProductsSource search = new ProductsSource("category", "1");
        // The search text narrows the category-1 source; "rode jurk" matches 2 products whose
        // titles start with "Rode jurk".
        search.setSearchText("rode jurk");
        List<Product> found = load(search, false, new FilterCriteria());
        assertEquals(2, found.size());
        for (Product product : found) {
            assertTrue(product.getTitle().startsWith("Rode jurk"));
        }
        search.setSearchText("onbekend");
        // A search with no match gives an empty list and a total of 0, not a failure.
        assertTrue(load(search, false, new FilterCriteria()).isEmpty());
        assertEquals(0, search.getTotalCount());
    }
}
