package nl.bririlio.fashionchick;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_advertisement.SKAdvertisementInitializer;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_base.FenravoKit;
import nl.bririlio.fashionchick.component.FontTypes;

/**
 * The app's Application (the manifest's application class).
 */
public class FashionChickApplication extends Application {

    private static Application application;
    // the activity last handed to setContext; the app's screens use it as their context
    private static Context context;
    private static Activity currentActivity;
    private static final Map<FontTypes, Typeface> typefaces = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // a new process has no activity yet
        context = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // the first page's screen view is sent while its activity is still being created
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Init items must be registered before the kit starts; the app review helper counts the
        // app session at kit start.
        FenravoKit.registerItemToRunAtInit(AppReviewFlowHelper.getInstance(this));
        // hands the advertising id to the ad SDK at kit start
        FenravoKit.registerItemToRunAtInit(new SKAdvertisementInitializer());
        FenravoKit.init(this, null);
        try {
            // the analytics backends configured in the assets' property files
            Engine.init(this);
        } catch (Backend.BackEndInitializationException e) {
            Log.e("FashionChickApplication", "Analytics did not start", e);
        }
    }

    /**
     * The activity last set with setContext, else the application.
     */
    public static Context getAppContext() {
        return context != null ? context : application;
    }

    public static void setContext(Context newContext) {
        context = newContext;
    }

    /**
     * The activity in the foreground (or being created), or null.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Typeface getTypefaceForFontType(FontTypes fontType) {
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(fontType);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(getAppContext().getAssets(), fontType.getPath());
                typefaces.put(fontType, typeface);
            }
            return typeface;
        }
    }
}
