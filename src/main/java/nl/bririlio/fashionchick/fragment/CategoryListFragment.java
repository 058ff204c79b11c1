/*
 * Shows the sub-categories of one main category and opens a product list when one is picked. The
 * main category and a styleguide flag are passed in the arguments bundle. createPhoneView or
 * createTabletView reads them, copies the sub-categories and puts an ALL entry for the main
 * category first unless its id is -3. It then fills a list adapter on phones or a grid adapter on
 * tablets. A pick or a search adds a ProductListFragment over content_frame and pushes a back
 * stack entry. The adapter field holds either type, and phone clicks and tablet orientation
 * callbacks cast it back.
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
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.adapter.phone.CategoryListAdapter;
import nl.bririlio.fashionchick.adapter.tablet.TabletCategoryGridAdapter;
import nl.bririlio.fashionchick.advertisement.BannerManager;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.model.Category;
import nl.bririlio.fashionchick.model.MainCategory;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.ProductType;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;

public class CategoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static String TAG = "CategoryListFragment";
    public static String ARG_CATEGORY_LIST = "category_list";
    public static String ARG_CATEGORY_STYLEGUIDE = "category_list_styleguide";

    private ListView listView;
    private BaseAdapter adapter;

    private MainCategory category;

    private boolean isStyleguide;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Without a main category no bundle is set, so the styleguide flag is lost too and later reads
     * as false.
     */
    public static CategoryListFragment newInstance(MainCategory mainCategory, boolean isStyleguide, PageHistory pageHistory, boolean hamburgerMenu) {
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setPageHistory(pageHistory);
        fragment.hamburgerMenu = hamburgerMenu;

        if (mainCategory != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ARG_CATEGORY_LIST, mainCategory);
            bundle.putBoolean(ARG_CATEGORY_STYLEGUIDE, isStyleguide);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.category_list);
    }

    @Override
    public void createPhoneView() {
        // The flag reads as false when there are no arguments.
        isStyleguide = getArguments() != null && getArguments().getBoolean(ARG_CATEGORY_STYLEGUIDE);
        // A missing bundle or category throws inside the try and the error is only printed;
        // category then stays null, the list stays empty and no title is set.
        try {
            category = (MainCategory) getArguments().getSerializable(ARG_CATEGORY_LIST);
            setActionbarTitle(category.getName());
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        listView = (ListView) view.findViewById(R.id.category_list);
        listView.setOnItemClickListener(this);

        adapter = new CategoryListAdapter(getActivity(), BannerManager.BannerType.CATEGORY);
        listView.setAdapter(adapter);

        // Fills a separate list so that putting the ALL row at index 0 never changes the list
        // returned by getSubCategories.
        if (category != null) {
            List<Category> subCategories = new ArrayList<>();
            for (Category cat : category.getSubCategories()) {
                subCategories.add(cat);
            }
            // Unless the id is -3, a made-up first row named ALL (through Dictionary) plus the
            // category name copies the main category's id, position, image and description, so
            // picking it opens products under the main category's id.
            if (!category.getId().equals("-3")) {
                Category mainCategory = new Category();
                mainCategory.setPosition(category.getPosition());
                mainCategory.setId(category.getId());
                mainCategory.setName(Dictionary.get("ALL") + " " + category.getName());
                mainCategory.setImageUrl(category.getImageUrl());
                mainCategory.setDescription(category.getDescription());
                subCategories.add(0, mainCategory);
            }

            ((CategoryListAdapter)adapter).setMainCategories((List) subCategories);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void createTabletView() {
        // Reads the arguments the same way as the phone view, but sets no action bar title here.
        isStyleguide = getArguments() != null && getArguments().getBoolean(ARG_CATEGORY_STYLEGUIDE);
        try {
            category = (MainCategory) getArguments().getSerializable(ARG_CATEGORY_LIST);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        // No item click listener is set on tablets; taps come through the grid cell listener
        // below.
        listView = (ListView) view.findViewById(R.id.category_list);

        adapter = new TabletCategoryGridAdapter(getActivity());
        listView.setAdapter(adapter);

        if (category != null) {
            List<Category> subCategories = new ArrayList<>();
            for (Category cat : category.getSubCategories()) {
                subCategories.add(cat);
            }
            if (!category.getId().equals("-3")) {
                Category mainCategory = new Category();
                mainCategory.setPosition(category.getPosition());
                mainCategory.setId(category.getId());
                mainCategory.setName(Dictionary.get("ALL") + " " + category.getName());
                mainCategory.setImageUrl(category.getImageUrl());
                mainCategory.setDescription(category.getDescription());
                subCategories.add(0, mainCategory);
            }

            ((TabletCategoryGridAdapter)adapter).setItems(subCategories);
        }

        ((TabletCategoryGridAdapter)adapter).setCellListener(new GridListViewAdapter.CellListener<Category>() {
            @Override
            public void onCellClicked(View cell, Category object, int row, int col) {
                // Opens the products of the tapped cell's category by id and category type; the
                // page history pairs this page's path with the main category name.
                HashMap<String, String> params = new HashMap<>();
                params.put("id", object.getId());
                params.put("type", ProductType.Category.getName());

                getFragmentManager().beginTransaction()
                        .add(R.id.content_frame, ProductListFragment.newInstance(params, object.getName(), false, category.getName(),
                                new PageHistory(getPageHistory().getPage(),category.getName()), false))
                        .addToBackStack(TAG)
                        .commit();

            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doBackgroundJob() {
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Pull to refresh only redraws the current list
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.notifyDataSetChanged();
                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows after index 3 are shifted by one relative to the category list
        int position = i;
        // Example: row 5 reads list entry 4, while rows 0 to 3 map to themselves.
        if (i > 3) {
            position = i-1;
        }
        // The cast holds because only createPhoneView registers this click listener.
        Category category = (Category) ((CategoryListAdapter)adapter).getMainCategories().get(position);

        HashMap<String, String> params = new HashMap<>();
        params.put("id", category.getId());
        params.put("type", ProductType.Category.getName());

        // add, not replace, keeps this list in the container under the product list, and
        // addToBackStack with TAG lets Back remove the product list again.
        getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ProductListFragment.newInstance(params, category.getName(), false, this.category.getName(),
                            new PageHistory(getPageHistory().getPage(),this.category.getName()), false))
                    .addToBackStack(TAG)
                    .commit();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // The title and the analytics call need the category; the search button is shown either
        // way.
        if (category != null) {
            setActionbarTitle(category.getName());

            AnalyticsUtil.getInstance().trackScreenAppear(getAnalyticsName());
        }

        setSearchButtonNeedToShow(true);
    }

    /**
     * Uses the page path from the page history when it has one; otherwise /styleguide for
     * styleguide lists, or a slash and the lower-cased category name, so a category named Shoes
     * gives /shoes. Only called when category is not null.
     */
    private String getAnalyticsName() {
        PageHistory pageHistory = getPageHistory();
        String analyticsName;
        if (pageHistory != null && pageHistory.getPage() != null) {
            analyticsName = pageHistory.getPage();
        } else {
            analyticsName = isStyleguide ? "/styleguide" : String.format("/%s", category.getName()).toLowerCase();
        }

        return analyticsName;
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
     * Only works on tablets, where the grid adapter was created; sets the column count for the new
     * orientation and redraws without loading anything again.
     */
    private void reRenderLayout() {
        ((TabletCategoryGridAdapter) adapter).setColumnCount(Constants.getGridCoulumCount());
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a product search with the text as the q parameter and the history path /search; any
     * exception, such as one from a null category, is only printed and the screen stays as it is.
     */
    @Override
    public void onSeach(String s) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("q", s);
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ProductListFragment.newInstance(params, s, true, category.getName(), new PageHistory("/search",category.getName()), false))
                    .addToBackStack(TAG).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getComscoreMeasureType() {
        return "index";
    }
}
