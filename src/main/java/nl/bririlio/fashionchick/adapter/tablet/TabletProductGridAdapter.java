/*
 * Builds the product grid, with two to four cells per row. buildCell binds a Product by showing
 * its image, title and price, and an old price struck through when one is set. It also shows a
 * heart icon with the loves count taken from FavoriteManager. On phones inside a
 * ProductListFragment, a banner ad is shown every eight rows. Tapping the heart calls like or
 * unlike, depending on the state FavoriteManager holds at that moment. Each one tracks an
 * analytics event and then asks FavoriteManager to change the favourite. On success,
 * notifyDataSetChanged rebinds the grid, so the heart and count are redrawn from FavoriteManager.
 * The cast to Activity in these paths means context must be an Activity.
 */
package nl.bririlio.fashionchick.adapter.tablet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.advertisement.BannerManager;
import nl.bririlio.fashionchick.advertising.AdvertiseManager;
import nl.bririlio.fashionchick.component.FCFixedHeightImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.fragment.BaseFragment;
import nl.bririlio.fashionchick.fragment.FavouriteFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.FavoriteToastService;
import nl.bririlio.fashionchick.utils.ToastService;

/**
 * The objective of this class, is to build the product list when displayed on the tablet.
 *
 */
public class TabletProductGridAdapter extends GridListViewAdapter<Product> {

    /**
     * The fragment that owns the grid. Its type decides whether phone banners are shown and which
     * fragment unlike refreshes.
     */
    private final BaseFragment parent;
    /**
     * Used as the event category in the like and unlike analytics events.
     */
    private final String analyticsName;
    /**
     * The view in which FavoriteToastService shows the "added to wishlist" message after a
     * successful like.
     */
    private final TextView favoriteToast;
    /**
     * Can be null. A non-empty subcategory switches the banner to the SUBCATEGORY type.
     */
    private final FilterCriteria filterCriteria;

    /**
     * @param analyticsName analytics
     */
    public TabletProductGridAdapter(Context context, BaseFragment parent, String analyticsName, TextView favoriteToast, FilterCriteria filterCriteria) {
        super(context);
        this.parent = parent;
        this.analyticsName = analyticsName;
        this.favoriteToast = favoriteToast;
        this.filterCriteria = filterCriteria;
    }

