/*
 * Hosts the app's single content container and its navigation drawer. It builds the layout,
 * toolbar and drawer, and picks a first page: a startup page for logged-out users on the first and
 * every third launch, otherwise the home page. It then swaps fragments into the content frame as
 * drawer rows, deep links and product pages ask for them. Drawer rows come from a server download
 * and end with a login/logout row whose label follows the account state. Deep links arrive from an
 * app-invite result, from the launch intent in onStart, and from the home page's load callback,
 * and each becomes a DeepLink of type, id and name handed to DeepLinkHelper. Fragments call public
 * methods here to set the toolbar title, badge and icons, while sort, filter, share, reload and
 * back events are forwarded to whichever fragment is on top of the content frame.
 */
package nl.bririlio.fashionchick.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.adapter.DrawerListAdapter;
import nl.bririlio.fashionchick.api.LoginHelper;
import nl.bririlio.fashionchick.appreview.Appreview;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.fragment.BaseFragment;
import nl.bririlio.fashionchick.fragment.BrandCategoryListFragment;
import nl.bririlio.fashionchick.fragment.CategoryListFragment;
import nl.bririlio.fashionchick.fragment.FavouriteFragment;
import nl.bririlio.fashionchick.fragment.MainFragment;
import nl.bririlio.fashionchick.fragment.NewsFragment;
import nl.bririlio.fashionchick.fragment.ProductControllerFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.fragment.SearchFragment;
import nl.bririlio.fashionchick.fragment.SettingsFragment;
import nl.bririlio.fashionchick.fragment.StartupFragment;
import nl.bririlio.fashionchick.fragment.StoreCategoryListFragment;
import nl.bririlio.fashionchick.fragment.WebFragment;
import nl.bririlio.fashionchick.model.DeepLink;
import nl.bririlio.fashionchick.model.MenuItem;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.AppConf;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.storage.TempStorage;
import nl.bririlio.fashionchick.storage.UserDefaults;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.DeepLinkHelper;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.Logger;

/**
 * Implements OnItemClickListener so the drawer ListView reports row taps straight to onItemClick
 * in this activity.
 */
