/*
 * Shows a scrollable grid of products for a category or a search query and lets the user page,
 * pull to refresh, sort, filter and open a product. newInstance packs the query map, title and
 * parent name into arguments. createPhoneView or createTabletView reads them back and builds the
 * adapter and a FilterCriteria. doBackgroundJob then wires the list, its load-more and click
 * handlers and the swipe refresh, and calls refreshPage for the first load. refreshPage lazily
 * creates a ProductsSource and reloads through it, replacing the adapter's items, closing the
 * loading indicator, recording analytics and showing an error page when the list is empty or the
 * load fails.
 */
package nl.bririlio.fashionchick.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.tablet.TabletProductGridAdapter;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.component.LoadMoreListView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.dialog.SortDialog;
import nl.bririlio.fashionchick.dialog.filter.FilterDialog;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.model.ProdutsObjectListener;
import nl.bririlio.fashionchick.model.Sort;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.product.ProductsSource;
import nl.bririlio.fashionchick.product.Source;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Filter;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.FirebaseUtil;
import nl.bririlio.fashionchick.utils.Logger;

/**
 * Holds one product list screen; the adapter owns the shown items, while source keeps paging, sort
 * and search state between reloads.
 */
public class ProductListFragment extends BaseFragment {
    public static final String TAG = "ProductListFragment";
    /**
     * Argument keys; title and parent name are stored as serializables, so every reader casts
     * getSerializable back to String.
     */
    public static final String ARG_PARAM_SERACH = "extra_param_search";
    public static final String ARG_PARAM_TITLE = "extra_param_title";
    public static final String ARG_PARAM_PARENT = "extra_param_parent";
    public static final String ARG_PARAM_ISSERACH = "extra_param_issearch";
    /**
     * Each full reload replaces its items and each load-more appends to them, so its list always
     * mirrors what is on screen.
     */
    protected TabletProductGridAdapter adapter;
    /**
     * The keys "type" and "id" build the source, "q" supplies search text, and the whole map is
     * passed again on every reload and next-page request.
     */
    protected HashMap<String, String> searchParams;
    protected LoadMoreListView listView;
    protected String title = "";
    /**
     * Created on the first refreshPage and then kept, so sort text and search text set on it carry
     * over to later reloads.
     */
    protected Source source;
    /**
     * Only created when a refresh is not driven by the swipe gesture; each completion callback
     * dismisses it under the same check.
     */
    protected LoadingDialog loading;
    public String parentName;
    private boolean isSearch = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Keeps the first filter list delivered by the source; later deliveries are ignored, and this
     * value is what the filter dialog is opened with.
     */
    private Filter filter;
    /**
     * Last sort picked in the sort dialog, handed back to it as the current choice.
     */
    private Sort sort;
    private FCTextView btnActionFilter;
    private FCTextView btnActionSort;
    private TextView filterBadge;
    private RelativeLayout buttonsLayout;
    private View header;
    /**
     * Turns false when the first reload finishes, whether it succeeded or failed; onFragmentResume
     * only repaints the adapter after that.
     */
    private boolean firstStart = true;
    /**
     * Makes the bar animations run once per scroll gesture rather than on every state change.
     */
    private boolean isScrolling = false;
    /**
     * Button bar height in pixels, used both as the slide distance and to size the list header.
     */
    private int buttonsLayoutHeight = 0;
    private TextView favoriteToast;
    /**
     * One instance is shared with the adapter, the source calls, the filter dialog and any opened
     * product controller, so filters chosen there affect the next reload here.
     */
    private FilterCriteria filterCriteria;

