package nl.bririlio.fashionchick.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.bririlio.fashionchick.activity.AppRun;
import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.dialog.WishlistLoginDialog;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.AccountManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

    /**
     * The singleton, fetched in setUp after any earlier account has been cleared.
     */
    private FavoriteManager favorites;

    private static Product product(String id) {
        Product product = new Product();
        product.setId(id);
        return product;
    }

    /** Likes or unlikes as the product page does and waits: null on success, else the error. */
    private Throwable toggle(boolean like, Activity activity, String id) throws InterruptedException {
        // Holds "ok" or the throwable. The marker string lets null mean that no answer has arrived
        // yet.
        AtomicReference<Object> outcome = new AtomicReference<>();
        FavoriteManager.FavoritesListener listener = new FavoriteManager.FavoritesListener() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(Throwable throwable) {
                outcome.set(throwable);
            }
        };
        if (like) {
            favorites.like(activity, product(id), listener);
        } else {
            favorites.unlike(activity, product(id), listener);
        }
        // Checks for an answer, fails after 20000 ms, and otherwise idles the main looper so that
        // posted callbacks run, then sleeps 10 ms before checking again.
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null; Thread.sleep(10)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The "ok" marker becomes null, so callers can use assertNull for success.
        return outcome.get() instanceof Throwable ? (Throwable) outcome.get() : null;
    }

    private void logInNewUser() throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // nanoTime makes the address unique on each run, because registering an address the server
        // already knows is refused with 409, as the account tests show.
        AccountManager.getInstance().registerUser("Fien", "wachtwoord", "fien" + System.nanoTime() + "@example.com",
                new AccountManager.AccountManagerListener() {
                    @Override
                    public void onSuccess() {
                        outcome.set("ok");
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        outcome.set(throwable);
                    }
                });
        for (long end = System.currentTimeMillis() + 20000; outcome.get() == null; Thread.sleep(10)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The likes below need a logged-in user, so registration must succeed here.
        assertEquals("ok", outcome.get());
    }

    @Before
    public void setUp() {
        StandInServer.start().setOffline(false);
        BaseAPIConfiguration.setBaseUrl("http://api.storefront.example/v3");
        ApiManager.getInstance().createApi();
        // Logs out any user left by an earlier test, so each test controls who is logged in.
        AccountManager.getInstance().clearData();
        favorites = FavoriteManager.getInstance();
    }

    @Test
    public void likeAndUnlikeAndTheWardrobeListsTheLikedProducts() throws Exception {
        logInNewUser();
        // A null activity is passed while a user is logged in. Only the logged-out case below
        // supplies a real activity, because there a dialog is shown.
        assertNull(toggle(true, null, "1002"));
        assertNull(toggle(true, null, "1005"));
        assertTrue(favorites.isLiked("1002"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The added date is today's date in yyyy-MM-dd form, and the title is filled in from the
        // server even though like was given only an id.
        assertEquals(today, favorites.getLikedProduct("1005").getAdded());
        assertEquals("Witte shirt slim fit", favorites.getLikedProduct("1005").getTitle());

        AtomicReference<List<Product>> wardrobe = new AtomicReference<>();
        ObjectManager.getInstance().getFavoritedProducts(new nl.bririlio.fashionchick.model.ObjectListener<List<Product>>() {
            @Override
            public void onSuccess(List<Product> products) {
                wardrobe.set(products);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        // Same polling as toggle. onFailure is left empty, so a failure shows up as the "no
        // answer" timeout.
        for (long end = System.currentTimeMillis() + 20000; wardrobe.get() == null; Thread.sleep(10)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, wardrobe.get().size());

        assertNull(toggle(false, null, "1002"));
        assertFalse(favorites.isLiked("1002"));
        // getProducts holds the liked products locally: two likes and one unlike leave one
        // product.
        assertEquals(1, favorites.getProducts().size());

        // the next start finds the saved products in the app's files
        AppRun.freshProcess();
        // Fetched again through getInstance after freshProcess, not through the field, so the
        // restored state is what gets checked.
        assertTrue(FavoriteManager.getInstance().isLiked("1005"));
        assertFalse(FavoriteManager.getInstance().isLiked("1002"));
    }

    @Test
    public void refusedLikesAndLoggedOutLikes() throws Exception {
        logInNewUser();
        // Id 9999 is unknown to the server. The refusal carries status 404 in its message, and
        // nothing is stored locally.
        assertTrue(toggle(true, null, "9999").getMessage().contains("404"));
        assertTrue(favorites.getProducts().isEmpty());

        // Logs out, so the next like takes the logged-out path.
        AccountManager.getInstance().clearData();
        // A real activity this time, since the logged-out like shows a dialog over it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        favorites.like(activity, product("1002"), new FavoriteManager.FavoritesListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
        // Checked straight after the call without idling the looper, so the login dialog is shown
        // during like itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WishlistLoginDialog);
        assertTrue(dialog.isShowing());
        assertFalse(favorites.isLiked("1002"));
    }
}
