/*
 * Starts the app. It sets up crash reporting, the API base URL and an HTTP response cache, and
 * records how the app was opened (app deep link, link to the own site, or plain launch) in action
 * and data. Startup continues only when the App Invite lookup calls back into getDeeplink. That
 * leads to initAplication, which runs AppStartService, opens the account session and, through
 * startApplication, registers push and runs a version check. The version result either shows an
 * update dialog or calls fireApp, which opens MainDrawerActivity with the recorded action and
 * data. If startup fails, a language is chosen from bundled translations and a retry dialog is
 * shown.
 */
package nl.bririlio.fashionchick.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.zallavex.spns.client.android.SPNS;
import com.zallavex.spns.client.android.SPNSRegistrationEditor;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_appconfig.AppVersionCheck;
import fi.fenravo.kit.sanomakit_appconfig.AppVersionCheckResult;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.api.BaseAPIConfiguration;
import nl.bririlio.fashionchick.dialog.AppUpdateDialog;
import nl.bririlio.fashionchick.model.Language;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.AppConf;
import nl.bririlio.fashionchick.operation.AppStartService;
import nl.bririlio.fashionchick.operation.FeedManager;
import nl.bririlio.fashionchick.storage.UserDefaults;
import nl.bririlio.fashionchick.utils.Logger;