    /**
     * Arguments are attached only when searchParam is non-null; the page history and menu flag are
     * set directly on the fragment rather than through the bundle.
     */
    public static ProductListFragment newInstance(HashMap<String, String> searchParam, String title, Boolean isSearch, String parentName, PageHistory pageHistory, boolean isHambugrerMenu) {
        ProductListFragment fragment = new ProductListFragment();
        fragment.setPageHistory(pageHistory);
        fragment.hamburgerMenu = isHambugrerMenu;
        if (searchParam != null) {
            Bundle bundle = new Bundle();

            bundle.putBoolean(ARG_PARAM_ISSERACH, isSearch);
            bundle.putSerializable(ARG_PARAM_SERACH, searchParam);
            bundle.putSerializable(ARG_PARAM_TITLE, title);
            bundle.putSerializable(ARG_PARAM_PARENT, parentName);

            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {
        // Inflates the product_list layout through the base class.
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.product_list);
    }

    @Override
    public void createPhoneView() {
        // A new FilterCriteria is made each time the view is built, so recreating the view starts
        // with no filters.
        filterCriteria = new FilterCriteria();
        favoriteToast = (TextView) view.findViewById(R.id.product_list_toast);
        isSearch = getArguments().getBoolean(ARG_PARAM_ISSERACH);
        searchParams = (HashMap<String, String>) getArguments().getSerializable(ARG_PARAM_SERACH);
        title = (String) getArguments().getSerializable(ARG_PARAM_TITLE);
        parentName = (String) getArguments().getSerializable(ARG_PARAM_PARENT);

        // Title and parent name must already be read, because getAnalyticsName builds the page
        // name from them and the adapter keeps that name.
        adapter = new TabletProductGridAdapter(getActivity(), this, getAnalyticsName(), favoriteToast, filterCriteria);

        // Only the phone layout wires these buttons; their labels come from Dictionary.
        btnActionFilter = (FCTextView) view.findViewById(R.id.action_button_filter);
        btnActionFilter.setClickable(true);
        btnActionFilter.setText(Dictionary.get("FILTER"));
        btnActionFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFilterClicked();
            }
        });
        btnActionSort = (FCTextView) view.findViewById(R.id.action_button_sort);
        btnActionSort.setClickable(true);
        btnActionSort.setText(Dictionary.get("SORTING"));
        btnActionSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortClicked();
            }
        });
    }

    @Override
    public void createTabletView() {
        // Same setup as the phone view but without the filter and sort buttons.
        filterCriteria = new FilterCriteria();
        favoriteToast = (TextView) view.findViewById(R.id.product_list_toast);
        isSearch = getArguments().getBoolean(ARG_PARAM_ISSERACH);
        searchParams = (HashMap<String, String>) getArguments().getSerializable(ARG_PARAM_SERACH);
        title = (String) getArguments().getSerializable(ARG_PARAM_TITLE);
        parentName = (String) getArguments().getSerializable(ARG_PARAM_PARENT);

        adapter = new TabletProductGridAdapter(getActivity(), this, getAnalyticsName(), favoriteToast, filterCriteria);
    }

    @Override
    public void doBackgroundJob() {
        isSearch = getArguments().getBoolean(ARG_PARAM_ISSERACH);
        searchParams = (HashMap<String, String>) getArguments().getSerializable(ARG_PARAM_SERACH);
        title = (String) getArguments().getSerializable(ARG_PARAM_TITLE);
        parentName = (String) getArguments().getSerializable(ARG_PARAM_PARENT);

        // Binds the adapter made in createPhoneView or createTabletView, so one of those must have
        // run first.
        listView = (LoadMoreListView) view.findViewById(R.id.product_list);
        listView.setAdapter(adapter);

        adapter.setCellListener(new GridListViewAdapter.CellListener<Product>() {
            @Override
            public void onCellClicked(View cell, Product object, int row, int col) {
                // The position is the index of the first product whose id equals the clicked
                // product's id.
                int pos = 0;
                for (Product p : adapter.getItems()) {
                    if (p.getId().equals(object.getId()))
                        break;
                    pos++;
                }

                // Clicks do nothing until refreshPage has created the source.
                if (source != null) {
                    // Subpage defaults to the title; on a "/slider" page with a subpage set, that
                    // subpage is used instead, e.g. page "/slider", subpage "spring" passes
                    // "spring".
                    String subpage = title;
                    PageHistory pageHistory = getPageHistory();
                    if (pageHistory != null && pageHistory.getPage() != null && pageHistory.getPage().equals("/slider")) {
                        if (pageHistory.getSubpage() != null) {
                            subpage = pageHistory.getSubpage();
                        }
                    }

                    List<Product> products = adapter.getItems();

                    // The controller is given a one-item list holding just the clicked product.
                    List<Product> pList = new ArrayList<>();
                    pList.add(products.get(pos));

                    // The controller is added on top of this fragment rather than replacing it, so
                    // back returns to the list with its scroll state; commitAllowingStateLoss lets
                    // the commit go through even after state has been saved.
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.content_frame, ProductControllerFragment.newInstance((ArrayList<Product>) pList, parentName, ProductListFragment.this.title, new PageHistory(pageHistory != null ? pageHistory.getPage() : null, subpage), filterCriteria, false))
                            .addToBackStack(TAG)
                            .commitAllowingStateLoss();
                }
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page with the same query map and filter criteria used by the
                // full reload.
                source.loadNextPage(new ProdutsObjectListener<List<Product>>() {
                    @Override
                    public void onSuccess(List<Product> products) {
                        // Builds a new list of old items followed by the new page, e.g. 20 shown
                        // plus 20 loaded gives 40, then ends the load-more state.
                        List<Product> newProduct = new ArrayList<>();
                        newProduct.addAll(adapter.getItems());
                        newProduct.addAll(products);
                        adapter.setItems(newProduct);
                        adapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // On failure the items stay as they were and only the load-more state is
                        // ended.
                        throwable.printStackTrace(System.err);
                        listView.onLoadMoreComplete();
                    }

                    @Override
                    public void onFilterListLoaded(Filter filter) {
                        // A filter list arriving here is kept only if none was stored before, and
                        // it also ends the load-more state.
                        if (ProductListFragment.this.filter == null) {
                            ProductListFragment.this.filter = filter;
                        }
                        listView.onLoadMoreComplete();
                    }
                }, searchParams, filterCriteria);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Starts the refresh spinner 100 pixels down while keeping the layout's default end
        // offset.
        swipeRefreshLayout.setProgressViewOffset(false, 100, swipeRefreshLayout.getProgressViewEndOffset());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs the same reload as the first load; because isRefreshing is then
                // true, no loading dialog is shown and the spinner is stopped instead.
                refreshPage(null);
            }
        });

        // First load of the list.
        refreshPage(null);

        // On phones the button bar hides while the list scrolls and returns when it stops.
        if (!DeviceUtil.isTablet()) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Scroll state 0 is idle and values above 0 are touch scroll or fling, so a
                    // fling that follows a touch scroll does not restart the hide animation.
                    if (scrollState > 0 && !isScrolling) {
                        isScrolling = true;
                        onScrollStart();
                    } else if (scrollState == 0 && isScrolling) {
                        isScrolling = false;
                        onScrollStop();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // getDimension returns pixels; rounding gives the whole-pixel height used below.
            buttonsLayoutHeight = Math.round(getActivity().getResources().getDimension(R.dimen.FC_productlist_buttons_height));

            // Empty header keeps the first row clear of the overlaying buttons bar
            header = new View(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The header is 5 pixels shorter than the bar, e.g. a 120-pixel bar gives a 115-pixel
            // header.
            params.height = buttonsLayoutHeight - 5;
            header.setLayoutParams(params);
            listView.addHeaderView(header);

            buttonsLayout = (RelativeLayout) view.findViewById(R.id.buttonsLayout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Slides the bar up by its own height over 200 ms and sets it GONE when the slide ends, so it
     * stops taking space.
     */
    public void onScrollStart() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -1 * buttonsLayoutHeight);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                buttonsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(200);
        buttonsLayout.startAnimation(animation);
    }

    /**
     * Makes the bar visible as the animation starts, then slides it from above back to its place
     * over 200 ms.
     */
    private void onScrollStop() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, -1 * buttonsLayoutHeight, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                buttonsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(200);
        buttonsLayout.startAnimation(animation);
    }

    /**
     * Example: no page history, parent "Women", title "Boots" gives "/Women/Boots"; page "/brands"
     * gives "/brands/boots" with the title lowercased; "/sale" or "/popular" in any case gives
     * just the page; exactly "/slider" gives "/slider/" plus the subpage.
     */
    private String getAnalyticsName() {
        PageHistory pageHistory = getPageHistory();
        String pageName;
        if (pageHistory == null || pageHistory.getPage() == null) {
            pageName = String.format("/%s/%s", parentName, title);
        } else {
            pageName = String.format("%s/%s", pageHistory.getPage(), title.toLowerCase());
            if (pageHistory.getPage().equalsIgnoreCase("/sale") || pageHistory.getPage().equalsIgnoreCase("/popular")) {
                pageName = pageHistory.getPage();
            } else if (pageHistory.getPage().equals("/slider")) {
                pageName = String.format("%s/%s", pageHistory.getPage(), pageHistory.getSubpage());
            }
        }
        return pageName;
    }

    @Override
    public void refreshPage(String adjustEventToken) {
        // Delegates with no refresh listener.
        refreshPage(null, adjustEventToken);
    }

    /**
     * Runs a full reload: updates the filter badge, shows a loading indicator, makes sure the
     * source exists, then replaces the list from the source's callbacks.
     */
    public void refreshPage(final PageRefreshListener pageRefreshListener, final String adjustEventToken) {
        // On a tablet the badge count goes to the activity; otherwise the phone buttons set up in
        // createPhoneView are updated here.
        if (DeviceUtil.isTablet() && filterCriteria != null) {
            ((MainDrawerActivity) getActivity()).setFilterBadge(filterCriteria.getNumberOfFilters());
        } else {
            btnActionFilter.setBackgroundColor(getActivity().getResources().getColor(R.color.fc_black));
            filterBadge = (TextView) view.findViewById(R.id.action_button_filter_badge);
            // Example: two active filters show a badge reading "2" and recolour the button; with
            // zero the badge is hidden and the button stays black. Locale.ROOT keeps the digits
            // ASCII.
            int filterNumber = filterCriteria.getNumberOfFilters();
            if (filterNumber > 0) {
                filterBadge.setText(String.format(Locale.ROOT, "%d", filterNumber));
                filterBadge.setVisibility(View.VISIBLE);
                btnActionFilter.setBackgroundColor(getActivity().getResources().getColor(R.color.fc_filter_tablet_button_color));
            } else {
                filterBadge.setVisibility(View.GONE);
            }
        }

        if (!swipeRefreshLayout.isRefreshing()) {
            loading = new LoadingDialog(getActivity());
            loading.show();
        }

        // The source is built once from "type" and "id"; later changes to those values do not
        // rebuild it.
        if (source == null) {
            source = new ProductsSource(searchParams.get("type"), searchParams.get("id"));
        }
        // Search text is set again on every refresh so the source always queries with "q".
        if (isSearch) {
            source.setSearchText(searchParams.get("q"));
        }
        source.reloadProducts(new ProdutsObjectListener<List<Product>>() {
            @Override
            public void onSuccess(final List<Product> products) {
                // Items are replaced before any check for an empty result, so the empty case below
                // reads the new list.
                adapter.setItems(products);
                adapter.notifyDataSetChanged();

                if (!swipeRefreshLayout.isRefreshing()) {
                    loading.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // A token passed in wins and the title stays the Firebase category; otherwise the
                // page picks both, so "/popular" sends "/popular" as category, and an unknown or
                // missing page falls back to the title.
                if (products != null) {
                    String eventToken, categoryString;
                    categoryString = title;
                    if (adjustEventToken == null) {
                        PageHistory pageHistory = getPageHistory();
                        if (pageHistory != null && pageHistory.getPage() != null && !pageHistory.getPage().isEmpty()) {
                            if (pageHistory.getPage().equals("/search")) {
                                eventToken = "gvdiok";
                                categoryString = "/search";
                            } else if (pageHistory.getPage().equals("/popular")) {
                                eventToken = "mj71mv";
                                categoryString = "/popular";
                            } else if (pageHistory.getPage().equals("/sale")) {
                                eventToken = "on824g";
                                categoryString = "/sale";
                            } else if (pageHistory.getPage().equals("/brands")) {
                                eventToken = "wenhlt";
                                categoryString = "/brands";
                            } else if (pageHistory.getPage().equals("/webshops")) {
                                eventToken = "xxqdgh";
                                categoryString = "/webshops";
                            } else {
                                eventToken = "fldc78";
                                categoryString = title;
                            }
                        } else {
                            eventToken = "fldc78";
                            categoryString = title;
                        }
                    } else {
                        eventToken = adjustEventToken;
                    }

                    firebaseMeasure(categoryString);
                    measureProducts(eventToken);
                }

                // A null or empty result shows the no-product error page; for a search it also
                // records the no-results screen, otherwise the results screen.
                if (adapter.getItems() == null || adapter.getItems().size() < 1) {
                    showErrorPage(MainDrawerActivity.ErrorType.NO_PRODUCT);
                    if (isSearch) {
                        AnalyticsUtil.getInstance().trackScreenAppear("/search no results");
                    }
                } else {
                    try {
                        if (isSearch) {
                            AnalyticsUtil.getInstance().trackScreenAppear("/search results");
                        }
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }
                }

                // Set after a successful load so resumes may repaint the grid.
                firstStart = false;

                if (pageRefreshListener != null) {
                    pageRefreshListener.onRefreshed();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The loading indicator is closed and the listener told before the no-internet
                // error page is shown.
                throwable.printStackTrace(System.err);
                if (!swipeRefreshLayout.isRefreshing()) {
                    loading.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                firstStart = false;

                if (pageRefreshListener != null) {
                    pageRefreshListener.onRefreshed();
                }

                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }

            @Override
            public void onFilterListLoaded(Filter filter) {
                // A filter list arriving also closes the loading indicator, and the first one
                // received is kept for the filter dialog.
                if (!swipeRefreshLayout.isRefreshing()) {
                    loading.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (ProductListFragment.this.filter == null) {
                    ProductListFragment.this.filter = filter;
                }

                if (pageRefreshListener != null) {
                    pageRefreshListener.onFilterLoaded(filter);
                }
            }
        }, searchParams, filterCriteria);
    }

    @Override
    public void reload() {
        // A reload is a full refresh with no event token.
        refreshPage(null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (DeviceUtil.isTablet()) {
            setActionbarTitle(title, filterCriteria.getNumberOfFilters());
        } else {
            setActionbarTitle(title);
        }
        setSearchButtonNeedToShow(true);

        PageHistory pageHistory = getPageHistory();
        if (pageHistory != null && pageHistory.getPage() != null && !pageHistory.getPage().equals("/search")) {
            AnalyticsUtil.getInstance().trackScreenAppear(getAnalyticsName());
        }

        if (!firstStart) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSeach(String query) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("q", query);

            ProductListFragment f = ProductListFragment.newInstance(params, query, true, parentName, new PageHistory("/search"), false);
            // The page history is replaced with one whose page is "/search", which sends
            // analytics, event tokens and screen tracking down their search branches.
            PageHistory pageHistory = new PageHistory();
            pageHistory.setPage("/search");
            f.setPageHistory(pageHistory);
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, f)
                    .addToBackStack(TAG)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFavouritesChanged() {
        // Repaints the cells so favourite markers match the new state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getComscoreMeasureType() {
        // Measurement type reported for list screens.
        return "index";
    }

    @Override
    public void onSortClicked() {
        final SortDialog dialog = new SortDialog(getActivity(), sort, new SortDialog.SortDialogListener() {
            @Override
            public void onItemClicked(Sort sort) {
                ProductListFragment.this.sort = sort;
                ProductListFragment.this.source.setSortText(sort.getValue());
                ProductListFragment.this.refreshPage("53nybb");
                ProductListFragment.this.listView.smoothScrollToPosition(0);
            }
        });
        dialog.show();
    }

    @Override
    public void onFilterClicked() {
        FilterDialog dialog = new FilterDialog(getActivity(), filter, this, filterCriteria);
        dialog.setFilterDialogListener(new FilterDialog.FilterDialogListener() {
            @Override
            public void onSelected() {
                ProductListFragment.this.listView.smoothScrollToPosition(0);
            }
        });
        dialog.show();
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
        // Column count comes from Constants and the grid is redrawn with it.
        adapter.setColumnCount(Constants.getGridCoulumCount());
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends a "view_item_list" event with the category; with no activity nothing is sent, and
     * errors are logged, not thrown, so a reload always completes.
     */
    private void firebaseMeasure(String categoryName) {
        Bundle eventParams = new Bundle();
        eventParams.putString("item_category", categoryName);

        try {
            MainDrawerActivity activity = (MainDrawerActivity) getActivity();
            if (activity != null) {
                FirebaseUtil.getInstance().trackEvent(activity.getFirebaseAnalytics(), "view_item_list", eventParams);
            }
        } catch (Exception ex) {
            Logger.error("unable to measure firebase analytics", ex);
        }
    }

    /**
     * Copies the first min(size, 3) products into an array, e.g. 5 items give 3 and 2 items give
     * 2, while a null or empty list gives none.
     */
    private void measureProducts(String eventToken) {
        List<Product> productList = adapter.getItems();
        int productCounter = 0;

        if (productList != null && !productList.isEmpty()) {
            if (productList.size() >= 3) {
                productCounter = 3;
            } else if (productList.size() == 2) {
                productCounter = 2;
            } else if (productList.size() == 1) {
                productCounter = 1;
            }

            if (productCounter > 0) {
                Product[] products = new Product[productCounter];
                for (int i = 0; i < productCounter; i++) {
                    products[i] = productList.get(i);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result through to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginChangeEvent() {
        // Repaints the cells after the login state changes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Callback for refreshPage: onRefreshed follows a finished reload, successful or failed, and
     * onFilterLoaded follows each filter list delivered by the reload.
     */
    public interface PageRefreshListener {
        void onRefreshed();

        void onError(Throwable throwable);

        void onFilterLoaded(Filter filter);
    }
}
