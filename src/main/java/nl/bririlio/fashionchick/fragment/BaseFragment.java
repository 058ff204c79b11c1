/*
 * Abstract base for fragments hosted in MainDrawerActivity. Many methods cast getActivity() to
 * that class, so the fragment fails when it has any other host. The layout overload of
 * onCreateView inflates the view, builds either the tablet or the phone variant, starts the
 * background job, and then applies onFragmentResume. onFragmentResume sets action bar visibility,
 * screen orientation and the menu or back button. The search menu item is wired up here:
 * submitting a query collapses the search and passes the text to onSeach. Most other public
 * methods are empty hooks for subclasses to override.
 */
package nl.bririlio.fashionchick.fragment;

import android.app.SearchManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.iface.IBase;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.Logger;

public abstract class BaseFragment extends Fragment implements IBase {

    /**
     * Values that subclasses can return from getComscoreMeasureType.
     */
    public static final String COMSCORE_MEASURE_TYPE_HOME = "home";
    public static final String COMSCORE_MEASURE_TYPE_ITEM = "item";
    public static final String COMSCORE_MEASURE_TYPE_INDEX = "index";

    /**
     * Subclasses set this to true to show the menu button instead of back navigation.
     */
    protected boolean hamburgerMenu = false;
    private MenuItem searchMenuItem;
    /**
     * Holds the cursor from the latest updateSearchList call; its rows arrive asynchronously.
     */
    private MatrixCursor searchCursor;
    private PageHistory pageHistory;
    protected View view;
    protected LayoutInflater inflater;

