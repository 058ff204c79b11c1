/*
 * Asks the user to log in or register before using the wardrobe favorites, hands either flow to
 * LoginHelper and forwards the outcome to the listener given at construction. Both buttons follow
 * the same pattern: close this dialog, then call the listener's onSuccess or onError. The title,
 * description and button labels are set from Dictionary lookups in doBackgroundJob.
 */
package nl.bririlio.fashionchick.dialog;

import android.content.Context;
import android.view.View;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.api.LoginHelper;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;

public class WishlistLoginDialog extends BaseDialog {

    /**
     * Called in every LoginHelper callback with no null check, so callers must pass a non-null
     * listener.
     */
    private final WishlistLoginDialogListener listener;

    private FCTextView title;

    private FCTextView description;

    private FCTextView btnLogin;

    private FCTextView btnRegister;

    /**
     * Each LoginHelper callback below dismisses the dialog and then forwards to one of these two
     * methods.
     */
    public interface WishlistLoginDialogListener {

        void onSuccess();

        void onError(Throwable t);

    }

    public WishlistLoginDialog(Context context, final WishlistLoginDialogListener listener) {
        super(context, R.layout.dialog_wishlist_login, false);
        this.listener = listener;
        // The listener is assigned before loadView is called.
        loadView();
    }

    @Override
    public void createPhoneView() {

    }

    @Override
    public void createTabletView() {

    }

    @Override
    public void doBackgroundJob() {

        title = (FCTextView) findViewById(R.id.wishlist_login_title);
        title.setText(Dictionary.get("ALERT_FAVORITE_LOGIN_TITLE"));

        description = (FCTextView) findViewById(R.id.wishlist_login_description);
        description.setText(Dictionary.get("ALERT_FAVORITE_LOGIN_MESSAGE"));

        btnLogin = (FCTextView) findViewById(R.id.wishlist_login_login);
        btnLogin.setText(Dictionary.get("LOGIN"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a MainDrawerActivity or this cast throws ClassCastException.
                // The "/wardrobe" string is passed on to LoginHelper.
                LoginHelper.getInstance().login((MainDrawerActivity) context, new LoginHelper.LoginListener() {

                    @Override
                    public void onLoginSuccess() {
                        // Dismissed before the listener is notified, so whatever the listener
                        // shows appears with this dialog already closed.
                        WishlistLoginDialog.this.dismiss();
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(Throwable t) {
                        WishlistLoginDialog.this.dismiss();
                        listener.onError(t);
                    }
                }, "/wardrobe");
            }
        });

        btnRegister = (FCTextView) findViewById(R.id.wishlist_login_title_register);
        btnRegister.setText(Dictionary.get("REGISTER"));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same contract as the login button, through LoginHelper's register flow.
                LoginHelper.getInstance().register((MainDrawerActivity) context, new LoginHelper.LoginListener() {

                    @Override
                    public void onLoginSuccess() {
                        WishlistLoginDialog.this.dismiss();
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(Throwable t) {
                        WishlistLoginDialog.this.dismiss();
                        listener.onError(t);
                    }
                }, "/wardrobe");
            }
        });
    }
}
