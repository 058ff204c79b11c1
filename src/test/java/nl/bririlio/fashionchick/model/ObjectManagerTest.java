package nl.bririlio.fashionchick.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import nl.bririlio.fashionchick.api.APIConfiguration;
import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.operation.AccountManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ShopApiRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ObjectManagerTest {

    /**
     * The singleton, shared by every test. Its cache is cleared in setUp.
     */
    private final ObjectManager objects = ObjectManager.getInstance();

    /** Calls the app and waits for its answer: the result, or the error when failure is true. */
    static <T> Object call(Consumer<ObjectListener<T>> call, boolean failure) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        call.accept(new ObjectListener<T>() {
            @Override
            public void onSuccess(T object) {
                // A null success is stored as the string "null", so the loop still sees an answer.
                // get then returns "null" rather than null.
                result.set(object == null ? "null" : object);
            }

            @Override
            public void onFailure(Throwable throwable) {
                error.set(throwable);
            }
        });
        // Waits until either reference is set, fails after 20000 ms, and idles the main looper on
        // each pass so that callbacks posted there run.
        for (long end = System.currentTimeMillis() + 20000; result.get() == null && error.get() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when the outcome is the wrong kind. An unexpected error is attached as the cause,
        // and an unexpected success is shown in the message.
        if (failure != (error.get() != null)) {
            throw new AssertionError(failure ? "succeeded: " + result.get() : "failed", error.get());
        }
        return failure ? error.get() : result.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Consumer<ObjectListener<T>> call) throws InterruptedException {
        // Unchecked cast: a wrong T is only noticed where the caller uses the result.
        return (T) call(call, false);
    }

    /**
     * The listener type is Object, so callers pass it as a raw ObjectListener to loaders of any
     * result type.
     */
    static Throwable failure(Consumer<ObjectListener<Object>> call) throws InterruptedException {
        return (Throwable) call(call, true);
    }

    /** The start-up's base URL, as SplashActivity sets it, with the stand-in server running. */
    static StandInServer startServer() {
        StandInServer server = StandInServer.start();
        server.setOffline(false);
        BaseAPIConfiguration.setBaseUrl("http://api.storefront.example/v3");
        ApiManager.getInstance().createApi();
        return server;
    }

    @Before
    public void setUp() {
        startServer();
        // Clearing the cache stops lists fetched by an earlier test from answering without the
        // server.
        objects.clearCache(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerMenuCarouselAndCategoriesLoad() throws Exception {
        List<MenuItem> menu = get(objects::getMenuItems);
        assertEquals("1", menu.get(0).getId());
        assertEquals("Home", menu.get(0).getName());
        // Order is a string, "01", not a number.
        assertEquals("01", menu.get(0).getOrder());

        List<CarouselPage> carousel = get(objects::getCarouselPages);
        assertEquals("category", carousel.get(0).getDeeplink().getType());
        assertEquals("101", carousel.get(0).getDeeplink().getId());
        assertEquals("product", carousel.get(1).getDeeplink().getType());

        List<MainCategory> categories = get(objects::getMainCategories);
        MainCategory women = categories.get(0);
        assertEquals("Dames", women.getName());
        assertEquals("Jurken", women.getSubCategories().get(0).getName());
        // The third category has id "-1" and no subcategories.
        assertEquals("-1", categories.get(2).getId());
        assertTrue(categories.get(2).getSubCategories().isEmpty());
    }

    @Test
    public void productDetailHasSimilarProducts() throws Exception {
        Product product = get(listener -> objects.getProduct("1001", listener));
        assertEquals("Rode jurk met print", product.getTitle());
        assertEquals("Amber Lane", product.getBrandName());
        assertEquals("Modehuis", product.getShopName());
        assertEquals(Integer.valueOf(1), product.getStatus());
        assertEquals("FF0000", product.getColors().get(0).getCode());
        assertEquals("30", product.getDeliveryReturningDays());
        assertFalse(product.getSimilars().isEmpty());
        for (Product similar : product.getSimilars()) {
            // Each similar product is fetched by its own id, and every title must contain "jurk",
            // like the first product's title.
            Product detail = get(listener -> objects.getProduct(similar.getId(), listener));
            assertTrue(detail.getTitle().contains("jurk"));
        }
    }

    @Test
    public void brandsAndShopsLoad() throws Exception {
        List<Brand> brands = get(objects::getBrands);
        assertEquals("Amber Lane", brands.get(0).getName());
        // Brand ids are ints, and istop is true for the first brand and false for the third.
        assertEquals(12, brands.get(0).getId());
        assertTrue(brands.get(0).isIstop());
        assertFalse(brands.get(2).isIstop());
        List<Shop> shops = get(objects::getShops);
        // Shop exposes id and name as fields, not through getters.
        assertEquals(5, shops.get(0).id);
        assertEquals("Modehuis", shops.get(0).name);
    }

    @Test
    public void newsListAndArticleWithComments() throws Exception {
        List<Article> articles = get(objects::getArticles);
        assertEquals(2, articles.size());
        // getArticle answers with a list, whose single element is the requested article.
        List<Article> one = get(listener -> objects.getArticle("501", listener));
        Article article = one.get(0);
        assertEquals("Zomertrends", article.getTitle());
        assertEquals("Mooi!", article.getComments().get(0).getText());
        assertEquals("u2", article.getComments().get(0).getUserId());
        LinkToReplace link = article.getLinkToReplaceList().get(0);
        assertEquals("product", link.getDeepLink().getType());
        // The link's original URL must appear in the article text, which is the text the link
        // stands for.
        assertTrue(article.getText().contains(link.getOriginalURL()));
    }

    @Test
    public void newsletterSignUpAnswersWithTheServersText() throws Exception {
        String answer = get(listener -> objects.signUpToNewsletter(RuntimeEnvironment.getApplication(),
                "nieuwsbrief@example.com", "Carla", listener));
        assertEquals("Bedankt Carla! nieuwsbrief@example.com krijgt voortaan onze nieuwsbrief.", answer);
        assertTrue(StandInServer.start().route(ShopApiRoutes.class).subscribers.contains("nieuwsbrief@example.com"));
    }

    @Test
    public void infoPagesLoadTheirContent() throws Exception {
        String privacy = get(listener -> objects.getContent("app_privacy", listener));
        assertTrue(privacy.contains("<h1>Privacy</h1>"));
        String copyright = get(listener -> objects.getContent("app_copyright", listener));
        assertTrue(copyright.contains("Gebruiksvoorwaarden"));
        String disclaimer = get(listener -> objects.getContent("app_disclaimer", listener));
        assertTrue(disclaimer.contains("Disclaimer"));
    }

    @Test
    public void cachedListsServeWithoutTheServerUntilTheCacheIsCleared() throws Exception {
        StandInServer server = StandInServer.start();
        // The first call fetches the six brands from the server and fills the cache.
        assertEquals(6, ((List<?>) get(objects::getBrands)).size());
        server.setOffline(true);
        // a new client: the server drops new connections only
        ApiManager.getInstance().createApi();
        try {
            // The six brands come back with the server dropping new connections, so they must come
            // from the cache.
            assertEquals(6, ((List<?>) get(objects::getBrands)).size());
            objects.clearCache(RuntimeEnvironment.getApplication());
            // Once the cache is cleared, the same call has to reach the server and fails.
            assertNotNull(failure(listener -> objects.getBrands((ObjectListener) listener)));
            // nothing else is cached
            assertNotNull(failure(listener -> objects.getMenuItems((ObjectListener) listener)));
        } finally {
            // Runs even when an assertion fails, because the server is shared with the other
            // tests.
            server.setOffline(false);
        }
    }

    @Test
    public void refusedRequestsReachTheListenerAsFailures() throws Exception {
        // Unknown ids and an unknown content key are each refused with 404 in the failure message.
        assertTrue(failure(listener -> objects.getProduct("9999", (ObjectListener) listener)).getMessage().contains("404"));
        assertTrue(failure(listener -> objects.getArticle("999", (ObjectListener) listener)).getMessage().contains("404"));
        assertTrue(failure(listener -> objects.getContent("app_unknown", (ObjectListener) listener)).getMessage().contains("404"));
        // without a logged-in user the profile is refused
        APIConfiguration.getInstance().clearAuthorizationHeader();
        // The profile request is refused with 401.
        assertTrue(failure(listener -> objects.getCurrentUser((ObjectListener) listener)).getMessage().contains("401"));
        Throwable badAddress = failure(listener -> objects.signUpToNewsletter(RuntimeEnvironment.getApplication(),
                "geen-adres", "Dirk", (ObjectListener) listener));
        // The server's own error text for a malformed address reaches the failure message.
        assertTrue(badAddress.getMessage().contains("Dit e-mailadres klopt niet."));
    }

    /**
     * Same polling as call, for CommentListener, whose success carries no value. Returns null on
     * success, otherwise the error.
     */
    private static Throwable comment(Consumer<ObjectManager.CommentListener> call) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new ObjectManager.CommentListener() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(Throwable t) {
                outcome.set(t);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome.get() instanceof Throwable ? (Throwable) outcome.get() : null;
    }

    @Test
    public void aLoggedInUserPostsAndDeletesOwnComments() throws Exception {
        AccountManager accounts = AccountManager.getInstance();
        accounts.clearData();
        // Logged out, so posting a comment is refused with 401.
        assertTrue(comment(l -> objects.postArticleComment("502", "Zonder account", l)).getMessage().contains("401"));

        // Wraps loginUser so that get can wait for it: success forwards "ok" and failure forwards
        // the error.
        String login = get(listener -> accounts.loginUser("bram@example.com", "geheim2", new AccountManager.AccountManagerListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess("ok");
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        }));
        assertEquals("ok", login);

        assertNull(comment(l -> objects.postArticleComment("502", "Staat me goed!", l)));
        List<Article> reloaded = get(listener -> objects.getArticle("502", listener));
        // The new comment is the last one in the reloaded article.
        Comment posted = reloaded.get(0).getComments().get(reloaded.get(0).getComments().size() - 1);
        assertEquals("Staat me goed!", posted.getText());
        assertEquals("Bram", posted.getAuthorName());
        // The comment carries the logged-in user's name and id.
        assertEquals(accounts.getCurrentUser().getId(), posted.getUserId());

        assertNull(comment(l -> objects.deleteArticleComment(posted.getId(), l)));
        List<Article> afterDelete = get(listener -> objects.getArticle("502", listener));
        for (Comment comment : afterDelete.get(0).getComments()) {
            // No comment in the reloaded article may still have the deleted id.
            assertFalse(comment.getId().equals(posted.getId()));
        }
        // Logs out so that the session does not carry into other tests.
        accounts.clearData();
    }
}