    /**
     * This is an overload with a layout argument, not the framework callback. view is assigned
     * before the tablet or phone variant is built, so those methods can use it. onFragmentResume
     * runs last, after the background job has started.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState, int layout) {
        this.inflater = inflater;
        view = inflater.inflate(layout, container, false);

        if (DeviceUtil.isTablet()) {
            createTabletView();
        } else {
            createPhoneView();
        }

        doBackgroundJob();

        onFragmentResume();

        return view;
    }

    /**
     * Resets the share button to hidden each time it runs. Every fragment is portrait on phones,
     * WebFragment is portrait on tablets too, and other fragments on tablets follow the sensor.
     */
    public void onFragmentResume() {
        MainDrawerActivity activity = ((MainDrawerActivity) getActivity());
        ActionBar actionBar = activity.getSupportActionBar();

        setShareButtonNeedToShow(false);

        if (this instanceof StartupFragment) {
            actionBar.hide();
        } else {
            actionBar.show();
        }

        if (this instanceof WebFragment) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (DeviceUtil.isTablet() == false) { // if isPhone
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        setNavigationMenuButton();
    }


    public void refreshPage(String adjustEventToken) {
    }

    /**
     * A failure of the host call, such as a missing or different activity, is logged instead of
     * thrown. The other setActionbarTitle overloads have no such guard.
     */
    public void setActionbarTitle(String title, String articleId, String brandName, int num) {
        try {
            ((MainDrawerActivity) getActivity()).setActionbarTitle(title, articleId, brandName, num);
        } catch (Exception e) {
            Logger.error("Unable to set actionbar title", e);
        }

    }

    public void setActionbarTitle(String titleKey) {
        ((MainDrawerActivity) getActivity()).setActionbarTitle(titleKey);
    }

    public void setActionbarTitle(String titleKey, int num) {
        ((MainDrawerActivity) getActivity()).setActionbarTitle(titleKey, num);
    }

    public void setSearchButtonNeedToShow(boolean set) {
        ((MainDrawerActivity) getActivity()).setSearchButtonNeedToShow(set);
    }

    public void setShareButtonNeedToShow(boolean set) {
        ((MainDrawerActivity) getActivity()).setShareButtonNeedToShow(set);
    }

    public void onSortClicked() {
    }

    public void onFilterClicked() {
    }

    public void onSeach(String query) {
    }

    /**
     * Does nothing until createOptionMenu has found a search item. onActionViewCollapsed also
     * resets the SearchView's own collapsed state.
     */
    public void closeSearch() {
        if (searchMenuItem != null) {
            MenuItemCompat.collapseActionView(searchMenuItem);
            ((SearchView) searchMenuItem.getActionView()).onActionViewCollapsed();
        }
    }

    public void share() {
    }

    /**
     * Without an action_search item in the menu, nothing below is wired up.
     */
    public void createOptionMenu(Menu menu) {
        searchMenuItem = menu.findItem(R.id.action_search);

        if (searchMenuItem != null) {
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {

                    // While expanded, the search takes the full width and the menu button is
                    // hidden. Collapsing restores the button through setNavigationMenuButton.
                    final SearchView search = (SearchView) item.getActionView();
                    final ImageView closeButton = (ImageView) search.findViewById(R.id.search_close_btn);
                    closeButton.setVisibility(View.GONE);
                    search.setMaxWidth(Integer.MAX_VALUE);
                    ((MainDrawerActivity) getActivity()).setMenuButtonVisible(false);

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    setNavigationMenuButton();
                    return true;
                }
            });

            final SearchView search = (SearchView) searchMenuItem.getActionView();

            SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            searchText.setHint(Dictionary.get("SEARCH"));

            final ImageView closeButton = (ImageView) search.findViewById(R.id.search_close_btn);

            // Losing focus collapses the search, so it never stays open in the background.
            search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        closeSearch();
                    }
                }
            });

            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {

                    // Collapses before handing the query to onSeach. Returning false leaves the
                    // SearchView's default submit handling in place.
                    closeSearch();
                    onSeach(query);

                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {

                    // The close button is shown only while the query has text.
                    if (newText.isEmpty()) {
                        closeButton.setVisibility(View.GONE);
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Creates a new cursor and stores it right away. Rows are added later, when the hints arrive,
     * with string ids counting from "0"; for example, hints [a, b] give rows ("0", a) and ("1",
     * b). A null or empty result is tracked as "<query> no results". A failure leaves the cursor
     * empty.
     */
    protected void updateSearchList(final String query) {

        final MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1});
        searchCursor = cursor;

        ObjectManager.getInstance().getSearchHints(query, new ObjectListener<List<String>>() {
            @Override
            public void onSuccess(List<String> object) {

                if (object == null || object.isEmpty()) {
                    AnalyticsUtil.getInstance().trackEvent("/searchresults",
                            "search", String.format("%s no results", query), 0L);

                } else {
                    AnalyticsUtil.getInstance().trackEvent("/searchresults",
                            "search", query, 0L);
                }

                if (object != null) {
                    int i = 0;
                    for (String item : object) {
                        cursor.addRow(new String[]{"" + i, item});
                        i++;
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    /**
     * Only tablets forward orientation changes to the hooks; any orientation other than portrait
     * or landscape is ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceUtil.isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                onTabletOrientationChangedToPortrait();
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                onTabletOrientationChangedToLandscape();
            }
        }
    }

    public void onTabletOrientationChangedToPortrait() {
    }

    public void onTabletOrientationChangedToLandscape() {
    }

    public void onFavouritesChanged() {

    }

    public void loginChangeEvent() {

    }

    /**
     * Back navigation is shown by hiding the drawer's menu button.
     */
    public void enableBackNavigation() {
        ((MainDrawerActivity) getActivity()).setMenuButtonVisible(false);
    }

    public void disableBackNavigation() {
        ((MainDrawerActivity) getActivity()).setMenuButtonVisible(true);
    }

    /**
     * hamburgerMenu is false by default, so a fragment shows back navigation unless it sets the
     * flag.
     */
    public void setNavigationMenuButton() {
        if (isHamburgerMenu()) {
            disableBackNavigation();
        } else {
            enableBackNavigation();
        }
    }

    /**
     * Any exception from the host is swallowed. The search button is hidden only while the
     * fragment still has an activity.
     */
    protected void showErrorPage(MainDrawerActivity.ErrorType errorType) {
        try {
            MainDrawerActivity activity = (MainDrawerActivity) getActivity();
            if (activity != null) {
                activity.showErrorView(errorType);
            }
        } catch (Exception e) {
        }

        if (getActivity() != null) {
            setSearchButtonNeedToShow(false);
        }
    }

    public boolean isHamburgerMenu() {
        return hamburgerMenu;
    }

    public void reload() {
        // OVERRIDE
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public PageHistory getPageHistory() {
        return pageHistory;
    }

    public void setPageHistory(PageHistory pageHistory) {
        this.pageHistory = pageHistory;
    }

    /**
     * Returns null by default; subclasses may return one of the constants above.
     */
    public String getComscoreMeasureType() {
        return null;
    }
}
