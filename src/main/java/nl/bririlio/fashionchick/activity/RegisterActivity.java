/*
 * Registers a new account, either from the email, password and first-name fields or through a
 * Facebook login whose profile is fetched with a Graph "me" request and passed to AccountManager.
 * Both paths end in subscibeToNewsletter, which may sign the new user up for the newsletter, then
 * reports to the static listener set by startActivity and finishes the activity. onClick relies on
 * createPhoneView having looked up and labelled the views first.
 */
package nl.bririlio.fashionchick.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCEditText;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.ToastService;

import org.json.JSONObject;

public class RegisterActivity extends AbstractActivity implements View.OnClickListener {
  public static final int REQUEST_CODE = 5006;

  private FCTextView btnFacebook;
  private FCTextView btnRegister;
  private FCTextView registerTitle;
  private FCTextView registerTip;
  private FCEditText txEmail;
  private FCEditText txPassword;
  private FCEditText txFirstName;
  private CheckBox cbNewsletter;

  /**
   * Held statically because an Intent cannot carry a callback object; each startActivity call
   * overwrites it, and nothing in this class clears it after the activity finishes.
   */
  private static LoginActivityListener loginActivityListener;

  /**
   * The listener is stored before launching so it is already in place when the new instance
   * reports success or an error.
   */
  public static void startActivity(Context context, LoginActivityListener listener) {
    loginActivityListener = listener;
    Intent intent = new Intent(context, RegisterActivity.class);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_register);
  }

  @Override public void createPhoneView() {
    setActionbarTitle(Dictionary.get("REGISTER").toUpperCase());

    btnFacebook = (FCTextView) findViewById(R.id.register_btn_facebook);
    btnFacebook.setText(Dictionary.get("LOGIN_FACEBOOK"));

    btnRegister = (FCTextView) findViewById(R.id.register_btn_login);
    btnRegister.setText(Dictionary.get("SUBSCRIBE"));
    btnFacebook.setOnClickListener(this);
    btnRegister.setOnClickListener(this);

    txEmail = (FCEditText) findViewById(R.id.register_edit_username);
    txEmail.setHint(Dictionary.get("EMAIL"));
    txPassword = (FCEditText) findViewById(R.id.register_edit_password);
    txPassword.setHint(Dictionary.get("LOGIN_PASSWORD"));
    txFirstName = (FCEditText) findViewById(R.id.register_edit_firstname);
    txFirstName.setHint(Dictionary.get("FIRSTNAME"));

    registerTitle = (FCTextView) findViewById(R.id.register_title);
    registerTitle.setText(Dictionary.get("REGISTER_INTRO"));
    registerTip = (FCTextView) findViewById(R.id.register_subtitle);
    registerTip.setText(Dictionary.get("REGISTER_INTRO_2"));

    cbNewsletter = (CheckBox) findViewById(R.id.register_newsletter);
    cbNewsletter.setText(Dictionary.get("NEWSLETTER_SIGN_UP"));
  }

  @Override public void createTabletView() {
    // Tablets get exactly the same view setup as phones.
    createPhoneView();
  }

  @Override public void doBackgroundJob() {
    // No background job.
  }

  @Override protected void onResume() {
    super.onResume();
    AnalyticsUtil.getInstance().trackScreenAppear("/register");
  }

  @Override public void onClick(View v) {

    // Views are compared with the fields assigned in createPhoneView to tell which button was
    // pressed.
    if (v.equals(btnRegister)) {
      AnalyticsUtil.getInstance().trackEvent("/register", "click", "register");
      // Registration is sent only when all three fields are non-empty; if any is empty, the click
      // is tracked but nothing else happens and no message is shown.
      if (txEmail.getText().toString().length() > 0 && txPassword.getText().toString().length() > 0
          && txFirstName.getText().toString().length() > 0) {
        AccountManager.getInstance()
            .registerUser(txFirstName.getText().toString(), txPassword.getText().toString(),
                txEmail.getText().toString(), new AccountManager.AccountManagerListener() {
                  @Override public void onSuccess() {

                    AnalyticsUtil.getInstance().trackEvent("/register", "accountoperation", "register");
                    // On success the flow continues to the newsletter step, which is also what
                    // finishes the activity.
                    subscibeToNewsletter();
                  }

                  // A failure leaves the activity open with an error toast, so the user can
                  // correct the fields and tap again.
                  @Override public void onFailure(Throwable throwable) {
                    throwable.printStackTrace();
                    ToastService.showErrorToast(throwable);
                  }
                });
      }
    } else if (v.equals(btnFacebook)) {
      AnalyticsUtil.getInstance().trackEvent("/register", "click", "facebook");
      // A new callback is registered on every Facebook click before login starts, so it is in
      // place when the login result comes back through facebookCallbackManager.
      LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
        @Override public void onSuccess(LoginResult loginResult) {
          GraphRequest userRequest =
              GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override public void onCompleted(JSONObject object, GraphResponse response) {
                  // A Graph error is shown and ends the flow; a null profile with no error ends it
                  // silently.
                  if (response.getError() != null) {
                    ToastService.showErrorToast(response.getError().getException());
                  } else if (object != null) {
                    // The raw Graph JSON profile and an empty second argument are handed to
                    // AccountManager unchanged.
                    AccountManager.getInstance().registerFacebookUser(object, "", new AccountManager.AccountManagerListener() {
                          @Override public void onSuccess() {
                            AnalyticsUtil.getInstance().trackEvent("/register", "accountoperation", "facebook");
                            subscibeToNewsletter();
                          }

                          @Override public void onFailure(Throwable throwable) {
                            ToastService.showErrorToast(throwable);
                          }
                        });
                  }
                }
              });
          Bundle parameters = new Bundle();
          // Limits the me request to these profile fields; email and birthday can only come back
          // because those read permissions are requested at login.
          parameters.putString("fields", "birthday,email,first_name,last_name, gender");
          userRequest.setParameters(parameters);
          userRequest.executeAsync();
        }

        // A cancelled login leaves the screen unchanged and shows no message.
        @Override public void onCancel() {

        }

        @Override public void onError(FacebookException exception) {
          ToastService.showErrorToast(exception);
        }
      });
      // Login starts only after the callback above is registered; the requested permissions cover
      // the public profile, email and birthday.
      LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
    }
  }

  /**
   * Runs only after a successful registration. The newsletter request is made only when
   * AccountManager reports a logged-in user and the box is ticked; otherwise success is reported
   * immediately.
   */
  private void subscibeToNewsletter() {
    if (AccountManager.getInstance().userIsLoggedIn() && cbNewsletter.isChecked()) {
      // The loading dialog stays up while the request runs and is dismissed in both callbacks
      // before the activity finishes.
      LoadingDialog loadingDialog = new LoadingDialog(this);
      loadingDialog.show();

      ObjectManager.getInstance()
          .signUpToNewsletter(this, AccountManager.getInstance().getCurrentUser().getEmail(),
              AccountManager.getInstance().getCurrentUser().getName(),
              new ObjectListener<String>() {
                @Override public void onSuccess(String object) {
                  loadingDialog.dismiss();
                  if (loginActivityListener != null) {
                    loginActivityListener.onLoginSuccess();
                  }
                  finish();
                }

                // A newsletter failure is reported through onError even though the account already
                // exists, and the activity still finishes.
                @Override public void onFailure(Throwable throwable) {
                  loadingDialog.dismiss();
                  if (loginActivityListener != null) {
                    loginActivityListener.onError(throwable);
                  }
                  finish();
                }
              });
      Map<String, String> params = new HashMap<>();
      params.put("email", AccountManager.getInstance().getCurrentUser().getEmail());
      params.put("name", AccountManager.getInstance().getCurrentUser().getName());

    } else {
      if (loginActivityListener != null) {
        loginActivityListener.onLoginSuccess();
      }
      finish();
    }
  }
}
