package nl.bririlio.fashionchick.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import nl.bririlio.fashionchick.api.APIConfiguration;
import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.storage.UserDefaults;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private final AccountManager accounts = AccountManager.getInstance();

    /** Runs an account operation and waits: null on success, else the error. */
    static Throwable run(Consumer<AccountManager.AccountManagerListener> operation) throws InterruptedException {
        // Holds "ok" or the throwable, and stays null until an answer arrives.
        AtomicReference<Object> outcome = new AtomicReference<>();
        operation.accept(new AccountManager.AccountManagerListener() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(Throwable throwable) {
                outcome.set(throwable);
            }
        });
        AppStartServiceTest.await(outcome);
        // The "ok" marker becomes null, so success is checked with assertNull.
        return outcome.get() instanceof Throwable ? (Throwable) outcome.get() : null;
    }

    @Before
    public void setUp() {
        StandInServer.start().setOffline(false);
        BaseAPIConfiguration.setBaseUrl("http://api.storefront.example/v3");
        ApiManager.getInstance().createApi();
        accounts.clearData();
    }

    @Test
    public void logInRegisterLogOutAndTheSessionIsRestoredAtTheNextStart() throws Exception {
        // A wrong password is refused with 401, leaves no one logged in, and stores an empty
        // username.
        assertTrue(run(l -> accounts.loginUser("anna@example.com", "fout", l)).getMessage().contains("401"));
        assertFalse(accounts.userIsLoggedIn());
        assertEquals("", UserDefaults.getString("UDK_username"));

        assertNull(run(l -> accounts.loginUser("anna@example.com", "geheim1", l)));
        assertEquals("Anna", accounts.getCurrentUser().getName());
        // Logging in also loads the user's likes, and product 1003 is among them.
        assertTrue(FavoriteManager.getInstance().isLiked("1003"));

        // the next start has only the stored credentials
        APIConfiguration.getInstance().clearAuthorizationHeader();
        // With the authorization header cleared, the session is rebuilt from the stored
        // credentials alone.
        assertNull(run(accounts::openActiveSession));
        assertEquals("anna@example.com", accounts.getCurrentUser().getEmail());

        assertNull(run(accounts::logout));
        assertFalse(accounts.userIsLoggedIn());
        // Logging out also empties the local likes.
        assertTrue(FavoriteManager.getInstance().getProducts().isEmpty());
        // With no stored credentials, openActiveSession still succeeds but leaves no current user.
        assertNull(run(accounts::openActiveSession));
        assertNull(accounts.getCurrentUser());

        // nanoTime keeps the address new on each run.
        String email = "eva" + System.nanoTime() + "@example.com";
        assertNull(run(l -> accounts.registerUser("Eva", "wachtwoord", email, l)));
        assertEquals("Eva", accounts.getCurrentUser().getName());
        // Registering logs the user in and stores the address as the username.
        assertEquals(email, UserDefaults.getString("UDK_username"));
        // Registering the same address again is refused with 409, even with a different password.
        assertTrue(run(l -> accounts.registerUser("Eva", "anders", email, l)).getMessage().contains("409"));
    }
}
