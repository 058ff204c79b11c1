/*
 * Collects app-wide analytics into a lazily created singleton that sends screen views and events
 * through the analytics kit's Engine. On first construction it builds a static map of app version,
 * OS version and device type. It pushes that map once as "prop_"-prefixed parameters and then
 * copies it onto every screen view and event built here. Screen paths become SectionView objects
 * in getContentView, which trackScreen hands to the SAC, Google Analytics and Krux backends, one
 * background AsyncTask per backend. comScore gets its own view only when the current fragment
 * supplies a measure type, and events are lowercased and sent through Engine.send.
 */
package nl.bririlio.fashionchick.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;
import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;
import fi.fenravo.kit.sanomakit_analytics_google.GoogleAnalytics;
import fi.fenravo.kit.sanomakit_analytics_google.events.SetParametersEvent;
import fi.fenravo.kit.sanomakit_base.InitializationException;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import java.util.HashMap;
import java.util.Map;

import nl.bririlio.fashionchick.BuildConfig;
import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.fragment.BaseFragment;

public class AnalyticsUtil {


    /**
     * Screen paths for trackScreenAppear; entries containing %s are String.format patterns, so
     * SCREEN_SUBCATEGORY with "Shoes" and "Boots" gives "/Shoes/Boots", which getContentView
     * lowercases to "/shoes/boots".
     */
    public static final String SCREEN_STARTUP = "/startpage";
    public static final String SCREEN_HOME = "/homepage";
    public static final String SCREEN_NEWS = "/fashionnews";
    public static final String SCREEN_NEWS_ARTICLE = "/fashionnews/%s";
    public static final String SCREEN_NEWS_ARTICLE_COMMENT = "/fashionnews/%s/comments";
    public static final String SCREEN_NEWS_OUTFIT = "/outfits";
    public static final String SCREEN_NEWS_OUTFIT_TITLE = "/outfits/%s";
    public static final String SCREEN_WARDROBE = "/wardrobe";
    public static final String SCREEN_SHOP = "/webshops";
    public static final String SCREEN_SETTINGS = "/settings";
    public static final String SCREEN_SIDEBAR = "/menu";
    public static final String SCREEN_LOGIN = "/login";
    public static final String SCREEN_REGISTER = "/register";
    public static final String SCREEN_APP_RATING = "/app rating";
    public static final String SCREEN_FORGOT_PASSWORD = "/forgot-password";
    public static final String SCREEN_SLIDER = "/slider";
    public static final String SCREEN_SEARCH = "/search";
    /**
     * These two begin with a space, not a slash, so appending one to a path such as SCREEN_SEARCH
     * gives "/search results".
     */
    public static final String SCREEN_SEARCH_RESULTS = " results";
    public static final String SCREEN_SEARCH_NO_RESULTS = " no results";
    public static final String SCREEN_POPULAR = "/popular";
    public static final String SCREEN_FILTER = "/filter";
    public static final String SCREEN_SORT = "/sort";
    public static final String SCREEN_BRAND = "/brands";
    public static final String SCREEN_CATEGORY = "/%s";
    public static final String SCREEN_SUBCATEGORY = "/%s/%s";
    public static final String SCREEN_ACCOUNT = "/account";
    public static final String SCREEN_FILTER_SUBFILTER = "/filter/%s";
    public static final String SCREEN_STYLEGUIDE = "/styleguide";
    public static final String SCREEN_PRODUCT = "/%s/%s/%s";
    public static final String SCREEN_SALE = "/sale";
    public static final String SCREEN_SEARCHRESULT = "/searchresults";

    /**
     * Categories, actions and labels for trackEvent; trackEvent lowercases category, action and
     * label, so the case of these strings does not reach the backend.
     */
    public static final String EVENT_REGISTER = "register";

    public static final String EVENT_LOGIN = "login";

    public static final String EVENT_LOGOUT = "logout";

    public static final String EVENT_SLIDER = "slider";

    public static final String EVENT_NOTIFICATION = "notifications";

    public static final String EVENT_SHARE = "share";
    public static final String EVENT_LIKE = "like";
    public static final String EVENT_UNLIKE = "unlike";
    public static final String EVENT_GO_TO_SHOP = "go to shop";
    public static final String EVENT_COPYRIGHT = "copyright";
    public static final String EVENT_PRIVACY = "privacy";
    public static final String EVENT_FEEDBACK = "feedback";
    public static final String EVENT_FACEBOOK = "facebook";
    public static final String EVENT_NEWSLETTER = "newseltter";

