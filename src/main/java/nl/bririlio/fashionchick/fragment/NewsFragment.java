/*
 * Shows the news article list: the phone layout uses a plain list adapter with item clicks, and
 * the tablet layout uses a multi-column grid adapter whose cell taps arrive through onCellClicked.
 * doBackgroundJob sets the title, wires pull-to-refresh and starts the first load. refreshList
 * fetches every article from the ObjectManager singleton and pushes the list into whichever
 * adapter was built. A tap on an article adds a NewsDetailFragment over content_frame on the back
 * stack, and tablet orientation changes recompute the grid's column count.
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

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.NewsListAdapter;
import nl.bririlio.fashionchick.adapter.tablet.TabletNewsListAdapter;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class NewsFragment extends BaseFragment implements GridListViewAdapter.CellListener<Article>, AdapterView.OnItemClickListener {

    public final static String TAG = "NewsFragment";
    private ListView listView;
    /**
     * Holds a NewsListAdapter on phones or a TabletNewsListAdapter on tablets; later code casts it
     * to one of the two, so each cast must match the view-building method that ran.
     */
    private BaseAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static NewsFragment newInstance(PageHistory pageHistory, boolean hamburgerMenu) {
        NewsFragment fragment = new NewsFragment();
        fragment.setPageHistory(pageHistory);
        // Both values are stored as plain instance fields here, not in an arguments Bundle.
        fragment.hamburgerMenu = hamburgerMenu;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, R.layout.news);
    }

    @Override
    public void createPhoneView() {
        listView = (ListView) view.findViewById(R.id.news_list);
        adapter = new NewsListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setClickable(true);
        // Only the phone list gets an item-click listener; onItemClick casts the adapter to
        // NewsListAdapter.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void createTabletView() {
        listView = (ListView) view.findViewById(R.id.news_list);
        // The column count comes from Constants, and taps reach onCellClicked through the cell
        // listener rather than through the ListView.
        adapter = new TabletNewsListAdapter(getActivity());
        ((TabletNewsListAdapter) adapter).setColumnCount(Constants.getNewsGridCoulumCount());
        listView.setAdapter(adapter);
        listView.setClickable(true);
        ((TabletNewsListAdapter) adapter).setCellListener(this);
    }

    @Override
    public void doBackgroundJob() {
        setActionbarTitle(Dictionary.get("NEWS").toUpperCase());
        // refreshList reads this field, so it has to be assigned before the first refreshList call
        // just below.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        refreshList();
    }

    private void refreshList() {
        // A new dialog is built on every call but shown only when the load was not started by a
        // swipe, so the swipe spinner and the dialog never appear together; both callbacks check
        // isRefreshing again to decide which indicator to hide.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        if (!swipeRefreshLayout.isRefreshing()) {
            dialog.show();
        }
        ObjectManager.getInstance().getArticles(new ObjectListener<List<Article>>() {
            @Override
            public void onSuccess(List<Article> articleList) {
                // Clears any empty view before the new data goes in.
                listView.setEmptyView(null);
                // The device check picks the cast and setter that match the adapter created in
                // createTabletView or createPhoneView.
                if (DeviceUtil.isTablet()) {
                    ((TabletNewsListAdapter) adapter).setItems(articleList);
                } else {
                    ((NewsListAdapter) adapter).setArticleList(articleList);
                }
                adapter.notifyDataSetChanged();
                if (!swipeRefreshLayout.isRefreshing()) {
                    dialog.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Every failure is logged and shown as the no-internet error page, whatever the
                // throwable is.
                throwable.printStackTrace(System.err);
                if (!swipeRefreshLayout.isRefreshing()) {
                    dialog.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });
    }

    @Override
    public void reload() {
        // A reload fetches the whole article list again through the same path as a swipe refresh.
        refreshList();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setActionbarTitle(Dictionary.get("NEWS").toUpperCase());
        setSearchButtonNeedToShow(false);
        AnalyticsUtil.getInstance().trackScreenAppear("/fashionnews");
    }

    @Override
    public String getComscoreMeasureType() {
        return "index";
    }

    @Override
    public void onCellClicked(View cell, Article object, int row, int col) {
        // The detail page's history keeps this fragment's page and adds the article title; using
        // add rather than replace keeps this list underneath, so back returns to it.
        getFragmentManager().beginTransaction().
                add(R.id.content_frame, NewsDetailFragment.newInstance(object.getId(), null, new PageHistory(getPageHistory().getPage(), object.getTitle())))
                .addToBackStack("NewsFragment").commit();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // list positions after index 3 are one ahead of the article index
        int realPosition = pos;
        // Worked example: positions 0 to 3 map unchanged, position 4 gives index 3 and position 6
        // gives index 5.
        if (pos > 3) realPosition = pos - 1;
        Article article = ((NewsListAdapter) adapter).getArticleList().get(realPosition);

        // Unlike the tablet path, the detail history here uses the fixed page "/fashionnews"
        // instead of this fragment's own page history.
        getFragmentManager().beginTransaction().
                add(R.id.content_frame, NewsDetailFragment.newInstance(article.getId(), null, new PageHistory("/fashionnews", article.getTitle())))
                .addToBackStack("NewsFragment").commit();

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
     * Casts to the tablet adapter, so it is only reached from the tablet orientation callbacks; it
     * recomputes the column count for the new orientation and redraws the rows.
     */
    private void reRenderLayout() {
        ((TabletNewsListAdapter) adapter).setColumnCount(Constants.getNewsGridCoulumCount());
        adapter.notifyDataSetChanged();
    }
}