public class MainDrawerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "Main";
    public static final String DEEPLINK_ACTION ="DEEPLINK";
    public static final String HTTP_ACTION ="HTTPLINK";
    /**
     * Logged-out launches show the startup page when the stored launch counter is a multiple of
     * this value: counts 0, 3 and 6 show it, while counts 1, 2, 4 and 5 do not.
     */
    private static final int STARTUP_SCREEN_SHOW_COUNT = 3;
    public String action;
    public Uri uri;
    /**
     * onPrepareOptionsMenu reads these two flags to set the visibility of the search and share
     * actions. Each setter changes its flag and then invalidates the options menu, which is how a
     * new value takes effect.
     */
    private boolean searchButtonNeedToShow = false;
    private boolean shareButtonNeedToShow = false;
    /**
     * The row appended after the downloaded menu, with id 1000. It stays null until the first
     * successful download, which is why setLoginMenuItemText checks it before use.
     */
    private MenuItem loginItem;
    private DrawerListAdapter menuAdapter;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * The list the drawer displays. onItemClick indexes it by the clicked position, so it has to
     * be the same list the adapter was last given.
     */
    private List<MenuItem> mainMenu;
    private GoogleApiClient mClient;
    private TextView offlineView;
    /**
     * The error panel and the content frame are shown alternately: showErrorView shows the panel
     * and hides the content frame, and hideErrorView reverses that.
     */
    private LinearLayout errorView;
    private FrameLayout contentFrame;
    private FCTextView errorBtnRetry;
    private FCTextView errorTitle,errorSubtitle;
    private ImageView errorImage;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FashionChickApplication.setContext(this);

        // The init calls below run in a fixed order. initActivity inflates the layout whose
        // toolbar, drawer and content frame the later steps look up by id, and initDrawerMenu
        // creates the adapter that the downloadMenuItems callback writes into.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // set the basic layout
        initActivity();

        // Init actionbar
        initActionBar();

        // Init the drawer menu
        initDrawerMenu();

        // Init the fragment
        showDefaultFragment();

        DeviceUtil.setWindowContentOverlayCompat(this);

        downloadMenuItems();

        // Client for the invite API. getInvitation below uses it, onStart connects it and onStop
        // disconnects it. Connection failures reach an empty listener and are ignored.
        mClient = new GoogleApiClient.Builder(this)
            .addApi(AppInvite.API)
            .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                }
            })
            .build();

        boolean autoLaunchDeepLink = true;

        // Checks whether the app was opened from an invitation. On success the invite's deep link
        // is parsed like an ordinary one: a page opens only when the intent action equals
        // DEEPLINK_ACTION and the scheme, lowercased, begins with the deeplink_scheme resource.
        // Path segment 0 becomes the id, segment 1 the name, and the host the type.
        AppInvite.AppInviteApi.getInvitation(mClient, this, autoLaunchDeepLink)
            .setResultCallback(
                    new ResultCallback<AppInviteInvitationResult>() {
                        @Override
                        public void onResult(AppInviteInvitationResult result) {
                            Log.d(TAG, "getInvitation:onResult:" + result.getStatus());
                            if (result.getStatus().isSuccess()) {

                                // extract deep link from Intent
                                Intent intent = result.getInvitationIntent();

                                String action = intent.getAction();
                                String deepLinkk = AppInviteReferral.getDeepLink(intent);
                                AppInviteReferral.getInvitationId(intent);

                                Uri data = Uri.parse(deepLinkk);

                                if (action != null && action.equals(DEEPLINK_ACTION) && data != null) {
                                    List<String> params = data.getPathSegments();
                                    String scheme = data.getScheme();
                                    if (scheme.toLowerCase().startsWith(getResources().getString(R.string.deeplink_scheme))) {
                                        DeepLink deepLink = new DeepLink();
                                        // Id and name are both optional. A link with no path sets
                                        // neither, and a link with one segment sets only the id.
                                        if (params.size() > 0) {
                                            deepLink.setId(params.get(0));
                                        }
                                        if (params.size() > 1) {
                                            deepLink.setName(params.get(1));
                                        }
                                        deepLink.setType(data.getHost());
                                        DeepLinkHelper.showDeepLinkedPage(deepLink, getSupportFragmentManager(), TAG);
                                    }
                                }
                            }
                        }
                    });
    }

    /////////////////////////////
    // Initializing methods
    /////////////////////////////
    private void initActivity() {
        // Must come first, because every findViewById in this method and in the other init methods
        // depends on this layout being inflated.
        setContentView(R.layout.main_drawer_activity);

        // Phones are locked to portrait
        if (!DeviceUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The offline bar's visibility is set now and again on each back stack change, so it
        // reflects connectivity each time the visible page changes.
        offlineView = (TextView) findViewById(R.id.offline_toolbar);
        offlineView.setText(Dictionary.get("OFFLINE_WARNING"));
        showOfflineToolbar();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showOfflineToolbar();
            }
        });

        // Find error inflated components
        errorView = (LinearLayout) findViewById(R.id.error_view);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        errorTitle = (FCTextView) findViewById(R.id.oops_text);
        errorSubtitle = (FCTextView) findViewById(R.id.oops_subtext);
        errorImage = (ImageView) findViewById(R.id.oops_image);
        errorBtnRetry = (FCTextView) findViewById(R.id.oops_btn_retry);
        errorBtnRetry.setText(Dictionary.get("TRY_AGAIN"));
        // Retry acts only when a fragment is in the content frame. It puts the content back, asks
        // that fragment to reload, and refreshes the offline bar, since connectivity may have
        // returned in the meantime.
        errorBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseFragment baseFragment = getCurrentFragment();
                if (baseFragment != null) {
                    hideErrorView();
                    baseFragment.reload();
                    showOfflineToolbar();
                }
            }
        });
    }

    /**
     * Checks connectivity once per call and does not watch it, so the bar only changes when this
     * is called from initActivity, a back stack change or the retry button.
     */
    private void showOfflineToolbar() {
        if (DeviceUtil.isOnline(this)) {
            offlineView.setVisibility(View.GONE);
        } else {
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    private void initDrawerMenu() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        // Starts empty so the adapter has a list to show before the server menu arrives.
        mainMenu = new ArrayList<>();

        // Initialize drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both drawer descriptions use the app name. Opening or closing the drawer invalidates the
        // options menu, so onPrepareOptionsMenu runs again and the top fragment can adjust its
        // actions.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout,          /* DrawerLayout object */
                toolbar,
                R.string.app_name,   /* "open drawer" description */
                R.string.app_name    /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment baseFragment = getCurrentFragment();
                if (baseFragment != null) {
                    baseFragment.closeSearch();
                }
            }
        });

        // Navigation clicks made while the drawer indicator is disabled are handled as a back
        // press.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Initialize menu
        menuAdapter = new DrawerListAdapter(this, mainMenu);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setOnItemClickListener(this);

    }

    private void initActionBar() {
        // Set icon
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Installing the toolbar as the support action bar is what lets getSupportActionBar below
        // return a bar to configure.
        setSupportActionBar(toolbar);

        // Tablet toolbars carry filter and sort buttons, and their labels are taken from the
        // Dictionary.
        if (DeviceUtil.isTablet()) {
            FCTextView filter = (FCTextView) toolbar.findViewById(R.id.actionbar_filter_button);
            filter.setText(Dictionary.get("FILTER"));

            FCTextView sort = (FCTextView) toolbar.findViewById(R.id.actionbar_sort_button);
            sort.setText(Dictionary.get("SORTING"));
        }

        // Use custom view
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setCustomView(R.layout.actionbar);
    }

    /**
     * Chooses the first page. For a logged-out user the stored launch counter is read, tested and
     * then incremented: counter 0 shows the startup page and becomes 1, counters 1 and 2 show the
     * home page, and counter 3 shows the startup page again. A logged-in user resets the counter
     * to 0, so the first launch after logging out shows the startup page.
     */
    private void showDefaultFragment() {
        boolean showStartup = false;
        final boolean isLoggedIn = AccountManager.getInstance().userIsLoggedIn();
        if (!isLoggedIn) {
            int startupCount = UserDefaults.getStartupCounter();

            Logger.debug(String.format("Startup Counter: %d", startupCount));

            if (startupCount % STARTUP_SCREEN_SHOW_COUNT == 0) {
                showStartup = true;
            }

            UserDefaults.incrementStartupCounter();
        } else {
            UserDefaults.resetStartupCounter();
        }

        if (!isLoggedIn && showStartup) {
            StartupFragment startupFragment = StartupFragment.newInstance(new PageHistory("/startpage"));
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Added without a back stack entry, so it stays as the base page that back navigation
            // returns to.
            fragmentManager.beginTransaction()
                    .add(R.id.content_frame, startupFragment)
                    .commit();
        } else {
            PageHistory pageHistory = new PageHistory();
            pageHistory.setPage("/homepage");
            MainFragment fragment = MainFragment.newInstance(pageHistory);
            // Launch-intent deep links are handled once the home page has loaded, so the linked
            // page is stacked over it. A missing data URI or a link with no path segment throws,
            // and the exception is printed and the link dropped. A missing second segment only
            // leaves the name unset.
            fragment.setMainPageListener(new MainFragment.MainPageListener() {
                @Override
                public void onPageLoaded() {
                    final String action = getIntent().getAction();

                    if (action != null && action.equals(DEEPLINK_ACTION)) {
                        try {
                            Uri data = getIntent().getData();
                            List<String> params = getIntent().getData().getPathSegments();
                            final String scheme = data.getScheme();
                            if (scheme.toLowerCase().startsWith("fashion")) {
                                DeepLink deepLink = new DeepLink();
                                deepLink.setId(params.get(0));
                                try {
                                    deepLink.setName(params.get(1));
                                } catch (Exception e) {
                                    //No name param is available
                                }
                                deepLink.setType(data.getHost());
                                DeepLinkHelper.showDeepLinkedPage(deepLink, getSupportFragmentManager(), TAG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                        }
                    }
                }
            });
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }

    }

    // Menu items by server api
    private void downloadMenuItems() {
        // Fetches the drawer rows from the server. On success the result becomes the drawer list:
        // one entry is removed, the rest are sorted, and the login row is appended last. On
        // failure nothing happens and the current list stays.
        ObjectManager.getInstance().getMenuItems(new ObjectListener<List<MenuItem>>() {
            @Override
            public void onSuccess(List<MenuItem> result) {
                if (mainMenu == null)
                    mainMenu = new ArrayList<>();

                mainMenu.clear();
                mainMenu = result;

                // A MenuItem carrying only id 8 is used as the removal key. remove drops the first
                // element equal to it, so whether an entry matches depends on MenuItem's equals.
                MenuItem item = new MenuItem();
                item.setId("8");
                mainMenu.remove(item);	// remove outfit item

                // Order values are compared as text, ignoring case, not as numbers, so an order of
                // "10" sorts before "2".
                Collections.sort(mainMenu, new Comparator<MenuItem>() {
                    @Override
                    public int compare(MenuItem lhs, MenuItem rhs) {
                        return lhs.getOrder().compareToIgnoreCase(rhs.getOrder());
                    }
                });

                // Add the login item
                loginItem = new MenuItem();
                loginItem.setId("1000");

                // When the user is logged in, the download also records a login analytics event,
                // with a separate label for Gigya logins.
                if (AccountManager.getInstance().userIsLoggedIn()) {
                    if (LoginHelper.getInstance().isGigya()) {
                        AnalyticsUtil.getInstance().trackEvent("/account", "accountoperation", "fenravo-account-login");
                    } else {
                        AnalyticsUtil.getInstance().trackEvent("/account", "accountoperation", "login");
                    }

                    loginItem.setName(Dictionary.get("LOGOUT"));
                } else {
                    loginItem.setName(Dictionary.get("LOGIN"));
                }
                // The login row's icons at each screen density come from the app configuration,
                // not from the server menu.
                loginItem.setAndroidImageHdpiURL(AppConf.getConfiguration().getIconLoginHDPI());
                loginItem.setAndroidImageMdpiURL(AppConf.getConfiguration().getIconLoginMDPI());
                loginItem.setAndroidImageXhdpiURL(AppConf.getConfiguration().getIconLoginXHDPI());
                loginItem.setAndroidImageXxhdpiURL(AppConf.getConfiguration().getIconLoginXXHDPI());
                mainMenu.add(loginItem);

                // The adapter is given the new list and redrawn. From here mainMenu refers to the
                // same list that onItemClick indexes.
                menuAdapter.setMainMenu(mainMenu);

                menuAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Throwable t) {

            }

        });

    }

    /**
     * Does nothing before a successful menu download, since loginItem is only created in
     * downloadMenuItems.
     */
    private void setLoginMenuItemText() {
        if (loginItem == null) {
            return;
        }
        if (AccountManager.getInstance().userIsLoggedIn()) {
            loginItem.setName(Dictionary.get("LOGOUT"));
        } else {
            loginItem.setName(Dictionary.get("LOGIN"));
        }
        menuAdapter.notifyDataSetChanged();

    }

    /////////////////////////////
    // Handle actions
    /////////////////////////////

    // updates the title in the actionbar
    public void setActionbarTitle(String title) {
        // Both short overloads pass null for the two extras and 0 as the product count.
        setActionbarTitle(title, null, null, 0);
    }

    // updates the title in the actionbar
    public void setActionbarTitle(String title, int productCount) {
        setActionbarTitle(title, null, null, productCount);
    }

    // updates the title in the actionbar and adds extra params
    public void setActionbarTitle(String title, String extraParam1, String extraParam2, int productCount) {
        // Hides the tablet detail and button areas first, then shows one title style. A null title
        // with the home page on top shows the logo. On a tablet, a product page shows the detail
        // title, and a product list shows the title with sort and filter buttons plus the badge.
        // Any other page that is not the home page shows plain text. A non-null title while the
        // home page is on top changes nothing.
        ActionBar actionBar = getSupportActionBar();
        BaseFragment fragment = getCurrentFragment();
        FCTextView actionBarTitle = (FCTextView) findViewById(R.id.actionbar_title);
        ImageView logo = (ImageView) findViewById(R.id.actionbar_logo);
        LinearLayout titleDetail = null;
        RelativeLayout titleButtons = null;
        if (DeviceUtil.isTablet()) {
            titleDetail = (LinearLayout) findViewById(R.id.actionbar_detail);
            titleDetail.setVisibility(View.GONE);
            titleButtons = (RelativeLayout) findViewById(R.id.actionbar_buttons);
            titleButtons.setVisibility(View.GONE);
        }

        // Force showing of the toolbar
        if (!actionBar.isShowing()) {
            actionBar.show();
        }

        // titleDetail and titleButtons are null on phones, but they are only used in branches that
        // also require a tablet.
        if (title == null) {
            if (fragment != null && fragment instanceof MainFragment && logo != null && actionBarTitle != null) {
                actionBarTitle.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
            }
        } else if (fragment != null && logo != null && actionBarTitle != null && !(fragment instanceof MainFragment)) {
            if (fragment instanceof ProductControllerFragment && DeviceUtil.isTablet()) {
                logo.setVisibility(View.GONE);
                actionBarTitle.setVisibility(View.GONE);
                titleDetail.setVisibility(View.VISIBLE);
                actionBarTitle = (FCTextView) findViewById(R.id.actionbar_title_detail);
                actionBarTitle.setText(title);

                // The number and text fields receive their values but remain hidden.
                actionBarTitle = (FCTextView) findViewById(R.id.product_title_number);
                actionBarTitle.setText(extraParam1);
                actionBarTitle.setVisibility(View.GONE);

                actionBarTitle = (FCTextView) findViewById(R.id.product_title_text);
                actionBarTitle.setText(extraParam2);
                actionBarTitle.setVisibility(View.GONE);

            } else if (fragment instanceof ProductListFragment && DeviceUtil.isTablet()) {
                logo.setVisibility(View.GONE);
                actionBarTitle.setVisibility(View.GONE);
                titleButtons.setVisibility(View.VISIBLE);

                actionBarTitle = (FCTextView) findViewById(R.id.actionbar_title_buttons);
                actionBarTitle.setText(title);

                FCTextView button = (FCTextView) findViewById(R.id.actionbar_sort_button);
                button.setText(Dictionary.get("SORTING"));
                button.setClickable(true);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSortClicked();
                    }
                });

                button = (FCTextView) findViewById(R.id.actionbar_filter_button);
                button.setClickable(true);
                button.setText(Dictionary.get("FILTER"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFilterClicked();
                    }
                });

                // The product count passed in becomes the number on the filter badge.
                setFilterBadge(productCount);
            } else {
                actionBarTitle.setVisibility(View.VISIBLE);
                actionBarTitle.setText(title);
                logo.setVisibility(View.GONE);
            }
        }
    }

    public void setFilterBadge(int count) {
        // Resets the filter button to black on each call. A positive count, such as 3, shows "3"
        // on the badge and switches the button to the highlight color. A count of 0 or less hides
        // the badge.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        TextView filterBedge = (TextView) toolbar.findViewById(R.id.action_button_filter_badge);
        FCTextView filterButton = (FCTextView) toolbar.findViewById(R.id.actionbar_filter_button);
        filterButton.setBackgroundColor(getResources().getColor(R.color.fc_black));

        if (filterBedge != null) {
            if (count > 0) {
                filterBedge.setText("" + count);
                filterBedge.setVisibility(View.VISIBLE);
                filterButton.setBackgroundColor(getResources().getColor(R.color.fc_filter_tablet_button_color));
            } else {
                filterBedge.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Flag for view the search icon
     * @param searchButtonNeedToShow - is true if the search icon needs to be visisble
     */
    public void setSearchButtonNeedToShow(boolean searchButtonNeedToShow) {
        this.searchButtonNeedToShow = searchButtonNeedToShow;
        // With the search icon hidden, the title gets 50dp of right padding; with it shown, it
        // gets none. The options menu is then invalidated so onPrepareOptionsMenu applies the
        // flag.
        FCTextView txTitle = (FCTextView) findViewById(R.id.actionbar_title);
        if(txTitle != null) {
            if (searchButtonNeedToShow) {
                txTitle.setPadding(0, 0, 0, 0);
            } else {
                int withSearchIcon = DeviceUtil.dipToPixels(this, 50);
                txTitle.setPadding(0, 0, withSearchIcon, 0);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Flag for view the share icon
     * @param shareButtonNeedToShow - is true if the share icon needs to be visible
     */
    public void setShareButtonNeedToShow(boolean shareButtonNeedToShow) {
        // Writes the same title padding as the search setter, so whichever of the two is called
        // last decides the padding.
        this.shareButtonNeedToShow = shareButtonNeedToShow;
        FCTextView txTitle = (FCTextView) findViewById(R.id.actionbar_title);
        if(txTitle != null) {
            if (shareButtonNeedToShow) {
                txTitle.setPadding(0, 0, 0, 0);
            } else {
                int withShareIcon = DeviceUtil.dipToPixels(this, 50);
                txTitle.setPadding(0, 0, withShareIcon, 0);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Sort and filter clicks from the tablet toolbar buttons are forwarded to the top fragment.
     * Nothing happens if the content frame holds no fragment.
     */
    public void onSortClicked() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null)
            fragment.onSortClicked();
    }

    public void onFilterClicked() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null)
            fragment.onFilterClicked();
    }

    /*
     * Returns the current topped fragment on the back-stack
     */
    public BaseFragment getCurrentFragment() {
        // findFragmentById returns the topmost fragment in the content frame. A fragment that is
        // not a BaseFragment is logged, and null is returned, as it is for an empty frame.
        BaseFragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            try {
                fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content_frame);
            } catch (ClassCastException cce) {
                Logger.error("Couldnt find current fragment", cce);
            }
        }

        return fragment;
    }


    public void setMenuButtonVisible(boolean visible) {
        // With the indicator disabled, the toolbar shows the up arrow, and onOptionsItemSelected
        // then treats home as "close search".
        mDrawerToggle.setDrawerIndicatorEnabled(visible);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects the invite client and prepares Appreview for this activity before any deep link
        // is processed.
        mClient.connect();
        Appreview.getInstance().init(this);
        // This runs on every onStart with the intent the activity was launched with. The intent's
        // action is cleared once its link is handled, so it is not handled again.
        processIntentForDeepLinking(getIntent());
    }

    /**
     * Needs both a non-empty action and a data URI. The action is cleared before dispatch, so a
     * later onStart with the same intent does nothing. For DEEPLINK_ACTION with a matching scheme,
     * a URI with host "product" and path "/12/boots" gives type product, id 12 and name boots.
     * HTTP_ACTION hands the whole URI to DeepLinkHelper. Other actions are cleared and ignored.
     */
    private void processIntentForDeepLinking(Intent intent) {
        if (intent != null) {
            final Uri data = intent.getData();
            String intentAction = intent.getAction();

            if (!TextUtils.isEmpty(intentAction) && data != null) {
                intent.setAction(null);

                if (DEEPLINK_ACTION.equals(intentAction)) {
                    List<String> params = data.getPathSegments();
                    final String scheme = data.getScheme();
                    if (!TextUtils.isEmpty(scheme) && scheme.toLowerCase().startsWith(getResources().getString(R.string.deeplink_scheme))) {
                        DeepLink deepLink = new DeepLink();
                        if (params != null && !params.isEmpty()) {
                            deepLink.setId(params.get(0));
                            if (params.size() > 1) {
                                deepLink.setName(params.get(1));
                            }
                        }
                        deepLink.setType(data.getHost());
                        DeepLinkHelper.showDeepLinkedPage(deepLink, getSupportFragmentManager(), TAG);
                    }
                } else if (HTTP_ACTION.equals(intentAction)) {
                    DeepLinkHelper.showDeepLinkedPageFromHttpUrl(data, getSupportFragmentManager(), TAG, this);
                }
            }
        }
    }

    public void loadNextProductFragment(ProductControllerFragment fragment) {
        // Each product page is added over the current one with a back stack entry named by the
        // current time, so back returns to the previous product.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).addToBackStack(Long.toString(System.currentTimeMillis())).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /////////////////////////////
    // Overrides
    /////////////////////////////

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // Home with the drawer indicator off closes search on the top fragment, and share goes to
        // the top fragment. Otherwise the drawer toggle gets the event, and only when it handles
        // it does this return true without calling super.
        if (item.getItemId() == android.R.id.home && !mDrawerToggle.isDrawerIndicatorEnabled()) {
            BaseFragment baseFragment = getCurrentFragment();
            baseFragment.closeSearch();
        } else if (item.getItemId() == R.id.action_share) {
            BaseFragment baseFragment = getCurrentFragment();
            if (baseFragment != null) {
                baseFragment.share();
            }
        } else if (mDrawerToggle.onOptionsItemSelected(item)) {
            // Pass the event to ActionBarDrawerToggle, if it returns
            // true, then it has handled the app icon touch event
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search and share visibility come from the flags the setters maintain. The top fragment
        // then receives the menu so it can add or change its own items.
        if (searchButtonNeedToShow) {
            android.view.MenuItem menuItem = menu.findItem(R.id.action_search);
            menuItem.setVisible(true);
        } else {
            android.view.MenuItem menuItem = menu.findItem(R.id.action_search);
            menuItem.setVisible(false);
        }

        if (shareButtonNeedToShow) {
            android.view.MenuItem menuItem = menu.findItem(R.id.action_share);
            menuItem.setVisible(true);
        } else {
            android.view.MenuItem menuItem = menu.findItem(R.id.action_share);
            menuItem.setVisible(false);
        }
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null) {
            baseFragment.createOptionMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true only when the main menu was inflated, which is what allows the menu to be
        // displayed.
        boolean isShown = false;
        // inflate the menu; this adds items to the action bar, if it's present.
        MenuInflater menuInflater = getMenuInflater();

        if (menuInflater != null) {
            menuInflater.inflate(R.menu.main, menu);
            isShown = true;
        }

        return isShown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5005 and 5006 are the login request codes
        if ((requestCode == 5005 || requestCode == 5006) && resultCode == RESULT_OK) {
            // A successful login result relabels the drawer's login row through loginChangeEvent.
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof ProductListFragment) {
                ProductListFragment plFragment = (ProductListFragment) fragment;
                //TODO: implement if we need to refresh the list here
            }
            loginChangeEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Usage reporting is enabled only when a configuration with a conversion id exists. Any
        // exception from the reporter is logged, so resume still completes.
        if (AppConf.getConfiguration() != null && AppConf.getConfiguration().getGoogleConversationId() != null) {
            try {
                AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(FashionChickApplication.getAppContext(), AppConf.getConfiguration().getGoogleConversationId());
            } catch (Exception e) {
                Logger.error("unable to get google conversation id from AppConf", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the error panel first so the page revealed by back is visible. Appreview is
        // checked both when leaving a web page and when the revealed page is a web page. After
        // super pops the back stack, getCurrentFragment returns the new top, which closes any open
        // search and is told it has resumed.
        hideErrorView();
        BaseFragment lastFragment = getCurrentFragment();
        if (lastFragment != null && lastFragment instanceof WebFragment) {
            Appreview.getInstance().startIfNeeded();
        }
        super.onBackPressed();
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof WebFragment) {
                Appreview.getInstance().startIfNeeded();
            }
            fragment.closeSearch();
            fragment.onFragmentResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops Appreview's handler while the activity is paused; onStart initialises Appreview
        // again.
        Appreview.getInstance().stopAppreviewHandler();
    }

    /////////////////////////////
    // Listener
    /////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Maps the tapped row's id to a page. Row 1000 logs in or out instead of opening a page,
        // and any id without a matching branch leaves fragment null, so only the drawer closes.
        BaseFragment fragment = null;
        hideErrorView();

        MenuItem mItem = mainMenu.get(pos);

        if (mItem.getId().equals("1")) {
            fragment = MainFragment.newInstance(new PageHistory("/homepage"));
        } else if (mItem.getId().equals("2")) {
            // Favorites/Wardrobe
            fragment = FavouriteFragment.newInstance(new PageHistory("/wardrobe"));

        } else if (mItem.getId().equals("3")) {
            fragment = NewsFragment.newInstance(new PageHistory("/fashionnews"), true);
        } else if (mItem.getId().equals("4")) {

            if ("fashionchick".equals("mentoday")) {
                // Style Guide
                fragment = CategoryListFragment.newInstance(TempStorage.getInstance().getStyleGuide(), true, new PageHistory("/styleguide"), true);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "suggestions");
                params.put("id", "0");
                fragment = new ProductListFragment();
                fragment = ProductListFragment.newInstance(params, Dictionary.get("POPULAIR"), false, "suggestions", new PageHistory("/popular"), true);
            }

        } else if (mItem.getId().equals("5")) {
            fragment = BrandCategoryListFragment.newInstance(new PageHistory("/brands"), true);
        } else if (mItem.getId().equals("6")) {
            fragment = StoreCategoryListFragment.newInstance(new PageHistory("/webshops"), true);
        } else if (mItem.getId().equals("7")) {
            fragment = SettingsFragment.newInstance(new PageHistory("/settings"));
        } else if (mItem.getId().equals("1000")) {
            if (AccountManager.getInstance().userIsLoggedIn()) {
                logout();
            } else {
                login();
            }
        } else if (mItem.getId().equals("9")) {
            //Sale page
            HashMap<String, String> params = new HashMap<>();
            params.put("id", "0");
            params.put("type", "sale");

            final PageHistory pageHistory = new PageHistory("/sale", "sale");
            fragment = ProductListFragment.newInstance(params, "sale", false, "sale", pageHistory, true);
        } else if (mItem.getId().equals("10")) {

            if ("fashionchick".equals("mentoday")) {
                // Search
                fragment = SearchFragment.newInstance(new PageHistory("/search"));
            }
        }

        if (fragment != null) {
            FragmentManager fManager = getSupportFragmentManager();

            // The home page clears the whole back stack and is added without an entry, which makes
            // it the new base. Pages flagged as hamburger-menu pages also clear the stack but are
            // added with an entry, so back returns to the base page. All other pages are pushed on
            // top of the current stack.
            if (fragment instanceof MainFragment) {

                for (int i = 0; i < fManager.getBackStackEntryCount(); ++i) {
                    fManager.popBackStack();
                }

                fManager.beginTransaction().add(R.id.content_frame, fragment).commit();

            } else if (fragment.isHamburgerMenu()) {
                int count = fManager.getBackStackEntryCount();

                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        fManager.popBackStack();
                    }
                }

                fManager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(TAG).commit();
            } else {
                fManager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(TAG).commit();
            }

        }

        // The drawer closes after every tap, including login, logout and rows that open nothing.
        mDrawerLayout.closeDrawer(mDrawerList);

    }

    private void login() {
        // Starts the login flow with "/menu" as its source. Both callbacks are empty, so the
        // drawer row is relabelled only through loginChangeEvent.
        LoginHelper.getInstance().login(this, new LoginHelper.LoginListener() {

            @Override
            public void onLoginSuccess() {

            }

            @Override
            public void onError(Throwable t) {

            }

        }, "/menu");

    }

    private void logout() {
        // A loading dialog covers the logout and is dismissed on both success and error. On
        // success the top fragment is told the login state changed, and any exception it throws is
        // logged so it cannot escape the callback.
        final LoadingDialog loading = new LoadingDialog(this);
        loading.show();

        LoginHelper.getInstance().logout(this, new LoginHelper.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                loading.dismiss();
                BaseFragment baseFragment = getCurrentFragment();
                if (baseFragment != null) {
                    try {
                        baseFragment.loginChangeEvent();
                    } catch (Exception e) {
                        Logger.error("Unable to call fragment loginChangeEvent after logout", e);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                loading.dismiss();
            }
        });
    }


    /**
     * Entry point for a login-state change; the only thing it does is relabel the drawer's login
     * row.
     */
    public void loginChangeEvent() {
        setLoginMenuItemText();
    }

    @Override
    protected void onStop() {
        // Disconnects the invite client before the base stop, pairing with the connect in onStart.
        mClient.disconnect();
        super.onStop();
    }

    /////////////////////////////
    // Handle timeout
    /////////////////////////////
    public void showErrorView(ErrorType errorType) {
        // Hide the try again button by default
        errorBtnRetry.setVisibility(View.GONE);

        // Only NO_INTERNET and BROKEN_CONNECTION show the retry button. NO_SEARCH_RESULT and
        // NO_PRODUCT share the no-results text and image. Every type then replaces the content
        // frame with the panel, until hideErrorView or the retry button reverses it.
        switch (errorType) {
        case NO_INTERNET:
            errorTitle.setText(Dictionary.get("ERROR_NO_INTERNET"));
            errorSubtitle.setText(Dictionary.get("TRY_AGAIN_LATER"));
            errorImage.setImageResource(R.drawable.oops_no_internet);
            errorBtnRetry.setVisibility(View.VISIBLE);
            break;
        case BROKEN_CONNECTION:
            errorTitle.setText(Dictionary.get("ERROR_BROKEN_CONNECTION"));
	        errorSubtitle.setText(Dictionary.get("TRY_AGAIN_LATER"));
            errorImage.setImageResource(R.drawable.oops_broken_connection);
            errorBtnRetry.setVisibility(View.VISIBLE);
            break;
        case NO_SEARCH_RESULT:
        case NO_PRODUCT:
            errorTitle.setText(Dictionary.get("SEARCH_NO_RESULT"));
            errorSubtitle.setText(Dictionary.get("SEARCH_TRY_SOMETHING_ELSE"));
            errorImage.setImageResource(R.drawable.oops_no_products);
        default:
            break;
        }

        errorView.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.GONE);
    }

    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Selects which text, image and retry button showErrorView uses.
     */
    public enum ErrorType {
        NO_INTERNET, NO_PRODUCT, BROKEN_CONNECTION, NO_SEARCH_RESULT
    }

    /**
     * Returns the instance fetched in onCreate; it is null before onCreate has run.
     */
    public FirebaseAnalytics getFirebaseAnalytics(){
       return firebaseAnalytics;
    }
}
