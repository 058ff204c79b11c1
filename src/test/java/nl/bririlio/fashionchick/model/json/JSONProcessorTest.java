/*
 * Gives hand-written JSON straight to JSONProcessor's parsers and checks edge cases: a products
 * answer without a product collection, a product with and without a status, and an article missing
 * one of its lists. parse stores either the result or the error in one reference and idles the
 * main looper until one arrives, so a test tells them apart with instanceof.
 */
package nl.bririlio.fashionchick.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.product.ProductsResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONProcessorTest {

    private static <T> Object parse(BiConsumer<String, JSONProcessorListener<T>> parser, String json) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        parser.accept(json, new JSONProcessorListener<T>() {
            @Override
            public void onSuccess(T result) {
                // A null result would leave the reference empty, and the loop would run until the
                // 20-second failure.
                outcome.set(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                outcome.set(throwable);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get();
    }

    @Test
    public void productPagesWithoutACollectionAreEmptyAndStatusRulesTheStock() throws Exception {
        JSONProcessor processor = JSONProcessor.getInstance();
        // Only stats are present. The product list comes back empty rather than null, and the
        // filter is null.
        ProductsResponse empty = (ProductsResponse) parse(processor::parseProducts, "{\"stats\":{\"total\":3}}");
        assertTrue(empty.getProductList().isEmpty());
        assertNull(empty.getFilter());

        Product inStock = (Product) parse(processor::parseProduct, "{\"product\":{\"id\":\"1\",\"status\":\"1\"}}");
        assertEquals(Integer.valueOf(1), inStock.getStatus());
        Product noStatus = (Product) parse(processor::parseProduct, "{\"product\":{\"id\":\"2\"}}");
        // The string "1" becomes Integer 1, and a missing status becomes -1.
        assertEquals(Integer.valueOf(-1), noStatus.getStatus());
    }

    @Test
    public void anArticleWithoutItsLinkListsFailsTheWholeAnswer() throws Exception {
        // An article in which every list is present but empty.
        String article = "{\"id\":\"1\",\"products\":{\"product\":[]},\"categories\":{\"category\":[]},"
                + "\"newsitems\":{\"newsitem\":[]},\"brands\":{\"brand\":[]},\"shops\":{\"shop\":[]},"
                + "\"styleguides\":{\"styleguide\":[]},\"comments\":{\"comment\":[]}}";
        Object parsed = parse(JSONProcessor.getInstance()::parseArticles, "{\"articles\":{\"article\":[" + article + "]}}");
        assertEquals(1, ((List<?>) parsed).size());
        assertTrue(((List<Article>) parsed).get(0).getComments().isEmpty());
        // Without the shops list, the whole answer fails with an exception rather than dropping
        // only that article.
        String broken = article.replace("\"shops\":{\"shop\":[]},", "");
        assertTrue(parse(JSONProcessor.getInstance()::parseArticles, "{\"articles\":{\"article\":[" + broken + "]}}")
                instanceof Exception);
    }
}
