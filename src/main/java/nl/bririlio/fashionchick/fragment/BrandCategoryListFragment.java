/*
 * Shows brands in groups by first letter and filters them by name as the user types, building on
 * the store category list it extends. doBackgroundJob fetches every brand through ObjectManager,
 * sorts the brands without regard to case and splits them into letter buckets in
 * originalStoreAndBrandList. storeAndBrandList is the list the adapter shows;
 * filterStoreAndBrandList rebuilds it from the master list on each search change or close. Both
 * lists, the adapter and swipeRefreshLayout are inherited fields, so filtering shows nothing new
 * until a fetch has filled the master list. Orientation changes on tablets reset the column counts
 * and fetch again.
 */
package nl.bririlio.fashionchick.fragment;

import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.model.Brand;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.StoreAndBrand;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;

public class BrandCategoryListFragment extends StoreCategoryListFragment {

    public static String TAG = "BrandCategoryListFragment";

    /**
     * Sets the page history and hamburgerMenu directly on the new instance, not through an
     * arguments bundle.
     */
    public static BrandCategoryListFragment newInstance(PageHistory pageHistory, boolean hamburgerMenu) {
        BrandCategoryListFragment fragment = new BrandCategoryListFragment();
        fragment.setPageHistory(pageHistory);
        fragment.hamburgerMenu = hamburgerMenu;

        return fragment;
    }

