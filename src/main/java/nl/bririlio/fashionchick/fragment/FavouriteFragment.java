/*
 * Lists the signed-in user's favourite products in a pull-to-refresh grid, or an empty panel with
 * a login button when there are no favourites or nobody is signed in. doBackgroundJob wires views
 * and listeners after createPhoneView or createTabletView has built the adapter.
 * getFavoritesFromAPI then loads the products and switches between the grid and the empty panel.
 * It runs on resume, on pull-to-refresh, after a login and whenever favourites change, and each
 * successful load clears FavoriteManager and refills it from the result. A click opens
 * FavouriteDetailControllerFragment holding only that product, and a counter in UserDefaults
 * decides when an info dialog appears.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.tablet.TabletProductGridAdapter;
import nl.bririlio.fashionchick.api.LoginHelper;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.component.LoadMoreListView;
import nl.bririlio.fashionchick.dialog.FavoriteInformDialog;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.AccountManager;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.storage.UserDefaults;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

public class FavouriteFragment extends BaseFragment {

    public static final String TAG = "FavouriteFragment";
    private LoadMoreListView listView;
    private TabletProductGridAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    private TextView favoriteToast;
    private RelativeLayout emptyView;

    public FavouriteFragment() {
    }

    public static FavouriteFragment newInstance(PageHistory pageHistory) {
        FavouriteFragment fragment = new FavouriteFragment();
        fragment.setPageHistory(pageHistory);
        fragment.hamburgerMenu = true;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceStatem) {
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.favorite_list);
    }

    @Override
    public void createPhoneView() {
        favoriteToast = (TextView) view.findViewById(R.id.product_list_toast);
        // "/wardrobe" is the same path string this screen passes to its analytics calls, to the
        // login flow and to the detail fragment's page history.
        adapter = new TabletProductGridAdapter(getActivity(), this, "/wardrobe", favoriteToast, new FilterCriteria());
        // The phone grid uses two columns; the tablet variant below keeps the adapter's own column
        // setting.
        adapter.setColumnCount(2);
    }

    @Override
    public void createTabletView() {
        favoriteToast = (TextView) view.findViewById(R.id.product_list_toast);
        adapter = new TabletProductGridAdapter(getActivity(), this, "/wardrobe", favoriteToast, new FilterCriteria());
    }

    @Override
    public void doBackgroundJob() {

        setActionbarTitle(Dictionary.get("WARDROBE"));

        listView = (LoadMoreListView) view.findViewById(R.id.product_list);
        // Starts with an empty list so the grid has an adapter before any load; the real items
        // arrive from getFavoritesFromAPI.
        adapter.setItems(new ArrayList<Product>());
        listView.setAdapter(adapter);

        adapter.setCellListener(new GridListViewAdapter.CellListener<Product>() {
            @Override
            public void onCellClicked(View cell, Product object, int row, int col) {
                // Finds the clicked product's index by matching ids, not instances, in the
                // adapter's current items.
                int pos = 0;
                for (Product p : adapter.getItems()) {
                    if (p.getId().equals(object.getId())) {
                        break;
                    }
                    pos++;
                }

                AnalyticsUtil.getInstance().trackEvent("/wardrobe", "click", object.getTitle());

                // Only the clicked product is opened in the detail pager
                ArrayList<Product> pList = new ArrayList<>();
                pList.add(adapter.getItems().get(pos));
                // The detail fragment gets a one-item list, so its start index is 0 and its title
                // reads "1 FROM 1".
                pos = 0;
                // add keeps this fragment beneath the detail view, and the back stack entry lets
                // the back button return to the grid.
                getFragmentManager().beginTransaction()
                        .add(R.id.content_frame, FavouriteDetailControllerFragment.newInstance(pList, pos, new PageHistory("/wardrobe"), new FilterCriteria()))
                        .addToBackStack("FavouriteFragment")
                        .commit();
            }
        });

        final FCTextView emptyText = (FCTextView) view.findViewById(R.id.favorite_empty_text);
        final FCTextView emptyLoginButton = (FCTextView) view.findViewById(R.id.favorite_empty_login);
        emptyLoginButton.setText(Dictionary.get("LOGIN"));

        // Sets the first empty-state text from the login state; getFavoritesFromAPI sets it again
        // after each load.
        if (AccountManager.getInstance().userIsLoggedIn()) {
            emptyLoginButton.setVisibility(View.GONE);
            emptyText.setText(Dictionary.get("EMPTY_FAVORITES_LOGGED_IN_TEXT"));
        } else {
            emptyLoginButton.setVisibility(View.VISIBLE);
            emptyText.setText(Dictionary.get("EMPTY_FAVORITES_LOGGED_OUT_TEXT"));
        }
        // The button gets its listener in both states, as a later load may show it after a logout.
        emptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful login, loginChangeEvent reloads the favourites, which
                // replaces the empty panel with the grid if the account has any.
                LoginHelper.getInstance().login((MainDrawerActivity) getActivity(), new LoginHelper.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        loginChangeEvent();
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                }, "/wardrobe");
            }
        });

        emptyView = (RelativeLayout) view.findViewById(R.id.favorite_empty);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        // Pull-to-refresh reuses the normal load, and both result callbacks stop the spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFavoritesFromAPI();
            }
        });
    }

    /**
     * The empty-state views are looked up again here and held in final locals so the asynchronous
     * callback can reach them.
     */
    private void getFavoritesFromAPI() {
        final FCTextView emptyLoginButton = (FCTextView) view.findViewById(R.id.favorite_empty_login);
        final FCTextView emptyText = (FCTextView) view.findViewById(R.id.favorite_empty_text);
        // Logged-out users get the empty panel with the login button at once, and no request is
        // made.
        if (AccountManager.getInstance().userIsLoggedIn()) {
            emptyView.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            ObjectManager.getInstance().getFavoritedProducts(new ObjectListener<List<Product>>() {
                @Override
                public void onSuccess(List<Product> products) {
                    // A null result is handled like an empty one: the local favourite store is
                    // cleared and the grid is swapped for the empty panel.
                    if (products == null || products.isEmpty()) {
                        FavoriteManager.getInstance().clear();
                        adapter.setItems(new ArrayList<Product>());
                        swipeContainer.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                        // Login state is read again here, as it can change between sending the
                        // request and this callback.
                        if (AccountManager.getInstance().userIsLoggedIn()) {
                            emptyLoginButton.setVisibility(View.GONE);
                            emptyText.setText(Dictionary.get("EMPTY_FAVORITES_LOGGED_IN_TEXT"));
                        } else {
                            emptyLoginButton.setVisibility(View.VISIBLE);
                            emptyText.setText(Dictionary.get("EMPTY_FAVORITES_LOGGED_OUT_TEXT"));
                        }
                    } else {
                        int productCounter = 0;
                        if (products.size() >= 3) {
                            productCounter = 3;
                        } else if (products.size() == 2) {
                            productCounter = 2;
                        } else if (products.size() == 1) {
                            productCounter = 1;
                        }

                        if (productCounter > 0) {
                        Product[] productList = new Product[productCounter];
                            for (int i = 0; i < productCounter; i++) {
                                productList[i] = products.get(i);
                            }
                        }

                        // The adapter shows the server list as returned, and FavoriteManager is
                        // cleared and then refilled from that same list.
                        adapter.setItems(products);
                        FavoriteManager.getInstance().clear();
                        FavoriteManager.getInstance().add(products);
                        swipeContainer.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    // Runs after both branches, so showInfoDialog sees the adapter's updated
                    // items.
                    adapter.notifyDataSetChanged();
                    showInfoDialog();

                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A failed request stops the spinner and opens the activity's no-internet
                    // error page; the grid keeps its earlier items.
                    swipeContainer.setRefreshing(false);
                    showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
                }
            });
        } else {
            emptyView.setVisibility(View.VISIBLE);
            swipeContainer.setVisibility(View.GONE);

            emptyLoginButton.setVisibility(View.VISIBLE);
            emptyText.setText(Dictionary.get("EMPTY_FAVORITES_LOGGED_OUT_TEXT"));
        }
    }

    // The info dialog appears after two increments; -1 means the user dismissed it for good
    private void showInfoDialog() {
        // The counter moves only for a logged-in user with at least one product. At 0 and 1 it is
        // only incremented, so the dialog first shows on the third such load. "Later" resets the
        // counter so the count starts over, while -1 and any value above 2 match neither branch.
        if (AccountManager.getInstance().userIsLoggedIn() && (adapter.getItems() != null && !adapter.getItems().isEmpty())) {
            int counter = UserDefaults.getFavoriteInfoDialogCounter();
            if (counter < 2 && counter > -1) {
                UserDefaults.incrementFavoriteInfoDialogCounter();
            } else if (counter == 2) {
                FavoriteInformDialog dialog = new FavoriteInformDialog(getActivity(), new FavoriteInformDialog.FavoriteInformDialogListener() {
                    @Override
                    public void onLaterClicked() {
                        UserDefaults.resetFavoriteInfoDialogCounter();
                    }

                    @Override
                    public void onGotItClicked() {
                        UserDefaults.setFavoriteInfoDialogCounter(-1);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void loginChangeEvent() {
        // A login or logout reloads the list so the grid or the empty panel matches the new
        // account state.
        getFavoritesFromAPI();
    }

    @Override
    public void onFavouritesChanged() {
        // Any favourite change triggers a full reload from the server rather than a local edit of
        // the list.
        getFavoritesFromAPI();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setSearchButtonNeedToShow(false);
        setActionbarTitle(Dictionary.get("WARDROBE"));
        AnalyticsUtil.getInstance().trackScreenAppear("/wardrobe");
        // Reloads on every resume, so coming back from the detail view or another screen shows the
        // current favourites.
        getFavoritesFromAPI();
    }

    @Override
    public String getComscoreMeasureType() {
        // Measure type reported for this list screen.
        return "index";
    }
}
