/*
 * Keeps the signed-in user and drives each sign-in path: username and password, Facebook, Google
 * and the fenravo account. Each social registration first wipes local session data with clearData,
 * registers through ApiManager, stores the provider's id in UserDefaults, and then calls
 * openActiveSession. openActiveSession checks the stored keys in a fixed priority. When one is
 * set, startUserSession fetches the User from ObjectManager and refreshes favorites before the
 * caller's listener hears success. currentUser is the shared state that userIsLoggedIn reports,
 * and clearData resets it together with the stored keys, auth headers and favorites.
 */
package nl.bririlio.fashionchick.operation;

import com.gigya.socialize.GSObject;

import fi.fenravo.kit.sanomakit_gigya.model.AccountsLoginResponse;

import java.util.HashMap;
import java.util.Map;

import nl.bririlio.fashionchick.api.APIConfiguration;
import nl.bririlio.fashionchick.api.APIListener;
import nl.bririlio.fashionchick.api.MCPConfiguration;
import nl.bririlio.fashionchick.api.retrofit.ApiManager;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.User;
import nl.bririlio.fashionchick.storage.UserDefaults;

import org.json.JSONObject;

public class AccountManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AccountManager instance = null;
    /**
     * Null means logged out. It is set only when startUserSession fetches a user, and reset by
     * clearData and by openActiveSession when no identity is stored.
     */
    private User currentUser;

    /**
     * Callback that the account operations use to report the outcome of their asynchronous API
     * calls.
     */
    public interface AccountManagerListener {
        void onSuccess();

        void onFailure(Throwable throwable);
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                // double check
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception while reading the response or starting the request is reported through
     * listener.onFailure instead of being thrown.
     */
    public void registerWithFenravoAccount(final GSObject gsObject,
                                          final AccountsLoginResponse response,
                                          final AccountManagerListener listener) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("type", "fenravo_register");

        try {
            params.put("uid", response.getUID());
            params.put("sig", response.getUIDSignature());
            // Concatenating with an empty string turns the timestamp into text, so a value of 1500
            // becomes "1500".
            params.put("time", "" + response.getSignatureTimestamp());
            params.put("firstname", response.getFirstName());
            params.put("lastname", response.getLastName());
            params.put("email", response.getEmail());

            // Clearing before the request matters. Afterwards the username, password, Facebook and
            // Google keys are empty, so openActiveSession on success falls through to the fenravo
            // uid branch.
            clearData();

            ApiManager.getInstance().registerUser(params, new APIListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The stored values are read back from params, which is what was actually
                        // sent, not from the response.
                        UserDefaults.setString("UDK_fenravo_uid", params.get("uid"));
                        UserDefaults.setString("UDK_fenravo_uid_signature", params.get("sig"));
                        UserDefaults.setString("UDK_fenravo_signature_timestamp", params.get("time"));

                        // Errors thrown while storing the keys or opening the session are turned
                        // into listener.onFailure.
                        openActiveSession(listener);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    listener.onFailure(throwable);
                }
            });
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }

    public void registerFacebookUser(final JSONObject jsonObject, String locationName, final AccountManagerListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "facebook");

        // id starts empty so the picture URLs below are still built when the id cannot be read;
        // the URL then has an empty path segment.
        String id = "";

        // Each field has its own try/catch, so a missing or non-string key becomes "" instead of
        // stopping the registration.
        try {
            id = jsonObject.getString("id");
            params.put("facebook_user_id", id);
        } catch (Exception e) {
            params.put("facebook_user_id", "");
        }

        try {
            params.put("email", jsonObject.getString("email"));
        } catch (Exception e) {
            params.put("email", "");
        }

        try {
            params.put("pic_square",
                    String.format("http://graph.facebook.com/%s/picture", id));
        } catch (Exception e) {
            params.put("pic_square", "");
        }

        try {
            params.put("pic_big",
                    String.format("http://graph.facebook.com/%s/picture?type=large", id));
        } catch (Exception e) {
            params.put("pic_big", "");
        }

        try {
            params.put("first_name", jsonObject.getString("first_name"));
        } catch (Exception e) {
            params.put("first_name", "");
        }

        try {
            params.put("last_name", jsonObject.getString("last_name"));
        } catch (Exception e) {
            params.put("last_name", "");
        }

        try {
            params.put("sex", jsonObject.getString("gender"));
        } catch (Exception e) {
            params.put("sex", "");
        }

        try {
            params.put("birthday_date", jsonObject.getString("birthday"));
        } catch (Exception e) {
            params.put("birthday_date", "");
        }

        params.put("current_location_name", locationName);

        // The two literals never match, so the default birthday is used only when no birthday was
        // read.
        if ("fashionchick".equals("mentoday") || params.get("birthday_date").isEmpty()) {
            params.put("birthday_date", "01/01/1990");
        }

        // All params are filled, with "" where Facebook gave nothing, before the registration
        // request is sent.
        registerFBUser(params, jsonObject, listener);
    }

    /**
     * Follows the same sequence as the fenravo path (clear, register, store id, open session), but
     * the stored key is the Facebook id taken from jsonObject.
     */
    private void registerFBUser(final Map<String, String> params, final JSONObject jsonObject, final AccountManagerListener listener) {
        clearData();

        ApiManager.getInstance().registerUser(params, new APIListener() {
            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    UserDefaults.setString("UDK_facebook_id", jsonObject.getString("id"));
                    openActiveSession(listener);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The type entry is put into the caller's own map, so that map is changed by the call. Its
     * "id" entry is what gets stored as the Google id.
     */
    public void registerGooglePlusUser(final Map<String, String> gPlusUserParams,
                                       final AccountManagerListener listener) {
        gPlusUserParams.put("type", "google");

        clearData();

        ApiManager.getInstance().registerUser(gPlusUserParams, new APIListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    UserDefaults.setString("UDK_google_plus_id", gPlusUserParams.get("id"));
                    openActiveSession(listener);
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Passes the email to the API and forwards the outcome; no local state is touched.
     */
    public void forgotPassword(String email, final AccountManagerListener listener) {
        ApiManager.getInstance().forgotPassword(email, new APIListener() {
            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                listener.onFailure(throwable);
            }

            @Override
            public void onSuccess(String response) {
                listener.onSuccess();
            }
        });
    }

    /**
     * After the account is created, the follow-up login uses the email, not userName, as the login
     * name.
     */
    public void registerUser(final String userName, final String password, final String email,
                             final AccountManagerListener listener) {
        ApiManager.getInstance().registerUser(userName,
                password,
                email,
                new APIListener() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        listener.onFailure(throwable);
                    }

                    @Override
                    public void onSuccess(String response) {
                        loginUser(email, password, listener);
                    }
                });
    }

    /**
     * Credentials are applied to both API configurations and persisted before the session starts.
     * If fetching the user then fails, startUserSession clears them again.
     */
    public void loginUser(String userName, String password, AccountManagerListener listener) {
        setUserCredentials(userName, password);
        startUserSession(listener);
    }

    /**
     * Uses the first stored identity in this order: username with password, Facebook id, Google
     * id, fenravo uid. Empty strings count as absent, because clearData stores "" instead of
     * removing keys.
     */
    public void openActiveSession(AccountManagerListener listener) {
        String userName = UserDefaults.getString("UDK_username");
        String password = UserDefaults.getString("UDK_password");
        String facebookId = UserDefaults.getString("UDK_facebook_id");
        String googlePlusId = UserDefaults.getString("UDK_google_plus_id");
        String fenravoUid = UserDefaults.getString("UDK_fenravo_uid");

        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
            // Only this branch restores auth headers, since only here is there a stored password
            // to build them from.
            APIConfiguration.getInstance().setAuthorizationHeader(userName, password);
            MCPConfiguration.getInstance().setAuthorizationHeader(userName, password);

            startUserSession(listener);
        } else {
            if (facebookId != null && !facebookId.isEmpty()) {
                startUserSession(listener);
            } else if (googlePlusId != null && !googlePlusId.isEmpty()) {
                startUserSession(listener);
            } else if (fenravoUid != null && !fenravoUid.isEmpty()) {
                startUserSession(listener);
            } else {
                // Having no stored identity is not an error: the caller gets onSuccess with
                // currentUser null, which is an anonymous session.
                currentUser = null;
                listener.onSuccess();
            }
        }
    }

    /**
     * Local data is cleared whether or not the server logout succeeds, so the device ends up
     * logged out either way.
     */
    public void logout(final AccountManagerListener listener) {
        ApiManager.getInstance().logout(new APIListener() {
            @Override
            public void onSuccess(String response) {
                clearData();
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable throwable) {
                clearData();

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Called before each registration and whenever a user fetch fails. It resets both auth
     * headers, every stored identity key, the favorite info dialog counter, currentUser and the
     * cached favorites.
     */
    public void clearData() {
        APIConfiguration.getInstance().clearAuthorizationHeader();
        MCPConfiguration.getInstance().clearAuthorizationHeader();

        UserDefaults.setString("UDK_username", "");
        UserDefaults.setString("UDK_password", "");
        UserDefaults.setString("UDK_facebook_id", "");
        UserDefaults.setString("UDK_google_plus_id", "");
        UserDefaults.setString("UDK_fenravo_signature_timestamp", "");
        UserDefaults.setString("UDK_fenravo_uid", "");
        UserDefaults.setString("UDK_fenravo_uid_signature", "");
        UserDefaults.resetFavoriteInfoDialogCounter();

        currentUser = null;

        FavoriteManager.getInstance().clear();
    }

    /**
     * Headers are set on both APIConfiguration and MCPConfiguration, so requests through either
     * one carry the same credentials.
     */
    private void setUserCredentials(String userName, String password) {
        APIConfiguration.getInstance().setAuthorizationHeader(userName, password);
        MCPConfiguration.getInstance().setAuthorizationHeader(userName, password);

        UserDefaults.setString("UDK_username", userName);
        UserDefaults.setString("UDK_password", password);
    }

    /**
     * currentUser is set before favorites load. If the favorites refresh fails, the listener gets
     * onFailure while userIsLoggedIn already returns true.
     */
    private void startUserSession(final AccountManagerListener listener) {
        ObjectManager.getInstance().getCurrentUser(new ObjectListener<User>() {
            @Override
            public void onSuccess(User user) {
                currentUser = user;

                FavoriteManager.getInstance().refreshFavoritesFromServer(new FavoriteManager.FavoritesListener() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        listener.onFailure(throwable);
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed user fetch wipes all stored identities, so the next openActiveSession
                // does not retry the same credentials.
                clearData();

                listener.onFailure(throwable);
            }
        });
    }

    /**
     * Reflects only currentUser, not whether credentials are stored.
     */
    public boolean userIsLoggedIn() {
        return currentUser != null;
    }
}