    @Override
    public void doBackgroundJob() {
        // Shows a fresh unfiltered copy of any master list already loaded before the fetch starts;
        // while no master list exists this call does nothing.
        filterStoreAndBrandList("");
        ObjectManager.getInstance().getBrands(new ObjectListener<List<Brand>>() {
            @Override
            public void onSuccess(List<Brand> brands) {
                // Stops the pull-to-refresh spinner as soon as data arrives, before the brands are
                // regrouped.
                BrandCategoryListFragment.this.swipeRefreshLayout.setRefreshing(false);
                // Sorts by name ignoring case, and a null name counts as an empty string so it
                // sorts first; the grouping below needs this order to keep each initial letter
                // together.
                Collections.sort(brands, new Comparator<Brand>() {
                    @Override
                    public int compare(Brand lhs, Brand rhs) {
                        String lhsName = lhs.getName() == null ? "" : lhs.getName().toLowerCase();
                        String rhsName = rhs.getName() == null ? "" : rhs.getName().toLowerCase();
                        return lhsName.compareTo(rhsName);
                    }
                });
                // stb is the bucket being filled now; each new bucket goes into both lists, so
                // here the two lists hold the same bucket objects.
                StoreAndBrand stb = null;
                BrandCategoryListFragment.this.storeAndBrandList = new ArrayList<StoreAndBrand>();
                originalStoreAndBrandList = new ArrayList<StoreAndBrand>();
                // Example: the sorted names adidas, Asics, Nike give bucket A with adidas and
                // Asics, then bucket N with Nike.
                for (Brand brand : brands) {
                    // The first brand always opens a bucket, labelled * when its name is empty or
                    // isStar accepts its first character, and otherwise labelled with that
                    // character in upper case.
                    if (stb == null) {
                        stb = new StoreAndBrand();
                        if (brand.getName() != null && brand.getName().length() > 0) {
                            if (isStar(brand.getName().substring(0, 1))) {
                                stb.setStartChar("*");
                            } else {
                                stb.setStartChar(brand.getName().substring(0, 1).toUpperCase());
                            }
                        } else {
                            stb.setStartChar("*");
                        }
                        stb.getBrands().add(brand);
                        BrandCategoryListFragment.this.storeAndBrandList.add(stb);
                        originalStoreAndBrandList.add(stb);
                    } else {
                        // A brand joins the current bucket when its first character, in upper
                        // case, equals the bucket label.
                        if (brand.getName() != null && brand.getName().length() > 0 && stb.getStartChar().equals(brand.getName().substring(0, 1).toUpperCase())) {
                            stb.getBrands().add(brand);
                        } else {
                            // Names whose first character isStar accepts go into whichever bucket
                            // is current instead of opening a new one.
                            if (brand.getName() != null && brand.getName().length() > 0 && isStar(brand.getName().substring(0, 1))) {
                                stb.getBrands().add(brand);
                            } else {
                                // Any other brand opens a new bucket; a null or empty name sets no
                                // label on it.
                                stb = new StoreAndBrand();
                                if (brand.getName() != null && brand.getName().length() > 0) {
                                    stb.setStartChar(brand.getName().substring(0, 1).toUpperCase());
                                }
                                stb.getBrands().add(brand);
                                BrandCategoryListFragment.this.storeAndBrandList.add(stb);
                                originalStoreAndBrandList.add(stb);
                            }
                        }

                    }
                }
                // A first bucket labelled 0 is relabelled *; both lists hold that same first
                // bucket, so both calls set the same object.
                if (BrandCategoryListFragment.this.storeAndBrandList.size() > 0 && BrandCategoryListFragment.this.storeAndBrandList.get(0).getStartChar().equalsIgnoreCase("0")) {
                    BrandCategoryListFragment.this.storeAndBrandList.get(0).setStartChar("*");
                    originalStoreAndBrandList.get(0).setStartChar("*");
                }
                // Rebuilds the letter button grid from the new buckets; the empty filter after it
                // swaps the adapter's list for a copy, so the displayed list is kept apart from
                // the master list.
                createButtonsGrid();
                adapter.setStoreAndBrandList(BrandCategoryListFragment.this.storeAndBrandList);
                filterStoreAndBrandList("");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error) {

                // Every fetch failure, whatever its cause, is shown as the no-internet error page.
                BrandCategoryListFragment.this.swipeRefreshLayout.setRefreshing(false);
                BrandCategoryListFragment.this.showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });
    }

    @Override
    public void reload() {
        // A reload fetches from ObjectManager again and regroups from scratch.
        doBackgroundJob();
    }

    /**
     * Non-empty text builds new buckets holding copies of the brands whose name contains the text,
     * ignoring case, and drops buckets with no match; empty or null text shows a shallow copy of
     * the master list. Example: ik over A (adidas, Asics) and N (Nike) leaves only N with Nike.
     * Nothing happens while the master list is null.
     */
    private void filterStoreAndBrandList(String s) {
        if (s != null && s.length() > 0 && originalStoreAndBrandList != null) {
            storeAndBrandList = new ArrayList<>();
            for (StoreAndBrand stb : originalStoreAndBrandList) {
                List<Brand> brandList = filterBrand(s, stb.getBrands());
                if (brandList != null) {
                    StoreAndBrand newStoreAndBrand = new StoreAndBrand();
                    newStoreAndBrand.setStartChar(stb.getStartChar());
                    newStoreAndBrand.setBrands(brandList);
                    storeAndBrandList.add(newStoreAndBrand);
                }
            }
            adapter.setStoreAndBrandList(this.storeAndBrandList);
            adapter.notifyDataSetChanged();
        } else if (originalStoreAndBrandList != null) {
            storeAndBrandList = new ArrayList<>();
            storeAndBrandList.addAll(originalStoreAndBrandList);

            adapter.setStoreAndBrandList(storeAndBrandList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null instead of an empty list when no brand matches, and the caller uses that null
     * to drop the bucket; a brand with a null name never matches. Matches are new Brand objects
     * that carry only the name, id and istop.
     */
    private List<Brand> filterBrand(String filter, List<Brand> brandList) {
        List<Brand> newBrandList = null;
        for (Brand brand : brandList) {
            if (brand.getName() != null && brand.getName().toLowerCase().indexOf(filter.toLowerCase()) > -1) {
                if (newBrandList == null) {
                    newBrandList = new ArrayList<>();
                }
                Brand b = new Brand();
                b.setName(brand.getName());
                b.setId(brand.getId());
                b.setIstop(brand.isIstop());
                newBrandList.add(b);
            }
        }
        return newBrandList;
    }

    @Override
    public void createOptionMenu(Menu menu) {
        // Each text change in the action bar search view filters the list in place, a submit
        // passes the query to onSeach, and closing the view shows the full list again.
        final SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                onSeach(s);
                // Returning false lets the search view go on with its default submit handling
                // after onSeach.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterStoreAndBrandList(s);
                return true;
            }
        });

        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Lets the search view take the full available width; while it has focus the menu
                // button is hidden, and losing focus restores the navigation button through
                // setNavigationMenuButton.
                search.setMaxWidth(Integer.MAX_VALUE);
                if (focused) {
                    ((MainDrawerActivity) getActivity()).setMenuButtonVisible(!focused);
                } else {
                    setNavigationMenuButton();
                }
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                filterStoreAndBrandList("");
                // Returning false keeps the search view's default close behaviour of clearing the
                // text and collapsing.
                return false;
            }
        });
    }

    @Override
    public void onTabletOrientationChangedToPortrait() {
        reRenderLayout();
    }

    @Override
    public void onTabletOrientationChangedToLandscape() {
        reRenderLayout();
    }

    /**
     * Applies the brand column counts for the buttons and the grid, then fetches and regroups so
     * that createButtonsGrid runs again after the count change.
     */
    private void reRenderLayout() {
        headerButtonColumnCount = Constants.getMerkenButtonsGridCoulumCount();
        adapter.setColums(Constants.getMerkenGridCoulumCount());

        doBackgroundJob();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setActionbarTitle(Dictionary.get("BRANDS"));
        setSearchButtonNeedToShow(true);

        // Each resume records the brand screen under the fixed path /brands.
        AnalyticsUtil.getInstance().trackScreenAppear("/brands");
    }

    @Override
    public String getComscoreMeasureType() {
        return "index";
    }
}
