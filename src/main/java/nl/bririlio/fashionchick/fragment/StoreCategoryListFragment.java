/*
 * Lists shops grouped by the uppercased first letter of their name. A grid of letter buttons
 * scrolls the list to a group, and a search box filters shops by name. doBackgroundJob fetches
 * shops from ObjectManager, sorts and groups them into originalStoreAndBrandList, builds the
 * button grid and hands the shown list to the adapter. storeAndBrandList is the list currently
 * shown; filterStoreAndBrandList rebuilds it from the unfiltered original on every search change.
 * createPhoneView or createTabletView must run before any load, because both create the adapter
 * and swipe layout that the load callbacks use.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.StoreListAdapter;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.Shop;
import nl.bririlio.fashionchick.model.StoreAndBrand;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class StoreCategoryListFragment extends BaseFragment {
    public static String TAG = "StoreCategoryListFragment";

    protected ListView list;
    protected GridLayout headerButtons;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected StoreListAdapter adapter;
    /**
     * Groups currently given to the adapter. After a search it holds new group objects that
     * contain only the matching shops.
     */
    protected List<StoreAndBrand> storeAndBrandList;
    /**
     * Unfiltered groups from the last successful load. It is null until then, which turns
     * filtering into a no-op.
     */
    protected List<StoreAndBrand> originalStoreAndBrandList;
    /**
     * Column count of the letter grid; it is read again when the tablet view is created and on
     * each orientation change.
     */
    protected int headerButtonColumnCount = Constants.getMerkenButtonsGridCoulumCount();
    /**
     * Group whose button gets the active background. It is matched by start character, so the
     * highlight survives grid rebuilds.
     */
    private StoreAndBrand selectedStoreAndBrand;
    /**
     * The 26 letters that get their own group. Only membership is tested, so their order does not
     * matter.
     */
    protected String [] titleChars = new String []{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m"};

    public static StoreCategoryListFragment newInstance(PageHistory pageHistory, boolean isHamburgerMenu) {
        StoreCategoryListFragment fragment = new StoreCategoryListFragment();
        fragment.setPageHistory(pageHistory);
        // Sets the base class's hamburgerMenu flag directly.
        fragment.hamburgerMenu = isHamburgerMenu;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.fragment_shop);
    }

    @Override
    public void createPhoneView() {
        list = (ListView) view.findViewById(R.id.shop_list);
        // On phones the letter grid is inflated as the list's header view at full screen width, so
        // it scrolls with the list.
        headerButtons = (GridLayout)inflater.inflate(R.layout.shop_buttons, list, false);
        headerButtons.setColumnCount(headerButtonColumnCount);
        headerButtons.getLayoutParams().width = DeviceUtil.getDeviceScreenWidth(getActivity());
        list.addHeaderView(headerButtons);

        adapter = new StoreListAdapter(getActivity());
        list.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list from ObjectManager.
                doBackgroundJob();
            }
        });
    }

    protected void createButtonsGrid() {
        // Every button is cleared and recreated on each call; this is how the selection highlight
        // is refreshed.
        headerButtons.removeAllViews();
        headerButtons.setColumnCount(headerButtonColumnCount);
        int i = 0;

        // On phones the button grid is the list's header view, so list positions start at 1
        if(!DeviceUtil.isTablet()) {
            i = 1;
        }

        // Iterates storeAndBrandList, so a call while a search filter is active builds buttons
        // only for the filtered groups, with positions in that order.
        for(final StoreAndBrand stb : storeAndBrandList) {
            RelativeLayout button = (RelativeLayout) inflater.inflate(R.layout.shop_button, headerButtons, false);

            // Example: a 1080-pixel screen with 4 columns gives colWidth 270, so each button is
            // 268 wide and 270 high.
            int colWidth = DeviceUtil.getDeviceScreenWidth(getActivity())/headerButtonColumnCount;

            button.getLayoutParams().width = colWidth - 2;
            button.getLayoutParams().height = colWidth;

            FCTextView buttonText = (FCTextView) button.findViewById(R.id.shop_button_text);
            ImageView bg = (ImageView) button.findViewById(R.id.shop_button_bg_image);

            if(selectedStoreAndBrand != null && selectedStoreAndBrand.getStartChar().equals(stb.getStartChar())) {
                bg.setImageResource(R.drawable.shop_button_bg_active);
            }

            // A group whose start character is "0" is shown with a "*" label.
            if(stb.getStartChar().equalsIgnoreCase("0")) {
                buttonText.setText("*");
            } else {
                buttonText.setText(stb.getStartChar());
            }

            // The list position is the group's index plus the header offset; on a phone the third
            // group is position 3.
            final int position = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedStoreAndBrand = stb;
                    // Rebuilding the grid moves the active background to the clicked button; the
                    // list then scrolls to the group's position.
                    createButtonsGrid();
                    list.setSelection(position);
                }
            });

            headerButtons.addView(button);
            i++;
        }
    }

    @Override
    public void createTabletView() {
        // On tablets the grid is a separate view rather than a list header, so createButtonsGrid
        // starts positions at 0. The adapter also gets its own column count.
        headerButtonColumnCount = Constants.getMerkenButtonsGridCoulumCount();
        list = (ListView) view.findViewById(R.id.shop_list);
        headerButtons = (GridLayout) view.findViewById(R.id.shop_grid);
        headerButtons.setColumnCount(headerButtonColumnCount);
        adapter = new StoreListAdapter(getActivity());
        adapter.setColums(Constants.getMerkenGridCoulumCount());
        list.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doBackgroundJob();
            }
        });
    }

    /**
     * Returns true when the character is not one of the 26 letters, comparing in lowercase: "B"
     * gives false, while "3" or "&" gives true. firstChar must not be null.
     */
    protected boolean isStar(String firstChar) {
        boolean result = false;
        for(String character : titleChars) {
            if(character.toLowerCase().equals(firstChar.toLowerCase())) {
                return result;
            }
        }
        result =  true;

        return result;
    }

    @Override
    public void doBackgroundJob() {
        // Runs before the fetch, so the adapter returns to the full list from the previous load
        // and any search filter is dropped. Before the first load it does nothing.
        filterStoreAndBrandList("");
        setActionbarTitle(Dictionary.get("SHOP"));
        ObjectManager.getInstance().getShops(new ObjectListener<List<Shop>>() {
            @Override
            public void onSuccess(List<Shop> shops) {
                // The refresh spinner is stopped on success and on failure.
                swipeRefreshLayout.setRefreshing(false);
                if (shops != null) {
                    // Sorting by lowercased name puts names with the same first letter next to
                    // each other. The grouping below depends on this, because it only compares
                    // each shop with the current group.
                    Collections.sort(shops, new Comparator<Shop>() {
                        @Override
                        public int compare(Shop lhs, Shop rhs) {
                            return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
                        }
                    });
                }
                StoreAndBrand stb = null;
                storeAndBrandList = new ArrayList<>();
                originalStoreAndBrandList = new ArrayList<>();

                // Example with "&more", "9to5", "apple", "Avon", "~tilde" in sorted order. "&more"
                // opens a "*" group, and "9to5" joins it because the current group is already "*".
                // "apple" opens "A" and "Avon" joins it. "~tilde" sorts after the letters and goes
                // back into the first group because that group is "*". If no name sorts before the
                // letters, the first such name creates a "*" group at the end instead.
                for(Shop shop : shops) {
                    if(stb == null) {

                        stb = new StoreAndBrand();
                        if(isStar(shop.name.substring(0, 1))) {
                            stb.setStartChar("*");
                        } else {
                            stb.setStartChar(shop.name.substring(0, 1).toUpperCase());
                        }
                        stb.getShops().add(shop);
                        storeAndBrandList.add(stb);
                        // Both lists receive the same group objects, so a change to a group shows
                        // in both.
                        originalStoreAndBrandList.add(stb);
                    } else if(stb.getStartChar().equals(shop.name.substring(0, 1).toUpperCase())) {
                        stb.getShops().add(shop);
                    } else {
                        if(isStar(shop.name.substring(0, 1))) {
                            if(!stb.getStartChar().equals("*")) {
                                // Goes back to the first group, because a "*" group can only sit
                                // there or at the end.
                                stb = storeAndBrandList.get(0);
                                if(!stb.getStartChar().equals("*")) {
                                    stb = new StoreAndBrand();
                                    stb.setStartChar("*");
                                    storeAndBrandList.add(stb);
                                    originalStoreAndBrandList.add(stb);
                                }
                            }
                            stb.getShops().add(shop);
                        } else {
                            stb = new StoreAndBrand();
                            stb.setStartChar(shop.name.substring(0, 1).toUpperCase());
                            stb.getShops().add(shop);
                            storeAndBrandList.add(stb);
                            originalStoreAndBrandList.add(stb);
                        }
                    }
                }

                // With no shops there are no groups, so the relabelling is skipped. Index 0 is one
                // object shared by both lists.
                if(storeAndBrandList.size() > 0) {
                    if(storeAndBrandList.get(0).getStartChar().equalsIgnoreCase("0")) {
                        storeAndBrandList.get(0).setStartChar("*");
                        originalStoreAndBrandList.get(0).setStartChar("*");
                    }
                }

                // The grid is built from the freshly loaded full list. The following filter("")
                // then replaces storeAndBrandList with a new list holding the same groups.
                createButtonsGrid();
                adapter.setStoreAndBrandList(storeAndBrandList);
                filterStoreAndBrandList("");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable throwable) {
                swipeRefreshLayout.setRefreshing(false);
                // On failure the groups from the previous load stay in place and the error page is
                // shown.
                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });
    }

    @Override
    public void reload() {
        doBackgroundJob();
    }

    /**
     * A non-empty filter rebuilds the shown list from the originals, keeping only groups with at
     * least one match. An empty or null filter restores a copy of all original groups. The button
     * grid is not rebuilt here.
     */
    private void filterStoreAndBrandList(String filter) {
        if(filter != null && filter.length() > 0 && originalStoreAndBrandList != null) {
            storeAndBrandList = new ArrayList<>();
            for(StoreAndBrand stb : originalStoreAndBrandList) {
                List<Shop> shopList =  filterShop(filter, stb.getShops());
                if(shopList != null) {
                    StoreAndBrand newStoreAndBrand = new StoreAndBrand();
                    newStoreAndBrand.setStartChar(stb.getStartChar());
                    newStoreAndBrand.setShops(shopList);
                    storeAndBrandList.add(newStoreAndBrand);
                }
            }

            adapter.setStoreAndBrandList(storeAndBrandList);
            adapter.notifyDataSetChanged();
        } else if(originalStoreAndBrandList != null) {
            storeAndBrandList = new ArrayList<>();
            storeAndBrandList.addAll(originalStoreAndBrandList);

            adapter.setStoreAndBrandList(storeAndBrandList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null rather than an empty list when nothing matches, which is how the caller drops
     * empty groups. Matching is a case-insensitive substring test, so "AR" matches "Zara". Matches
     * are copied into new Shop objects carrying only name, url and id.
     */
    private List<Shop> filterShop(String filter, List<Shop> shopList) {
        List<Shop> newShopList = null;
        for(Shop shop : shopList) {
            if(shop.name.toLowerCase().indexOf(filter.toLowerCase())>-1) {
                if(newShopList == null) {
                    newShopList = new ArrayList<>();
                }

                Shop s = new Shop();
                s.name = shop.name;
                s.url = shop.url;
                s.id = shop.id;
                newShopList.add(s);
            }
        }

        return newShopList;
    }

    @Override
    public void onTabletOrientationChangedToPortrait() {
        reRenderLayout();
    }

    @Override
    public void onTabletOrientationChangedToLandscape() {
        reRenderLayout();
    }

    private void reRenderLayout() {
        // Reads both column counts again for the new orientation and reloads, which rebuilds the
        // grid at the new width.
        headerButtonColumnCount = Constants.getMerkenButtonsGridCoulumCount();
        adapter.setColums(Constants.getMerkenGridCoulumCount());
        doBackgroundJob();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setActionbarTitle(Dictionary.get("SHOP"));
        setSearchButtonNeedToShow(true);
        AnalyticsUtil.getInstance().trackScreenAppear("/webshops");
    }

    @Override
    public void createOptionMenu(Menu menu) {
        final SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // already filtered by the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke; returning true marks the change as handled.
                filterStoreAndBrandList(s);
                return true;
            }
        });

        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Lets the search view expand to the full available width.
                search.setMaxWidth(Integer.MAX_VALUE);
                // The menu button is hidden while search has focus and restored through
                // setNavigationMenuButton when focus leaves.
                if(hasFocus) {
                    ((MainDrawerActivity)getActivity()).setMenuButtonVisible(!hasFocus);
                } else {
                    setNavigationMenuButton();
                }
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full list; returning false keeps the
                // SearchView's default close behaviour.
                filterStoreAndBrandList("");
                return false;
            }
        });
    }

    @Override
    public String getComscoreMeasureType() {
        return "index";
    }
}
