/*
 * Shows products in a swipeable pager. The factory packs a product list, category names and filter
 * criteria into the arguments, and the phone view builder unpacks them and binds an adapter to the
 * pager. It then fetches the first product fresh from the object manager. On success the first
 * list entry is replaced, the action bar title is set, the pager is re-bound at the requested page
 * and analytics are sent; on failure a no-internet error page is shown. Sharing uses the first
 * product and whatever image carries the productImage tag in the view tree.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.ProductPagerAdapter;
import nl.bririlio.fashionchick.component.FCViewPager;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.FirebaseUtil;
import nl.bririlio.fashionchick.utils.Logger;
import nl.bririlio.fashionchick.utils.ShareUtil;

@SuppressWarnings({"unchecked", "unused"})
public class ProductControllerFragment extends BaseFragment {

    public static final String ARG_FILTERS = "extra_filters";
    public static final String ARG_PRODUCT_TOTALCOUNT = "extra_product_totalcount";
    public static final String ARG_PRODUCT_LIST = "extra_product_list";
    public static final String ARG_PRODUCT_POSITION = "extra_product_position";
    public static final String ARG_PRODUCT_SOURCE = "extra_product_source";
    public static final String ARG_PRODUCT_SUBCATEGORY = "extra_product_subcategory";
    public static final String ARG_PRODUCT_CATEGORY = "extra_product_category";
    private FilterCriteria filterCriteria;
    private FCViewPager pager;
    private ProductPagerAdapter adapter;
    private ArrayList<Product> productList;
    private String category;
    private String subcategory;

    public ProductControllerFragment() {

    }

    // The arguments bundle is attached only when pList is non-null, so with a null list the
    // category, subcategory and filters are dropped as well. The page history and hamburger flag
    // are set directly on the instance rather than through the bundle.
    public static ProductControllerFragment newInstance(ArrayList<Product> pList, String category, String subcategory, PageHistory ph, FilterCriteria filterCriteria,boolean hamburger) {

        ProductControllerFragment controllerFragment = new ProductControllerFragment();
        controllerFragment.setPageHistory(ph);
        controllerFragment.hamburgerMenu = hamburger;

        if (pList != null) {
            Bundle args = new Bundle();
            args.putSerializable(ARG_PRODUCT_LIST, pList);
            args.putSerializable(ARG_PRODUCT_CATEGORY, category);
            args.putSerializable(ARG_PRODUCT_SUBCATEGORY, subcategory);
            args.putSerializable(ARG_FILTERS, filterCriteria);
            controllerFragment.setArguments(args);
        }

        return controllerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.product_base);
    }

    @Override
    public void createPhoneView() {
        // Category and subcategory were stored with putSerializable, but they are Strings, so
        // getString returns them.
        productList = (ArrayList<Product>) getArguments().getSerializable(ARG_PRODUCT_LIST);
        category = (String) getArguments().getString(ARG_PRODUCT_CATEGORY);
        subcategory = (String) getArguments().getString(ARG_PRODUCT_SUBCATEGORY);
        filterCriteria = (FilterCriteria) getArguments().getSerializable(ARG_FILTERS);

        // The same position goes to the pager and to the download, so after the refresh the pager
        // lands on page 0.
        Integer pos = 0;
        initViewPager(pos);
        downloadProduct(pos);
    }

    private void initViewPager(int position) {
        MainDrawerActivity activity = (MainDrawerActivity) getActivity();
        pager = view.findViewById(R.id.product_pager);
        // The adapter gets the same list object this fragment keeps, so replacing index 0 in
        // downloadProduct is what the adapter shows once it is re-bound.
        adapter = new ProductPagerAdapter(activity, productList, 1, category, subcategory, this, filterCriteria);
        pager.setAdapter(adapter);
    }

    public void downloadProduct(final int position) {
        downloadProduct(position,null);
    }

    // Always fetches the product at index 0, whatever the position. The position only chooses the
    // page shown after success, and a negative value skips re-binding. A non-null swipe layout has
    // its spinner stopped on both success and failure.
    public void downloadProduct(final int position, final SwipeRefreshLayout swipeRefreshLayout) {
        ObjectManager.getInstance().getProduct(productList.get(0).getId(), new ObjectListener<Product>() {
            @Override
            public void onSuccess(Product product) {
                if(swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Replaced in place rather than with a new list, because the adapter holds this
                // same list.
                productList.set(0,product);
                if (productList.get(0).getTitle() != null) {
                    // A null title becomes an empty string. The counter text is fixed at "1" and
                    // FROM plus " 1" here, not taken from the list size.
                    setActionbarTitle(productList.get(0).getTitle(), "1", Dictionary.get("FROM") + " 1", filterCriteria.getNumberOfFilters());
                } else {
                    setActionbarTitle("", "1", Dictionary.get("FROM") + " 1", filterCriteria.getNumberOfFilters());
                }
                if (position >= 0) {
                    // Setting the same adapter again makes the pager rebuild its pages from the
                    // updated list. setAdapter resets the page, so setCurrentItem has to follow
                    // it.
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(position);
                }
                AnalyticsUtil.getInstance().trackScreenAppear(getAnalyticsName(position));
                // Analytics errors are caught and logged so they cannot stop the page from
                // showing. The null check covers the fragment having left its activity while the
                // request was in flight.
                try {
                    MainDrawerActivity mainActivity = (MainDrawerActivity) getActivity();
                    if (mainActivity != null) {
                        FirebaseUtil.getInstance().trackProduct(((MainDrawerActivity) getActivity()).getFirebaseAnalytics(), productList.get(position),subcategory);
                    }
                } catch (Exception ex) {
                    Logger.error("unable to measure firebase analytics", ex);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(swipeRefreshLayout != null){
                    swipeRefreshLayout.setRefreshing(false);
                }
                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });
    }

    @Override
    public void reload() {
        // Refetches the product and returns the pager to the first page.
        downloadProduct(0);
    }

    private String getAnalyticsName(int pos) {
        return getAnalyticsName(productList.get(pos));
    }

    // Page names match without regard to case, and the title is lower-cased. For example, page
    // "/popular" with title "Red Dress" gives "/popular/red dress". Page "/women" with subpage
    // "tops" falls to the last branch and gives "/women/tops/red dress".
    public String getAnalyticsName(Product product) {
        // Without page history the unformatted pattern itself is returned
        String str = "/%s/%s/%s";
        PageHistory ph = getPageHistory();
        // Each branch calls getTitle().toLowerCase(), so once there is a page the product must
        // have a non-null title.
        if (getPageHistory() != null && ph.getPage() != null) {
            if (ph.getPage().equalsIgnoreCase("/brands") || ph.getPage().equalsIgnoreCase("/webshops")) {
                str = String.format("/%s/%s", ph.getSubpage(), product.getTitle().toLowerCase());
            } else if (ph.getPage().equalsIgnoreCase("/popular") || ph.getPage().equalsIgnoreCase("/sale")) {
                str = String.format("%s/%s", ph.getPage(), product.getTitle().toLowerCase());
            } else if (ph.getPage().equalsIgnoreCase("/search")) {
                str = String.format("%s/%s", "/search results", product.getTitle().toLowerCase());
            } else if (ph.getPage().equalsIgnoreCase("/slider")) {
                str = String.format("%s/%s/%s", "/slider", ph.getSubpage(), product.getTitle().toLowerCase());
            } else {
                str = String.format("%s/%s/%s", ph.getPage(), ph.getSubpage(), product.getTitle().toLowerCase());
            }
        }

        return str;
    }

    @Override
    public void createTabletView() {
        // Tablets build the same view as phones.
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        setShareButtonNeedToShow(true);
        setSearchButtonNeedToShow(false);
    }

    @Override
    public void loginChangeEvent() {
        // Re-renders only when the user is now logged out; a login causes no change.
        if (!AccountManager.getInstance().userIsLoggedIn()) {
            reRenderFragment();
        }
    }

    @Override
    public void share() {
        // Shares only the first product. The image is searched for by tag under the whole root
        // view, and if nothing carries the tag nothing is shared and no event is tracked.
        if(productList != null && !productList.isEmpty()) {
            Product product = productList.get(0);
            View rootView = pager.getRootView();
            if (rootView != null) {
                ImageView productImage = (ImageView) rootView.findViewWithTag("productImage");
                if (productImage != null) {
                    ShareUtil.shareWithIntent(product, getActivity(), productImage);
                    AnalyticsUtil.getInstance().trackEvent(getAnalyticsName(product), "click", "share");
                }
            }
        }
    }

    // Needs the pager, which exists only after the view has been built.
    public void setEnabled(boolean enabled) {
        pager.setPagingEnabled(enabled);
    }

    @Override
    public void onTabletOrientationChangedToLandscape() {
        reRenderFragment();
    }

    @Override
    public void onTabletOrientationChangedToPortrait() {
        reRenderFragment();
    }

    // Keeps the current page across re-binding, since setAdapter on its own would reset it.
    private void reRenderFragment() {
        int position = pager.getCurrentItem();
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    @Override
    public String getComscoreMeasureType() {
        return "item";
    }
}
