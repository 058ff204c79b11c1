/*
 * Shows the home page: a list of main categories under a header, which opens the matching section
 * when a row or grid cell is tapped. One of createPhoneView or createTabletView builds the list
 * with a phone list adapter or a tablet grid adapter and sets the shared adapter field.
 * doBackgroundJob then starts the category download and wires pull-to-refresh to the same
 * download. Each download stores the result in TempStorage and pushes it into whichever adapter
 * was built. Every navigation adds the target fragment over content_frame and puts it on the back
 * stack, so back returns here.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.phone.CategoryListAdapter;
import nl.bririlio.fashionchick.adapter.tablet.TabletMainpageGridAdapter;
import nl.bririlio.fashionchick.advertisement.BannerManager;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.component.header.MainPageHeaderFactory;
import nl.bririlio.fashionchick.model.MainCategory;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.storage.TempStorage;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class MainFragment extends BaseFragment {

    public static final String TAG = "MainFragment";
    private ListView listView;
    private BaseAdapter adapter;
    private LinearLayout header;
    private SwipeRefreshLayout swipeContainer;

    private MainPageListener mainPageListener;

    /**
     * Builds the home fragment with its page history and sets the inherited hamburgerMenu flag to
     * true.
     */
    public static MainFragment newInstance(PageHistory pageHistory) {
        MainFragment fragment = new MainFragment();
        fragment.setPageHistory(pageHistory);
        fragment.hamburgerMenu = true;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {
        // Hands the activity_main layout to the base class, which inflates it into the view field
        // that the create and background methods read.
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.activity_main);
    }

    @Override
    public void createPhoneView() {
        listView = (ListView) view.findViewById(R.id.main_list);
        // The phone adapter is a CategoryListAdapter showing homepage banners; the click handler
        // and downloadArticles cast the adapter field back to this type.
        adapter = new CategoryListAdapter(getActivity(), BannerManager.BannerType.HOMEPAGE);

        // The header is created for this listView and kept in a field, so reRenderLayout can
        // remove exactly this view later.
        header = MainPageHeaderFactory.create(getActivity(), listView);


        // The header takes list position 0, which is why the click handler subtracts one from the
        // position.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AnalyticsUtil.getInstance().trackEvent("home", "click", "slider", 0l);
                // Clicks before the first download finishes find no category list and do nothing.
                if (MainFragment.this.adapter != null) {
                    if (((CategoryListAdapter) MainFragment.this.adapter).getMainCategories() != null) {

                        // skip the header row, and past position 3 one more inserted row
                        int pos = position - 1;
                        // Worked mapping: position 2 gives index 1 and position 5 gives index 3,
                        // since past position 3 two rows precede the categories.
                        if (position > 3)
                            pos = position - 2;

                        MainCategory category = ((CategoryListAdapter) MainFragment.this.adapter).getMainCategories().get(pos);
                        if (category != null) {
                            // Only categories with a non-null subcategory list navigate; any other
                            // tap is ignored. The id then picks the target: "-1" brands, "-2"
                            // webshops, "-4" sale products, "-5" news, anything else the
                            // category's own list.
                            if (category.getSubCategories() != null) {

                                if (category.getId().equals("-1")) {

                                    MainFragment.this.getFragmentManager().beginTransaction()
                                            .add(R.id.content_frame, BrandCategoryListFragment.newInstance(new PageHistory("/brands"), false))
                                            .addToBackStack("MainFragment").commit();

                                } else if (category.getId().equals("-2")) {

                                    MainFragment.this.getFragmentManager().beginTransaction()
                                            .add(R.id.content_frame, StoreCategoryListFragment.newInstance(new PageHistory("/webshops"), false))
                                            .addToBackStack("MainFragment").commit();

                                } else if (category.getId().equals("-4")) {

                                    // The sale list is requested as a product list with id "0" and
                                    // type "sale", titled with the category name.
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("id", "0");
                                    params.put("type", "sale");
                                    MainFragment.this.getFragmentManager().beginTransaction()
                                            .add(R.id.content_frame, ProductListFragment.newInstance(params, category.getName(), false, category.getName(), new PageHistory("/sale", category.getName()), false))
                                            .addToBackStack("MainFragment").commit();

                                } else if (category.getId().equals("-5")) {

                                    NewsFragment newsFragment = NewsFragment.newInstance(new PageHistory("/fashionnews"), false);

                                    MainFragment.this.getFragmentManager().beginTransaction()
                                            .add(R.id.content_frame, newsFragment)
                                            .addToBackStack("MainFragment").commit();
                                } else {
                                    // On phone the page history is the bare category name; the
                                    // tablet branch prefixes it with a slash.
                                    MainFragment.this.getFragmentManager().beginTransaction()
                                            .add(R.id.content_frame, CategoryListFragment.newInstance(category, false, new PageHistory(category.getName()), false))
                                            .addToBackStack("MainFragment").commit();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void createTabletView() {
        listView = (ListView) view.findViewById(R.id.main_list);
        // On tablet the header is added before the adapter is set, and the grid adapter reports
        // taps by cell through a CellListener instead of list positions.
        header = MainPageHeaderFactory.create(getActivity(), listView);

        listView.addHeaderView(header);
        adapter = new TabletMainpageGridAdapter(getActivity());
        listView.setAdapter(adapter);

        ((TabletMainpageGridAdapter) adapter).setCellListener(new GridListViewAdapter.CellListener<MainCategory>() {
            @Override
            public void onCellClicked(View cell, MainCategory object, int row, int col) {

                if (object != null) {
                    if (object.getSubCategories() != null) {
                        if (object.getId().equals("-1")) {//Brands
                            MainFragment.this.getFragmentManager().beginTransaction()
                                    .add(R.id.content_frame, BrandCategoryListFragment.newInstance(new PageHistory("/brands"), false))
                                    .addToBackStack("MainFragment").commit();
                        } else if (object.getId().equals("-2")) {//Shops
                            MainFragment.this.getFragmentManager().beginTransaction()
                                    .add(R.id.content_frame, StoreCategoryListFragment.newInstance(new PageHistory("/webshops"), false))
                                    .addToBackStack("MainFragment").commit();
                        } else if (object.getId().equals("-4")) {//Sales

                            HashMap<String, String> params = new HashMap<>();
                            params.put("id", "0");
                            params.put("type", "sale");
                            MainFragment.this.getFragmentManager().beginTransaction()
                                    .add(R.id.content_frame, ProductListFragment.newInstance(params, object.getName(), false, object.getName(), new PageHistory("/sale", object.getName()), false))
                                    .addToBackStack("MainFragment").commit();
                        } else if (object.getId().equals("-5")) {//News

                            NewsFragment newsFragment = NewsFragment.newInstance(new PageHistory("/fashionnews"), false);

                            MainFragment.this.getFragmentManager().beginTransaction()
                                    .add(R.id.content_frame, newsFragment)
                                    .addToBackStack("MainFragment").commit();
                        } else {
                            MainFragment.this.getFragmentManager().beginTransaction()
                                    .add(R.id.content_frame, CategoryListFragment.newInstance(object, false, new PageHistory("/" + object.getName()), false))
                                    .addToBackStack("MainFragment").commit();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void doBackgroundJob() {
        ((MainDrawerActivity) getActivity()).setActionbarTitle(null);
        downloadArticles();

        // swipeContainer is assigned here, after the first request has started; both download
        // callbacks stop its spinner.
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadArticles();
            }
        });
    }

    private void downloadArticles() {
        // Fetches main categories through ObjectManager. The success path casts the adapter by
        // DeviceUtil.isTablet(), so it relies on the create method for the same device type having
        // run first.
        ObjectManager.getInstance().getMainCategories(new ObjectListener<List<MainCategory>>() {
            @Override
            public void onSuccess(List<MainCategory> mainCategories) {

                // The downloaded list is also kept in TempStorage.
                TempStorage.getInstance().setMainCategories(mainCategories);

                // The tablet grid takes the list through setItems. The phone adapter takes it
                // through setMainCategories, which gives the click handler its lookup list.
                if (DeviceUtil.isTablet()) {
                    ((TabletMainpageGridAdapter) MainFragment.this.adapter).setItems(mainCategories);
                    ((TabletMainpageGridAdapter) MainFragment.this.adapter).notifyDataSetChanged();
                } else {
                    ((CategoryListAdapter) MainFragment.this.adapter).setMainCategories(mainCategories);
                }

                MainFragment.this.adapter.notifyDataSetChanged();
                MainFragment.this.swipeContainer.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Any failure stops the spinner and shows the no-internet error page, whatever the
                // cause.
                MainFragment.this.swipeContainer.setRefreshing(false);
                throwable.printStackTrace(System.err);
                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });
    }

    @Override
    public void reload() {
        downloadArticles();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each time the page returns it resets the title, shows the search button and reports the
        // "/homepage" screen.
        setActionbarTitle(null);
        setSearchButtonNeedToShow(true);
        AnalyticsUtil.getInstance().trackScreenAppear("/homepage");
    }

    @Override
    public void onSeach(String query) {
        // A search opens a product list with the query as parameter "q" and as its title. Any
        // exception from building or committing the transaction is printed and swallowed.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("q", query);

            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ProductListFragment.newInstance(params, query, true, "", new PageHistory("/search"), false))
                    .addToBackStack("MainFragment").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabletOrientationChangedToLandscape() {
        reRenderLayout();
    }

    @Override
    public void onTabletOrientationChangedToPortrait() {
        reRenderLayout();
    }

    /**
     * Called on both tablet orientation changes. It swaps in a freshly built header and applies
     * the grid column count from Constants. The cast to TabletMainpageGridAdapter means this must
     * only run after createTabletView.
     */
    private void reRenderLayout() {
        listView.removeHeaderView(header);

        header = MainPageHeaderFactory.create(getActivity(), listView);

        listView.addHeaderView(header);

        ((TabletMainpageGridAdapter) adapter).setColumnCount(Constants.getGridCoulumCount());

        adapter.notifyDataSetChanged();
    }

    public MainPageListener getMainPageListener() {
        return mainPageListener;
    }

    public void setMainPageListener(MainPageListener mainPageListener) {
        this.mainPageListener = mainPageListener;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public String getComscoreMeasureType() {
        // Measure type this page reports, "home".
        return "home";
    }

    public interface MainPageListener {
        public void onPageLoaded();
    }

}
