/*
 * Shows the list of outfits as a grid, using the same TabletOutfitGridAdapter on phones (one
 * column) and tablets (two columns). doBackgroundJob binds the adapter to the list, sets a fixed
 * title, wires pull-to-refresh and calls refreshPage. refreshPage fetches every outfit from the
 * ObjectManager singleton and replaces the adapter's items. A tapped cell opens an
 * OutfitDetailFragment for that outfit on the back stack.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.tablet.TabletOutfitGridAdapter;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.component.LoadMoreListView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Outfit;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

public class OutfitsFrangment extends BaseFragment implements GridListViewAdapter.CellListener {

    public final static String TAG = "OutfitsFrangment";

    protected LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected TabletOutfitGridAdapter adapter;
    protected LoadingDialog loading;
    /**
     * Set in doBackgroundJob and read again in onFragmentResume, which needs it to be non-null.
     */
    private String title;

    public static OutfitsFrangment newInstance(PageHistory pageHistory) {
        OutfitsFrangment fragment = new OutfitsFrangment();
        fragment.setPageHistory(pageHistory);
        fragment.hamburgerMenu = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceStatem) {
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.outfits);
        
    }


    @Override
    public void createPhoneView() {
        // Phones reuse the grid adapter with a single column, so each row holds one outfit.
        adapter = new TabletOutfitGridAdapter(getActivity(), this);
        adapter.setColumnCount(1);
    }

    @Override
    public void createTabletView() {
        adapter = new TabletOutfitGridAdapter(getActivity(), this);
        adapter.setColumnCount(2);
    }

    @Override
    public void doBackgroundJob() {

        // Relies on createPhoneView or createTabletView having created the adapter; the listener
        // is also passed to its constructor.
        adapter.setCellListener(this);

        listView = (LoadMoreListView) view.findViewById(R.id.outfit_list);

        listView.setAdapter(adapter);
        // A fixed English title, not looked up through Dictionary.
        title = "Outfits";

        setActionbarTitle(title.toUpperCase());
        setSearchButtonNeedToShow(false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });

        refreshPage();
    }

    public void refreshPage() {
        // The dialog is shown only when not a swipe refresh; the callbacks hide either the dialog
        // or the swipe spinner under the same check.
        if (!swipeRefreshLayout.isRefreshing()) {
            loading = new LoadingDialog(getActivity());
            loading.show();
        }
        ObjectManager.getInstance().getOutfits(new ObjectListener<List<Outfit>>() {

            @Override
            public void onSuccess(List<Outfit> outfitList) {

                // setItems swaps in the fetched list before the redraw.
                adapter.setItems(outfitList);
                adapter.notifyDataSetChanged();
                if (!swipeRefreshLayout.isRefreshing()) {
                    loading.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    loading.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Any failure shows the no-internet error page.
                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });
    }

    @Override
    public void reload() {
        refreshPage();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setActionbarTitle(title.toUpperCase());
        setSearchButtonNeedToShow(false);
        AnalyticsUtil.getInstance().trackScreenAppear("/outfits");
        super.onFragmentResume();
    }

    @Override
    public String getComscoreMeasureType() {
        return "index";
    }

    @Override
    public void onCellClicked(View cell, Object object, int row, int col) {
        // Null cells are ignored; otherwise the object is cast to Outfit and passed on, with a
        // page history of "/outfits" and the outfit title.
        if (object != null) {
            getFragmentManager().beginTransaction().add(R.id.content_frame,
                    OutfitDetailFragment.newInstance((Outfit) object, new PageHistory("/outfits", ((Outfit) object).getTitle())))
                    .addToBackStack("OutfitsFrangment").commit();
        }
    }


}
