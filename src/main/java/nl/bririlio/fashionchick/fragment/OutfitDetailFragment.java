/*
 * Shows a single outfit: a header image and a list of its products, each of which opens a shop
 * page in a WebFragment. The Outfit is passed in the arguments as a Serializable, and
 * createPhoneView or createTabletView reads it back into the outfit field, which doBackgroundJob,
 * downloadList and onFragmentResume then use. Tablets in landscape take the header views straight
 * from the fragment layout; every other case inflates a header and adds it to the list.
 * downloadList fetches the outfit again by id and fills the adapter with its products. Orientation
 * changes detach and reattach the fragment so its view is rebuilt.
 */
package nl.bririlio.fashionchick.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.adapter.OutfitProductListAdapter;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.LoadMoreListView;
import nl.bririlio.fashionchick.component.LoadingDialog;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.Outfit;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

/**
 * this is being used for displaying outfit detail
 */

public class OutfitDetailFragment extends BaseFragment {
    public static final String TAG = "OutfitDetailFragment";
    /**
     * Argument key under which newInstance stores the Serializable outfit and the view-building
     * methods read it back.
     */
    public static final String ARG_OUTFIT = "extra_outfit";
    private LoadMoreListView listView;
    private OutfitProductListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read from the arguments during view creation; its id drives downloadList and its title
     * drives the action bar and analytics.
     */
    private Outfit outfit;
    private LinearLayout header;
    /**
     * Created only when a load is not a swipe refresh; both callbacks dismiss it under the same
     * isRefreshing condition.
     */
    protected LoadingDialog loading;

    public static OutfitDetailFragment newInstance(Outfit outfit, PageHistory pageHistory) {
        OutfitDetailFragment fragment = new OutfitDetailFragment();
        fragment.setPageHistory(pageHistory);
        // Arguments are attached only for a non-null outfit; the view-building methods read the
        // outfit from those arguments.
        if (outfit != null) {
            Bundle args = new Bundle();
            args.putSerializable(ARG_OUTFIT, outfit);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceStatem) {
        return super.onCreateView(inflater, container, savedInstanceStatem, R.layout.outfit_detail);
    }

    @Override
    public void createPhoneView() {
        outfit = (Outfit) getArguments().getSerializable(ARG_OUTFIT);
        listView = (LoadMoreListView) view.findViewById(R.id.outfit_detail_list);
        // Row taps do nothing here; product taps reach the adapter's ProductClickListener that
        // doBackgroundJob sets.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Inflating with the list as parent but without attaching gives the header the list's
        // layout params; addHeaderView then puts it above the product rows.
        header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.outfit_detail_header, listView, false);

        if (header != null) {
            // Picasso loads the outfit image into the header, and the title comes from the
            // localized Dictionary text.
            Picasso.with(getActivity()).load(outfit.getImage()).into(((FCImageView) header.findViewById(R.id.outfit_detail_header_image)));
            ((FCTextView) header.findViewById(R.id.outfit_detail_header_title)).setText(Dictionary.get("SHOP_THE_OUTFIT"));
            listView.addHeaderView(header);
        }
    }

    @Override
    public void createTabletView() {
        // The orientation is read from the application context's configuration; only landscape
        // uses the built-in header views, where the title slot shows the outfit price, while
        // portrait reuses the phone path.
        if (FashionChickApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            outfit = (Outfit) getArguments().getSerializable(ARG_OUTFIT);
            listView = (LoadMoreListView) view.findViewById(R.id.outfit_detail_list);
            Picasso.with(getActivity()).load(outfit.getImage()).into(((FCImageView) view.findViewById(R.id.outfit_detail_header_image)));
            ((FCTextView) view.findViewById(R.id.outfit_detail_header_title)).setText(outfit.getPrice());
        } else {
            createPhoneView();
        }
    }


    @Override
    public void doBackgroundJob() {
        setActionbarTitle(outfit.getTitle());
        setSearchButtonNeedToShow(false);

        // The adapter starts without products; downloadList fills them once the outfit is fetched.
        adapter = new OutfitProductListAdapter(getActivity(), null, this);

        adapter.setProductClickListener(new OutfitProductListAdapter.ProductClickListener() {
            @Override
            public void onClick(Product item) {
                // The product URL opens in a WebFragment added over content_frame on the back
                // stack, and a click event tagged with the outfit title is sent to analytics.
                getFragmentManager().beginTransaction().add(R.id.content_frame,
                        WebFragment.newInstance(item.getUrl(), item.getTitle(), new PageHistory(getPageHistory().getPage(), item.getTitle())))
                        .addToBackStack("OutfitDetailFragment").commit();
                AnalyticsUtil.getInstance().trackEvent(String.format("/outfits/%s", outfit.getTitle()), "click", "go to shop");
            }
        });

        // On the phone path the header is already added in createPhoneView, so it appears before
        // the first product.
        listView.setAdapter(adapter);


        // downloadList reads this field, so it must be set before the first downloadList call
        // below.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadList();
            }
        });

        downloadList();
    }

    public void downloadList() {
        if (!swipeRefreshLayout.isRefreshing()) {
            loading = new LoadingDialog(getActivity());
            loading.show();
        }
        // The callback's outfit parameter shadows the field; only its product list is used, and
        // the field keeps the outfit passed in.
        ObjectManager.getInstance().getOutfit(outfit.getId(), new ObjectListener<Outfit>() {
            @Override
            public void onSuccess(Outfit outfit) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    loading.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Replaces the adapter's products with the fetched ones, then redraws the rows.
                adapter.setProducts(outfit.getProducts());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (!swipeRefreshLayout.isRefreshing()) {
                    loading.dismiss();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                throwable.printStackTrace();
                // Any failure leads to the no-internet error page after the loading indicator is
                // hidden.
                showErrorPage(MainDrawerActivity.ErrorType.NO_INTERNET);
            }
        });

    }

    @Override
    public String getComscoreMeasureType() {
        return "item";
    }

    @Override
    public void reload() {
        downloadList();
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
        // Detaching and reattaching destroys and re-creates this fragment's view hierarchy, so the
        // layout and the createTabletView branch can follow the new orientation.
        getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setActionbarTitle(outfit.getTitle());
        setSearchButtonNeedToShow(false);
        super.onFragmentResume();
        // The screen path is built from the outfit title, e.g. "/outfits/" followed by that title.
        AnalyticsUtil.getInstance().trackScreenAppear(String.format("/outfits/%s", outfit.getTitle()));
    }
}