    public static final String EVENT_SKIP = "skip";
    public static final String EVENT_RATE_YES = "rate yes";
    public static final String EVENT_RATE_NO = "rate no";
    public static final String EVENT_FEEDBACK_YES = "feedback yes";
    public static final String EVENT_FEEDBACK_NO = "feedback no";
    public static final String EVENT_APP_LIKE_YES = "app like yes";
    public static final String EVENT_APP_LIKE_NO = "app like no";

    public static final String EVENT_FENRAVO_ACCOUNT_LOGIN = "fenravo-account-login";
    public static final String EVENT_FENRAVO_ACCOUNT_REGISTRATION = "fenravo-account-registration";
    public static final String EVENT_SUCCESSFUL = "successful";
    public static final String LABEL_REGISTER_FASHIONCHICK = "new account";
    /**
     * Format pattern for a label, e.g. with "jeans" it becomes "jeans no results".
     */
    public static final String LABEL_SEARCHRESULT_NO_RESULT = "%s no results";

    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_DELETE_ALL = ACTION_DELETE + " all";
    public static final String ACTION_SORT = "sort";
    public static final String ACTION_SELECT = "select";
    public static final String ACTION_UNSELECT = "unselect";
    public static final String ACTION_DONE = "done";
    public static final String ACTION_SEARCHRESULT = "search";
    public static final String ACTION_SEND = "send";
    public static final String ACTION_REGISTER = EVENT_REGISTER;
    public static final String ACTION_ACCOUNTOPERATION = "accountoperation";

    /**
     * Zero used as the default event value in the three-argument trackEvent and as the numeric
     * argument of every SectionView built here; it is autoboxed to Long when passed as an event
     * value.
     */
    public static final long NULLVALUE = 0;

    /**
     * Static and filled only while still null, so the first constructed instance fills it and any
     * later construction reuses it; getContentView and trackEvent iterate its keys, so it must be
     * filled before they run, which constructing the singleton ensures.
     */
    private static Map<String, String> mCustomParameters = null;

    protected AnalyticsUtil() {

        if (mCustomParameters == null) {
            mCustomParameters = new HashMap<String, String>();
            // getVersionName yields "" instead of throwing when the version cannot be read.
            mCustomParameters.put("appVersion", getVersionName());
            mCustomParameters.put("osVersion", DeviceUtil.getOsVersion());
            mCustomParameters.put("deviceType", DeviceUtil.getDeviceString());

            // Only a ClassCastException from sending is caught and printed; the map stays filled
            // either way, so later views and events still carry these parameters.
            try {
                sendCustomDimensions(mCustomParameters);
            } catch (ClassCastException e) {
                e.printStackTrace(System.err);
            }
        }

    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so runs the constructor, only on
     * the first getInstance call, and class initialization runs once even when threads call
     * getInstance at the same time.
     */
    private static class AnalyticsUtilHolder {
        private static final AnalyticsUtil INSTANCE = new AnalyticsUtil();
    }

    public static AnalyticsUtil getInstance() {
        return AnalyticsUtilHolder.INSTANCE;
    }

    /**
     * Sends to the SAC, Google Analytics and Krux backends through the two-argument overload, then
     * builds a separate appear view for comScore, so the comScore parameters added in
     * trackComscoreSreen never reach the views already sent.
     */
    public void trackScreenAppear(String path) {

        trackScreenAppear(path, null);

        //Track COMSCORE in a separate call
        String comscoreMeasureType = getComscoreMeasureType();
        if (comscoreMeasureType != null) {
            final ContentView contentView = getContentView(path, ContentView.ViewEventType.Appear);
            trackComscoreSreen(contentView, comscoreMeasureType);
        }
    }

    /**
     * Builds two views for the same path, one Appear and one Disappear, and dispatches both
     * through trackScreen with the same caller parameters; a null map adds nothing beyond the
     * shared parameters.
     */
    public void trackScreenAppear(String path, Map<String, String> customParameters) {


        final ContentView sectionView = getContentView(path, ContentView.ViewEventType.Appear);
        final ContentView sectionViewDisappear = getContentView(path, ContentView.ViewEventType.Disappear);

        trackScreen(customParameters, sectionView);
        trackScreen(customParameters, sectionViewDisappear);

    }

    /**
     * Copies the caller's parameters onto the view after the shared ones added in getContentView.
     * It then starts three AsyncTasks, one each for the SAC, Google Analytics and Krux backends,
     * so sending runs off the calling thread and a failure in one backend is only logged without
     * stopping the others.
     */
    private void trackScreen(Map<String, String> customParameters, final ContentView sectionView) {

        if (customParameters != null) {
            for (String key : customParameters.keySet()) {
                sectionView.addCustomParameter(key, customParameters.get(key));
            }
        }


        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                try {
                    // The backend is looked up by type when the task runs and cast to BackendBase;
                    // any exception, including a failed cast, is logged and ends only this task.
                    Engine.sendEventToBackend(sectionView, (BackendBase) Engine.getInstance().getBackend(BackendType.SAC));
                } catch (Exception e) {
                    Logger.error("", e);
                }
                return null;
            }
        };
        task.execute();

