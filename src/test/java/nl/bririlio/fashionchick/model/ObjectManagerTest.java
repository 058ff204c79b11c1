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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ShopApiRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ObjectManagerTest {

    private final ObjectManager objects = ObjectManager.getInstance();

    /** Calls the app and waits for its answer: the result, or the error when failure is true. */
    static <T> Object call(Consumer<ObjectListener<T>> call, boolean failure) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        call.accept(new ObjectListener<T>() {
            @Override
            public void onSuccess(T object) {
                result.set(object == null ? "null" : object);
            }

            @Override
            public void onFailure(Throwable throwable) {
                error.set(throwable);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; result.get() == null && error.get() == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (failure != (error.get() != null)) {
            throw new AssertionError(failure ? "succeeded: " + result.get() : "failed", error.get());
        }
        return failure ? error.get() : result.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Consumer<ObjectListener<T>> call) throws InterruptedException {
        return (T) call(call, false);
    }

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
        objects.clearCache(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerMenuCarouselAndCategoriesLoad() throws Exception {
        List<MenuItem> menu = get(objects::getMenuItems);
        assertEquals("1", menu.get(0).getId());
        assertEquals("Home", menu.get(0).getName());
        assertEquals("01", menu.get(0).getOrder());

        List<CarouselPage> carousel = get(objects::getCarouselPages);
        assertEquals("category", carousel.get(0).getDeeplink().getType());
        assertEquals("101", carousel.get(0).getDeeplink().getId());
        assertEquals("product", carousel.get(1).getDeeplink().getType());

        List<MainCategory> categories = get(objects::getMainCategories);
        MainCategory women = categories.get(0);
        assertEquals("Dames", women.getName());
        assertEquals("Jurken", women.getSubCategories().get(0).getName());
        assertEquals("-1", categories.get(2).getId());
        assertTrue(categories.get(2).getSubCategories().isEmpty());
    }
}