    /**
     * @see nl.bririlio.fashionchick.component.GridListViewAdapter#buildCell(nl.bririlio.fashionchick.component.GridListViewAdapter.RowHolder, int, int, java.lang.Object)
     */
    @Override
    public void buildCell(RowHolder holder, int row, int col, final Product item) {
        RelativeLayout cell = null;
        // Columns 0 to 3 map to holder cell0 to cell3. Any other column leaves cell null.
        switch (col) {
            case 0:
                cell = (RelativeLayout) holder.cell0;
                break;
            case 1:
                cell = (RelativeLayout) holder.cell1;
                break;
            case 2:
                cell = (RelativeLayout) holder.cell2;
                break;
            case 3:
                cell = (RelativeLayout) holder.cell3;
                break;
            default:
                break;
        }

            // Banners appear only on phones in a product list. For example, rows 4, 12 and 20
            // satisfy row % 8 == 4 and show the ad. Rows 0 to 3 and 5 to 11 hide the slot, so a
            // reused row does not keep an old ad.
            if(!DeviceUtil.isTablet() && parent instanceof ProductListFragment) {
                boolean showAd = (row % 8 == 4);
                holder.banner.setVisibility(showAd ? View.VISIBLE : View.GONE);
                if(showAd) {
                    // A filter with subcategory "jeans" gives SUBCATEGORY. A null filter, or an
                    // empty subcategory, gives PRODUCT_OVERVIEW.
                    final BannerManager.BannerType bannerType = filterCriteria != null && !TextUtils.isEmpty(filterCriteria.getSubcategory())
                            ? BannerManager.BannerType.SUBCATEGORY : BannerManager.BannerType.PRODUCT_OVERVIEW;
                    AdvertiseManager.getInstance().getAd((Activity) context, holder.banner,
                            BannerManager.getBannerConfigForBannerType(bannerType));
                }
            }
            if (item != null) {
                final RelativeLayout validCell = cell;
                // The tap is forwarded with the row and column, and cellListener is read at tap
                // time.
                validCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cellListener != null) {
                            cellListener.onCellClicked(validCell, item, row, col);
                        }
                    }
                });

                // If the image fails to load, the noimg_large drawable is shown.
                Picasso.with(context)
                        .load(item.getImageURL())
                        .error(R.drawable.noimg_large)
                        .into((FCFixedHeightImageView) validCell.findViewById(R.id.product_list_cell_image0));

                ((FCTextView) validCell.findViewById(R.id.product_list_cell_title0)).setText(item.getTitle());
                // On sale, for example currency "€" with old price "59.95" and price "39.95", the
                // action view shows "€59.95" struck through and the price turns red. Without an
                // old price, the action text is cleared and the price is gray. Both branches set
                // the colour, so a reused cell never keeps the red of an earlier sale item.
                if (item.getOldPrice() != null && item.getOldPrice().length() > 0) {
                    ((FCTextView) validCell.findViewById(R.id.product_list_cell_action0)).setText(item.getCurrency() + item.getOldPrice());
                    ((FCTextView) validCell.findViewById(R.id.product_list_cell_action0)).setPaintFlags(((FCTextView) validCell.findViewById(R.id.product_list_cell_price0)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    ((FCTextView) validCell.findViewById(R.id.product_list_cell_price0)).setTextColor(context.getResources().getColor(R.color.fc_red));
                } else {
                    ((FCTextView) validCell.findViewById(R.id.product_list_cell_price0)).setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    ((FCTextView) validCell.findViewById(R.id.product_list_cell_action0)).setText("");
                }
                ((FCTextView) validCell.findViewById(R.id.product_list_cell_price0)).setText(item.getCurrency() + item.getPrice());
                final FCTextView loves = ((FCTextView) validCell.findViewById(R.id.product_list_cell_heart_count0));
                // The count comes from FavoriteManager at bind time. After a like or unlike
                // succeeds, the rebind refreshes it.
                loves.setText(FavoriteManager.getInstance().getLoves(item));
                final ImageView heart = ((ImageView) validCell.findViewById(R.id.product_list_cell_heart0));
                final LinearLayout heartClick = ((LinearLayout) validCell.findViewById(R.id.product_list_cell_heart_click0));

                // The icon reflects the liked state at bind time.
                if (FavoriteManager.getInstance().isLiked(item.getId())) {
                    heart.setImageResource(R.drawable.icon_heart_on);
                } else {
                    heart.setImageResource(R.drawable.icon_heart);
                }

                heartClick.setClickable(true);
                // The tap target is the surrounding heart layout, not the small icon alone.
                heartClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The liked state is checked again at tap time, so a cell bound before
                        // another change still toggles the right way.
                        if (FavoriteManager.getInstance().isLiked(item.getId())) {
                            unlike(item, loves, heart);
                        } else {
                            like(item, loves, heart);
                        }
                    }
                });

                ((FCFixedHeightImageView) cell.findViewById(R.id.product_list_cell_image0)).setVisibility(View.VISIBLE);
                ((FCTextView) cell.findViewById(R.id.product_list_cell_price0)).setVisibility(View.VISIBLE);
                ((FCTextView) cell.findViewById(R.id.product_list_cell_heart_count0)).setVisibility(View.VISIBLE);
                ((FCTextView) cell.findViewById(R.id.product_list_cell_title0)).setVisibility(View.VISIBLE);
                ((FCTextView) cell.findViewById(R.id.product_list_cell_action0)).setVisibility(View.VISIBLE);
                ((ImageView) cell.findViewById(R.id.product_list_cell_heart0)).setVisibility(View.VISIBLE);

                // The cell becomes clickable again in case it was an empty slot earlier.
                cell.setClickable(true);
            } else {
                // An empty slot hides all six product views and stops taking taps. A failed lookup
                // or cast is printed to System.err and swallowed.
                try {
                    ((FCFixedHeightImageView) cell.findViewById(R.id.product_list_cell_image0)).setVisibility(View.GONE);
                    ((FCTextView) cell.findViewById(R.id.product_list_cell_price0)).setVisibility(View.GONE);
                    ((FCTextView) cell.findViewById(R.id.product_list_cell_heart_count0)).setVisibility(View.GONE);
                    ((FCTextView) cell.findViewById(R.id.product_list_cell_title0)).setVisibility(View.GONE);
                    ((FCTextView) cell.findViewById(R.id.product_list_cell_action0)).setVisibility(View.GONE);
                    ((ImageView) cell.findViewById(R.id.product_list_cell_heart0)).setVisibility(View.GONE);
                    cell.setClickable(false);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }

    }

    /**
     * Like
     */
    private void like(Product item, final FCTextView loves, final ImageView heart) {
        // Records "click"/"like" under analyticsName before the request. On success, the grid is
        // rebound and the wishlist message appears in favoriteToast. On failure, an error toast is
        // shown instead.
        AnalyticsUtil.getInstance().trackEvent(analyticsName, "click", "like");
        FavoriteManager.getInstance().like((Activity) context, item, new FavoriteManager.FavoritesListener() {
            @Override
            public void onSuccess() {
                TabletProductGridAdapter.this.notifyDataSetChanged();
                FavoriteToastService.getInstance().showFavoriteToast(favoriteToast, Dictionary.get("ITEM_ADDED_TO_WISHLIST"));
            }

            @Override
            public void onFailure(Throwable errorResponse) {
                errorResponse.printStackTrace();
                ToastService.showErrorToast(errorResponse);
            }
        });
    }

    /**
     * Unlike
     */
    private void unlike(Product item, final FCTextView loves, final ImageView heart) {
        // Records "click"/"unlike" before the request. On success, no toast is shown. The grid is
        // rebound, and a FavouriteFragment or ProductListFragment parent is told to run
        // onFragmentResume. Any other parent gets only the rebind.
        AnalyticsUtil.getInstance().trackEvent(analyticsName, "click", "unlike");
        FavoriteManager.getInstance().unlike((Activity) context, item, new FavoriteManager.FavoritesListener() {

            @Override
            public void onSuccess() {
                TabletProductGridAdapter.this.notifyDataSetChanged();
                // refresh system in favorites
                if(parent instanceof FavouriteFragment) {
                    ((FavouriteFragment) parent).onFragmentResume();
                    // refresh system in all products
                } else if(parent instanceof ProductListFragment) {
                    ((ProductListFragment) parent).onFragmentResume();
                }
            }

            @Override
            public void onFailure(Throwable errorResponse) {
                errorResponse.printStackTrace();
                ToastService.showErrorToast(errorResponse);
            }
        });
    }

    /* (non-Javadoc)
     * @see nl.bririlio.fashionchick.component.GridListViewAdapter#getCellLayout()
     */
    @Override
    public int getCellLayout() {
        // Tablets use the layout without a banner. Phones use the variant that contains the banner
        // slot that buildCell fills.
        return DeviceUtil.isTablet() ? R.layout.procuct_cell_container : R.layout.procuct_cell_container_with_banner;
    }

    /* (non-Javadoc)
     * @see nl.bririlio.fashionchick.component.GridListViewAdapter#getColumnLayouts()
     */
    @Override
    public List<Integer> getColumnLayouts() {
        List<Integer> cellIds = new ArrayList<Integer>();
        // A count of 2 gives two cell ids, 3 gives three, and 4 or more gives four. A count below
        // 2 gives an empty list.
        int nColumns = Constants.getGridCoulumCount();

        if (nColumns >= 2) {
            cellIds.add(R.id.procuct_list_cell0);
            cellIds.add(R.id.procuct_list_cell1);
        }

        if (nColumns >= 3) {
            cellIds.add(R.id.procuct_list_cell2);
        }

        if (nColumns >= 4) {
            cellIds.add(R.id.procuct_list_cell3);
        }

        return cellIds;
    }
}