        AsyncTask<String, String, String> task1 = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                try {
                    Engine.sendEventToBackend(sectionView, (BackendBase) Engine.getInstance().getBackend(BackendType.GOOGLE_ANALYTICS));
                } catch (Exception e) {
                    Logger.error("", e);
                }
                return null;
            }
        };
        task1.execute();

        AsyncTask<String, String, String> task2 = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                try {
                    Engine.sendEventToBackend(sectionView, (BackendBase) Engine.getInstance().getBackend(BackendType.KRUX));
                } catch (Exception e) {
                    Logger.error("", e);
                }
                return null;
            }
        };
        task2.execute();
    }

    /**
     * Returns null for a null or empty path. Otherwise it builds a section-page SectionView whose
     * path has one leading slash removed when it starts with "//" and is then lowercased, e.g.
     * "//Outfits/Red" becomes "/outfits/red", and copies every shared parameter onto it.
     */
    private ContentView getContentView(String path, ContentView.ViewEventType viewEventType) {

        ContentView result = null;
        if (path != null && path.length() >= 1) {
            String truncatedPath = path.startsWith("//") ? path.substring(1, path.length()) : path;
            result = new SectionView(
                    null,
                    ActionRef.getInstance(ActionRef.StandardActionRef.Sectionpage),
                    null,
                    false,
                    NULLVALUE,
                    viewEventType,
                    truncatedPath.toLowerCase());

            for (String key : mCustomParameters.keySet()) {
                result.addCustomParameter(key, mCustomParameters.get(key));
            }
        }

        return result;
    }

    /**
     * Returns a value only when the current activity is a MainDrawerActivity showing a fragment; a
     * null or other activity, or no fragment, yields null, which makes trackScreenAppear skip
     * comScore.
     */
    private String getComscoreMeasureType() {
        Activity activity = FashionChickApplication.getCurrentActivity();
        if (activity instanceof MainDrawerActivity) {
            MainDrawerActivity act = (MainDrawerActivity) activity;

            BaseFragment bf = act.getCurrentFragment();
            if (bf != null) {
                return bf.getComscoreMeasureType();
            }
        }

        return null;
    }

    /**
     * Adds fixed comScore-keyed parameters, with brand values chosen by build flavour, plus the
     * measure type and a shortened hash of the advertising ID, then sends the view to the comScore
     * backend alone on a background AsyncTask.
     */
    private void trackComscoreSreen(ContentView contentView, String comscoreMeasureType) {
        Logger.debug("**************************");
        Logger.debug("COMSCORE MEASURE TYPE: " + comscoreMeasureType);
        Logger.debug("**************************");

        // Starts as "" so the parameter is still sent, empty, when the kit throws
        // InitializationException before an ID is read.
        String idfa = "";
        try {
            idfa = FenravoKit.getInstance().getAdvertisingId();
            if (idfa != null) {
                // The ID is hashed with HashUtil.md5 and cut to its first 15 characters;
                // substring(0, 15) throws if the hash string is shorter than 15.
                idfa = HashUtil.md5(idfa);
                idfa = idfa.substring(0, 15);
            } else {
                idfa = "";
            }

        } catch (InitializationException exc) {
            Logger.error("", exc);
        }

        contentView.addCustomParameter(BackendType.COMSCORE, "nb_01", "Fenravo|SBS");
        contentView.addCustomParameter(BackendType.COMSCORE, "nb_02", "Fenravo");
        contentView.addCustomParameter(BackendType.COMSCORE, "nb_11", "app");

        // Only the flavour "fashionchick" gets the first set; every other flavour, including
        // "mentoday", gets the second.
        if (Constants.FLAVOUR_FASHIONCHICK.equals(BuildConfig.FLAVOR)) {
            contentView.addCustomParameter(BackendType.COMSCORE, "nb_12", "Fashionchick");
            contentView.addCustomParameter(BackendType.COMSCORE, "nb_25", "Fashionchick");
            contentView.addCustomParameter(BackendType.COMSCORE, "nb_27", "Fashion, beauty, lifestyle");
        } else {
            contentView.addCustomParameter(BackendType.COMSCORE, "nb_12", "MEN TODAY");
            contentView.addCustomParameter(BackendType.COMSCORE, "nb_25", "Mentoday");
            contentView.addCustomParameter(BackendType.COMSCORE, "nb_27", "Commerce");
        }

        contentView.addCustomParameter(BackendType.COMSCORE, "nb_28", comscoreMeasureType);
        contentView.addCustomParameter(BackendType.COMSCORE, "nb_29", "general");
        contentView.addCustomParameter(BackendType.COMSCORE, "nb_idfa", idfa);

        // The anonymous AsyncTask below captures this final reference to the view.
        final ContentView cv = contentView;

        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {

                try {
                    Engine.sendEventToBackend(cv, (BackendBase) Engine.getInstance().getBackend(BackendType.COMSCORE));
                } catch (Exception e) {
                    Logger.error("", e);
                }
                return null;
            }
        };
        task.execute();

    }

    /**
     * Sends the event with NULLVALUE, so the value parameter becomes "0".
     */
    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, NULLVALUE);
    }

    /**
     * Ignores a null or empty category. It strips a leading "//" and then a leading "/", so
     * "///Home" becomes "/Home" and then "Home", and lowercases category, action and label. It
     * builds a click SectionView of the notification action whose single hierarchy entry is "/"
     * plus the category, e.g. "/home", and passes it to Engine.send on the calling thread rather
     * than to a chosen backend.
     */
    public void trackEvent(String lcategory, String laction, String llabel, Long lvalue) {


        if (lcategory == null || lcategory.length() < 1) {
            return;
        }

        //Remove leading '//'
        if (lcategory.startsWith("//")) {
            lcategory = lcategory.substring(2, lcategory.length());
        }

        //Remove leading '/'
        if (lcategory.startsWith("/")) {
            lcategory = lcategory.substring(1, lcategory.length());
        }

        if(laction!=null){
             laction = laction.toLowerCase();
        }


        if(llabel!=null){
             llabel = llabel.toLowerCase();
        }

        //Set everything to lowercase
         lcategory = lcategory.toLowerCase();

        // String.format prints a null action, label or value as "null" here.
        Logger.debug(String.format("TRACKING EVENT: %s, %s, %s, %d", lcategory, laction, llabel, lvalue));
        String[] screenHierarchy = new String[1];
        screenHierarchy[0] = "/" + lcategory;

        ContentView cv = new SectionView(null,
                ActionRef.getInstance(ActionRef.StandardActionRef.Notif),
                null,
                false,
                NULLVALUE,
                ContentView.ViewEventType.Click,
                screenHierarchy);

        // Category, action and label are already lowercase here, so these calls leave them
        // unchanged; a null action, label or value is passed on as a null parameter, and a Long
        // value becomes its decimal string, e.g. 5 gives "5".
        cv.addCustomParameter(GoogleAnalytics.EventLabel.CATEGORY.toString(), lcategory == null ? null : lcategory.toLowerCase());
        cv.addCustomParameter(GoogleAnalytics.EventLabel.ACTION.toString(), laction == null ? null : laction.toLowerCase());
        cv.addCustomParameter(GoogleAnalytics.EventLabel.LABEL.toString(), llabel == null ? null : llabel.toLowerCase());
        cv.addCustomParameter(GoogleAnalytics.EventLabel.VALUE.toString(), lvalue == null ? null : lvalue + "");

        for (String key : mCustomParameters.keySet()) {
            cv.addCustomParameter(key, mCustomParameters.get(key));
        }
        Engine.send(cv);

    }

    //region Private methods
    private void sendCustomDimensions(Map<String, String> customDimensions) throws ClassCastException {

        // Copies each entry under a "prop_" prefix, e.g. "osVersion" becomes "prop_osVersion",
        // into a new map so the shared map keeps its plain keys, then sends one SetParametersEvent
        // through Engine.send.
        SetParametersEvent setParametersEvent = new SetParametersEvent();
        // The Google Analytics backend maps the "prop_" keys of its properties file to dimensions.
        HashMap<String, String> parameters = new HashMap<>();
        for (String key : customDimensions.keySet()) {
            parameters.put("prop_" + key, customDimensions.get(key));
        }
        setParametersEvent.setParameters(parameters);

        Engine.send(setParametersEvent);

    }

    /**
     * Reads this package's versionName from the PackageManager; any exception is logged and gives
     * "" instead of propagating.
     */
    private String getVersionName() {
        String result;

        try {
            String appVersionName;
            PackageInfo packageInfo = FashionChickApplication.getAppContext().getPackageManager().getPackageInfo(FashionChickApplication.getAppContext().getPackageName(), 0);

            appVersionName = packageInfo.versionName;
            result = appVersionName;
        } catch (Exception e) {
            Logger.error("Couldn't get application version name", e);
            result = "";
        }

        return result;
    }
    //endregion

}
