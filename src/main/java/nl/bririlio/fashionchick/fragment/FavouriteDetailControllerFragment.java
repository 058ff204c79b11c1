/*
 * Shows favourite products one per page in a swipeable pager, with the action bar showing the
 * current product's title and its "n FROM total" position. newInstance packs the list, the start
 * index and the filter criteria into the argument bundle. createPhoneView, which tablets also use,
 * reads them back, builds the ProductPagerAdapter, moves to the start index and records an
 * analytics screen view. A page-change listener keeps the title and analytics in step with the
 * selected page, while the scroll callback toggles each page's left and right arrows through
 * setArrowsVisible and setPagerButtons. The scrolling flag is shared by those callbacks so the
 * arrows are hidden once per drag, not on every scroll frame.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.ProductPagerAdapter;
import nl.bririlio.fashionchick.component.FCViewPager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

public class FavouriteDetailControllerFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in createPhoneView, so both sides must use
     * the same key.
     */
    public static final String ARG_PRODUCT_LIST = "extra_product_list";
    public static final String ARG_PRODUCT_POSITION = "extra_product_position";
    public static final String ARG_FILTERS = "extra_filters";

    /**
     * Becomes true on the first scroll frame with a non-zero pixel offset and false again once the
     * offset returns to zero, which stops onPageScrolled from hiding the arrows on every frame of
     * one drag.
     */
    private boolean scrolling = false;

    private ArrayList<Product> productList;

    private FCViewPager pager;
    private ProductPagerAdapter adapter;
    /**
     * Taken from productList.size() and shown as the title's denominator, e.g. "FROM 5" for a
     * five-item list.
     */
    private Integer totalCount;
    private FilterCriteria filterCriteria;

    /**
     * Arguments are attached only when both pList and position are non-null, and createPhoneView
     * reads them through getArguments(), so callers must pass both. filterCriteria may be null and
     * is stored as given.
     */
    public static FavouriteDetailControllerFragment newInstance(ArrayList<Product> pList, Integer position, PageHistory pageHistory, FilterCriteria filterCriteria) {
        FavouriteDetailControllerFragment fragment = new FavouriteDetailControllerFragment();
        fragment.setPageHistory(pageHistory);

        if (pList != null && position != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ARG_PRODUCT_LIST, pList);
            bundle.putSerializable(ARG_PRODUCT_POSITION, position);
            bundle.putSerializable(ARG_FILTERS, filterCriteria);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.product_base);
    }

    @Override
    public void createPhoneView() {
        // Reads back what newInstance stored; the list must hold at least one product because the
        // title below reads index 0.
        productList = (ArrayList<Product>) getArguments().getSerializable(ARG_PRODUCT_LIST);
        filterCriteria = (FilterCriteria) getArguments().getSerializable(ARG_FILTERS);
        totalCount = productList.size();

        pager = (FCViewPager) view.findViewById(R.id.product_pager);

        adapter = new ProductPagerAdapter((MainDrawerActivity) getActivity(), productList, totalCount, "favorite", "favorite", this, filterCriteria);
        pager.setAdapter(adapter);

        // Shows the first product's title because a fresh pager starts at index 0. The listener is
        // added before setCurrentItem, so jumping to a later start index fires onPageSelected and
        // replaces this title.
        if (productList.get(0).getTitle() != null) {
            setActionbarTitle(productList.get(0).getTitle(), "1", Dictionary.get("FROM") + " " + totalCount, 0);
        } else {
            setActionbarTitle("", "1", Dictionary.get("FROM") + " " + totalCount, 0);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Hide the arrows while a page is being dragged, show them again once it settles
            @Override
            public void onPageScrolled(int i, float v, int scrollPosition) {
                // scrollPosition is the current page's pixel offset, and 0 means the pager has
                // settled, so the arrows are recomputed for the page now shown.
                if (scrollPosition < 1) {
                    setArrowsVisible(true);
                    scrolling = false;
                } else if (scrollPosition > 0 && !scrolling) {
                    setArrowsVisible(false);
                    scrolling = true;
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Page numbers are shown 1-based: index 2 of a 5-item list gives "3" and "FROM 5".
                AnalyticsUtil.getInstance().trackScreenAppear(getAnalyticsName(i));

                if (productList.get(i).getTitle() != null) {
                    setActionbarTitle(productList.get(i).getTitle(), "" + (i + 1), Dictionary.get("FROM") + " " + String.valueOf(totalCount), 0);
                } else {
                    setActionbarTitle("", "" + (i + 1), Dictionary.get("FROM") + " " + String.valueOf(totalCount), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Index 0 needs no move because the pager already shows the first page. The analytics call
        // below runs for every start index, including 0, where onPageSelected does not fire.
        Integer pos = (Integer) getArguments().getSerializable(ARG_PRODUCT_POSITION);
        if (pos > 0) {
            pager.setCurrentItem(pos);
        }
        AnalyticsUtil.getInstance().trackScreenAppear(getAnalyticsName(pos));
    }

    @Override
    public void createTabletView() {
        // Tablets use the same single-pager layout as phones.
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {

    }

    /**
     * Walks only the pager's attached child views, the pages it has loaded and not one view per
     * product, and either hides both arrows or lets setPagerButtons decide each direction.
     */
    private void setArrowsVisible(boolean isVisible) {
        for (int pageCount = 0; pageCount < pager.getChildCount(); pageCount++) {
            View tempView = pager.getChildAt(pageCount);
            View leftArrow = tempView.findViewById(R.id.product_pager_left);
            View rightArrow = tempView.findViewById(R.id.product_pager_right);
            if (isVisible) {
                setPagerButtons(leftArrow, rightArrow);
            } else {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }
        }
    }

    public String getAnalyticsName(int pos) {
        return getAnalyticsName(productList.get(pos));
    }

    public String getAnalyticsName(Product product) {
        return String.format("%s/%s", "/wardrobe", product.getTitle());
    }

    /**
     * Visibility follows the pager's current item, not the page holding the buttons, so every
     * attached page shows the same arrows. Both start hidden; left shows only after the first item
     * and right only before the last. With 3 items at index 1 both show, and at index 2 only left
     * shows. A page lacking either arrow is left unchanged.
     */
    private void setPagerButtons(View btnLeft, View btnRight) {

        if (btnRight == null || btnLeft == null) {
            return;
        }
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
        if (pager.getCurrentItem() > 0) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound is checked again at click time because the current item can change
                    // after the listener was set.
                    if (pager.getCurrentItem() > 0) pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            });
        }
        if (pager.getCurrentItem() < productList.size() - 1) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() < productList.size())
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            });
        }
    }

    @Override
    public void onTabletOrientationChangedToLandscape() {
        reRenderFragment();
    }

    /**
     * Turns swiping on or off in the FCViewPager; pager is set only once createPhoneView has run.
     */
    public void setEnabled(boolean enabled) {
        pager.setPagingEnabled(enabled);
    }

    @Override
    public void onTabletOrientationChangedToPortrait() {
        reRenderFragment();
    }

    /**
     * Setting the same adapter again makes the pager rebuild its page views for the new
     * orientation. Setting an adapter moves the pager back to the first item, so the saved index
     * is restored afterwards.
     */
    private void reRenderFragment() {
        int position = pager.getCurrentItem();
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setSearchButtonNeedToShow(false);
    }

    @Override
    public String getComscoreMeasureType() {
        // Measure type reported for this screen: "item" here, where the favourites list reports
        // "index".
        return "item";
    }
}