public class SplashActivity extends AppCompatActivity {
  /**
   * Holds the launch intent's action, replaced by "DEEPLINK" or "HTTPLINK" for recognised links;
   * fireApp forwards it to MainDrawerActivity.
   */
  private String action;
  /**
   * The link from the launch or invitation intent, forwarded unchanged by fireApp.
   */
  private Uri data;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());

    setContentView(R.layout.activity_splash);
    FashionChickApplication.setContext(this);

    // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
    // connection failures are ignored.
    GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
      @Override
      public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

      }
    })
        .addApi(AppInvite.API)
        .build();

    // Check for App Invite invitations; the resulting deep link is handled in getDeeplink.
    boolean autoLaunchDeepLink = false;
    // This callback is the only route into getDeeplink and so into initAplication, so the rest of
    // startup waits on it; with autoLaunchDeepLink false, the SDK does not open the link itself.
    AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
        .setResultCallback(
            new ResultCallback<AppInviteInvitationResult>() {
              @Override
              public void onResult(@NonNull AppInviteInvitationResult result) {
                Intent deeplinkIntent = null;
                // A failed lookup passes null, which getDeeplink replaces with the launch intent.
                if(result.getStatus().isSuccess()){
                  deeplinkIntent = result.getInvitationIntent();
                }
                getDeeplink(deeplinkIntent);
              }
            });

    // Set here, before initAplication makes any API calls.
    BaseAPIConfiguration.setBaseUrl("http://api.storefront.example/v3");

    try {
      Intent i = getIntent();
      action = i.getAction();
      data = i.getData();
      // For example, a link whose scheme starts with the deeplink_scheme string becomes
      // "DEEPLINK", an http or https link to the own site becomes "HTTPLINK", and any other
      // http(s) link goes to the browser. A link without a scheme throws here and is only logged.
      if(data != null && data.getScheme().startsWith(getResources().getString(R.string.deeplink_scheme))){
        action = "DEEPLINK";
      }else if(data != null && data.getScheme().startsWith("http") && data.getHost() != null && data.getHost().startsWith("www.storefront.example")){
        action = "HTTPLINK";
      }else if(data != null && data.getScheme().startsWith("http")){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, data);
        startActivity(browserIntent);
        // For an external web link the splash finishes and returns early, which also skips the
        // cache setup below.
        finish();
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      File httpCacheDir = new File(getApplicationContext().getExternalCacheDir(), "httpimages");
      // 10 × 1024 × 1024 = 10,485,760 bytes.
      long httpCacheSize = 10 * 1024 * 1024; // 10 MiB

      // Any failure to install the cache is swallowed, and the app runs without it.
      HttpResponseCache.install(httpCacheDir, httpCacheSize);
    } catch (Exception e) {
    }
  }

  /**
   * Repeats the link classification from onCreate against the invitation intent, or against the
   * launch intent when there is none, without the browser hand-off; finally makes sure
   * initAplication runs even if parsing throws.
   */
  private void getDeeplink(Intent deeplinkIntent) {
    if(deeplinkIntent == null){
      deeplinkIntent = getIntent();
    }
    try {
      action = deeplinkIntent.getAction();
      data = deeplinkIntent.getData();
      if(data != null && data.getScheme().startsWith(getResources().getString(R.string.deeplink_scheme))){
        action = "DEEPLINK";
      }else if(data != null && data.getScheme().startsWith("http") && data.getHost() != null && data.getHost().startsWith("www.storefront.example")){
        action = "HTTPLINK";
      }
    } catch (Exception e) {
      e.printStackTrace();
    }finally {
      initAplication();
    }

  }

  private void initAplication() {
    AppStartService.getInstance().startAppLication(new AppStartService.AppStartListener() {
      @Override
      public void onSuccess() {

        AccountManager.getInstance().openActiveSession(new AccountManager.AccountManagerListener() {
          @Override
          public void onSuccess() {
            // The analytics login is set only for a logged-in user with a non-empty stored uid;
            // otherwise the miss is just logged.
            if (AccountManager.getInstance().userIsLoggedIn()) {
              String uname = UserDefaults.getString("UDK_fenravo_uid");
              if (uname != null && !uname.isEmpty()) {
                Engine.setLogin(uname, Engine.LoginType.LOGIN_TYPE_GIGYA);
              } else {
                Logger.info("Engine setlogin not success");
              }
            }
            startApplication();
          }

          @Override
          public void onFailure(Throwable throwable) {
            // A failed session still continues startup; anything thrown from it is logged rather
            // than propagated out of the callback.
            try {
              startApplication();
            } catch (Throwable e) {
              Logger.error("", e);
            }
          }
        });
      }

      @Override
      public void onFailure(Throwable throwable) {
        try {
          // When app start fails, languages are parsed from the bundled translate.json so one is
          // selected before the retry dialog appears.
          InputStream dictionaryJson = getAssets().open("translate.json");
          ObjectManager.getInstance().parseLanguages(dictionaryJson, new ObjectListener<List<Language>>() {
            @Override
            public void onSuccess(List<Language> languages) {
              if (languages != null) {
                // Fallback order: the device language, then "nl", then the first entry; for
                // example, a device set to "de" with only "nl" and "en" in the list selects "nl".
                String defaultLang = Locale.getDefault().getLanguage().toLowerCase();
                Language lang = getLanguage(defaultLang, languages);
                if (lang == null) {
                  lang = getLanguage("nl", languages);
                }
                if (lang == null) {
                  lang = languages.get(0);
                }
                FeedManager.getInstance().selectLanguage(lang);
              }
              showOopsScreen();
            }

            @Override
            public void onFailure(Throwable throwable) {
              showOopsScreen();
            }
          });

        } catch (IOException e) {
          Logger.error("", e);
          showOopsScreen();
        }
      }
    });
  }

  /**
   * Linear search for an exact, case-sensitive id match; returns null when no entry matches.
   */
  private Language getLanguage(String lang, List<Language> languages) {
    for (Language language : languages) {
      if (language.getId().equals(lang)) {
        return language;
      }
    }
    return null;
  }

  private void showOopsScreen() {
    try {
      // The dialog is skipped if the activity is already finishing. Retry reruns the whole
      // initAplication, and back finishes the splash; anything thrown while showing it is logged.
      if (!isFinishing()) {
        new SplashOopsScreenDialog(new SplashOopsScreenDialog.OopszListener() {
          @Override
          public void onRefreshButtonClicked() {
            initAplication();
          }

          @Override
          public void onDismiss() {
            finish();
          }
        }).show();
      }
    } catch (Throwable t) {
      Logger.error("", t);
    }
  }

  private void startApplication() {
    try {
      // Push is registered and tagged with the current feed id when there is one; a failure is
      // logged and startup carries on.
      SPNSRegistrationEditor editor = SPNS.getInstance(this)
          .editRegistration()
          .enablePush();
      if (FeedManager.getInstance().getCurrentFeed() != null && !TextUtils.isEmpty(FeedManager.getInstance().getCurrentFeed().getId())) {
        editor.addTag(FeedManager.getInstance().getCurrentFeed().getId());
      }
      editor.commit();
      // The flag is set only when commit returned without throwing.
      UserDefaults.setSpnsInitialized(true);
    } catch (Exception ex) {
      Logger.error("unable to initialize SPNS", ex);
    }

    try {
      if (AppConf.getConfiguration().getGoogleConversationId() != null) {
        // Conversion reporting is enabled only when a conversion id is configured; any exception
        // here is ignored.
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), AppConf.getConfiguration().getGoogleConversationId());
      }
    } catch (Exception e) {
      // do nothing
    }

    // The version check is the last step; navigation happens only from its result handler.
    AppVersionCheck.getInstance().check("nl.bririlio.fashionchick", "EN", this,
        new AppVersionCheck.Callback() {
          @Override public void handleResult(AppVersionCheckResult result) {
            handleAppVersionCheckResult(result);
          }
        });
  }
  private void handleAppVersionCheckResult(AppVersionCheckResult result) {
    // A null result or reason returns without calling fireApp, so the splash screen stays open.
    if (result == null || result.getReason() == null) return;

    switch (result.getReason()) {
      case UPDATE: {
        boolean mandatory = false;
        String url = "";
        // Defaults are not mandatory and an empty url; a params map such as mandatory=true with a
        // url gives a dialog where back finishes the app instead of continuing.
        if (result.getParams() != null && !result.getParams().isEmpty()) {
          if (result.getParams().containsKey("mandatory")) {
            mandatory = (Boolean) result.getParams().get("mandatory");
          }
          if (result.getParams().containsKey("url")) {
            url = (String) result.getParams().get("url");
          }
        }
        // An update result without a usable url skips the dialog and continues into the app.
        if (url == null || url.isEmpty()) {
          fireApp();
        } else {
          Uri playStoreUri = Uri.parse(url);
          final boolean finalMandatory = mandatory;
          AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, mandatory, new AppUpdateDialog.AppUpdateDialogListener() {
            @Override public void onUpdate() {
              Intent browserIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
              // The store link opens as a new task and the splash finishes, so the app does not
              // continue after the hand-off.
              browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(browserIntent);
              finish();
            }

            @Override public void onCancel() {
              fireApp();
            }

            @Override public void onBackPressed() {
              if (finalMandatory) {
                finish();
              } else {
                fireApp();
              }
            }
          });
          try {
            appUpdateDialog.show();
          } catch (IllegalStateException e) {
            fireApp();
          }
        }
        break;
      }
      case NO_UPDATE:
      case NO_CONTENT:
      case ERROR:
        fireApp();
        break;
      // Any other reason leaves the splash screen open.
      default:
        break;
    }
  }

  private void fireApp() {

    // Waits 2000 ms before opening MainDrawerActivity with the recorded action and data, then
    // finishes so back does not return to the splash.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        Intent i = new Intent(SplashActivity.this, MainDrawerActivity.class);
        i.setAction(action);
        i.setData(data);
        startActivity(i);

        finish();
      }
    }, 2000);
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onStop() {
    super.onStop();

  }
}
