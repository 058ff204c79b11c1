/*
 * Turns a list of products into swipeable detail pages for a support-library ViewPager.
 * instantiateItem inflates a page and adds it at once, then asks ObjectManager for the full
 * product by id; when that arrives it overwrites the list entry and createView fills every widget.
 * Prices, image, description, save state, share and invite buttons, similar products, sizes and
 * colors are bound on every device, followed by a tablet-only or phone-only block of extras. Every
 * path to the shop goes through clickOutToWeb, which logs analytics and Firebase events and then
 * stacks a WebFragment over the content frame. Analytics names, enabling or disabling the parent,
 * and pull-to-refresh are passed to the parent fragment depending on whether it is a
 * ProductControllerFragment or a FavouriteDetailControllerFragment.
 */
package nl.bririlio.fashionchick.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.component.FCFixedHeightImageView;
import nl.bririlio.fashionchick.component.FCHorizontalScrollView;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.component.FCRoundedImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.favorites.FavoriteManager;
import nl.bririlio.fashionchick.fragment.BaseFragment;
import nl.bririlio.fashionchick.fragment.FavouriteDetailControllerFragment;
import nl.bririlio.fashionchick.fragment.ProductControllerFragment;
import nl.bririlio.fashionchick.fragment.WebFragment;
import nl.bririlio.fashionchick.model.Color;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.PaymentOption;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.DeviceUtil;
import nl.bririlio.fashionchick.utils.FavoriteToastService;
import nl.bririlio.fashionchick.utils.FirebaseUtil;
import nl.bririlio.fashionchick.utils.Logger;
import nl.bririlio.fashionchick.utils.ShareUtil;

public class ProductPagerAdapter extends PagerAdapter {

    /**
     * Backing list for the pages. It can be swapped by setProductList, and instantiateItem
     * overwrites entries in it once detailed products arrive; a null list gives zero pages.
     */
    private List<Product> productList;
    private final String subcategory;

    private final MainDrawerActivity activity;
    private final BaseFragment parent;
    /**
     * Total shown in the phone page counter ("n FROM total"); it is kept apart from the list size,
     * so the two can differ.
     */
    private final int productCount;

    /**
     * Only used to open a new ProductControllerFragment when a similar product is tapped.
     */
    private final FilterCriteria filterCriteria;

    /**
     * Keeps the given list reference rather than a copy, so the set() calls in instantiateItem
     * also write into the caller's list.
     */
    public ProductPagerAdapter(MainDrawerActivity activity, List<Product> productList, int productCount, String category, String subcategory, BaseFragment parent, FilterCriteria filterCriteria) {
        this.activity = activity;
        this.productList = productList;
        this.productCount = productCount;
        this.subcategory = subcategory;
        this.parent = parent;
        this.filterCriteria = filterCriteria;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return productList != null ? productList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Expects position to lie within the list; an empty title is returned only when the list
        // is null.
        return productList != null ? productList.get(position).getTitle() : "";
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        // Inflated with attachToRoot false because the view is added to the collection explicitly
        // further down.
        final View view = LayoutInflater.from(activity).inflate(R.layout.product, collection, false);

        // Only this entry's id is used; the callback receives the full product, which shadows this
        // variable inside it.
        final Product product = productList.get(position);

        // Asynchronous fetch: the page stays an unfilled layout until onSuccess runs, and it stays
        // that way if onFailure runs.
        ObjectManager.getInstance().getProduct(product.getId(), new ObjectListener<Product>() {
            @Override
            public void onSuccess(Product product) {
                try {
                    // Stores the detailed product back at the same position, so getProductList
                    // later returns the richer data.
                    productList.set(position, product);
                    // Any exception while binding is printed and swallowed, so one bad product
                    // (null shop name, unparsable color code) leaves its page partly filled
                    // instead of crashing.
                    createView(view, product, position);
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace(System.out);
            }

        });
        // Added before the data arrives; the same view is returned, which is what isViewFromObject
        // compares against.
        collection.addView(view);

        return view;
    }

    /**
     * Binds every widget of one page from a fully loaded product; position is used only for the
     * phone page counter. Runs once per page, from the fetch callback.
     */
    private void createView(final View view, final Product product, final int position) {

        ((FCTextView) view.findViewById(R.id.product_sizes_label)).setText(Dictionary.get("SIZES"));
        ((FCTextView) view.findViewById(R.id.product_colors_label)).setText(Dictionary.get("COLORS"));

        final TextView favoriteToast = (TextView) view.findViewById(R.id.product_favorite_toast);

        final FCTextView titlePrice = (FCTextView) view.findViewById(R.id.product_title_price);

        final FCTextView titlePriceOld = (FCTextView) view.findViewById(R.id.product_title_price_old);
        // The strike-through flag is always set, but the old price is shown only when one exists.
        titlePriceOld.setPaintFlags(titlePriceOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Currency and price are joined with no separator, e.g. currency "EUR" and price "19.95"
        // give "EUR19.95".
        titlePrice.setText(product.getCurrency() + product.getPrice());
        // The old price shows only when it is non-null and non-empty; on tablets that same case
        // also turns the current price red.
        if (product.getOldPrice() != null && product.getOldPrice().length() > 0) {
            titlePriceOld.setText(product.getCurrency() + product.getOldPrice());

            if (DeviceUtil.isTablet()) {
                titlePrice.setTextColor(activity.getResources().getColor(R.color.fc_red));
            }
            titlePriceOld.setVisibility(View.VISIBLE);
        } else {
            titlePriceOld.setVisibility(View.GONE);
        }

        FCFixedHeightImageView productImage = (FCFixedHeightImageView) view.findViewById(R.id.product_image);

        Picasso
                .with(activity)
                .load(product.getImageURL())
                .error(R.drawable.noimg_large)
                .into(productImage);
        productImage.setTag("productImage");
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status above zero counts as in stock, the same test that shows the buy button
                // below, so tapping the image of an out-of-stock product does nothing.
                if (product.getStatus() > 0) {
                    clickOutToWeb(product);
                }
            }
        });

        // Always shown
        FCTextView productDescription = (FCTextView) view.findViewById(R.id.product_description);
        productDescription.setText(product.getDescription());


        final LinearLayout lSizes = (LinearLayout) view.findViewById(R.id.product_sizes_layout);
        final LinearLayout lColors = (LinearLayout) view.findViewById(R.id.product_colors_layout);

        final FCTextView saveCount = (FCTextView) view.findViewById(R.id.product_saved_count);
        // The count comes from FavoriteManager and is followed by the X_SAVED word, e.g. 12 gives
        // "12 " plus that word.
        saveCount.setText(String.format("%s %s", FavoriteManager.getInstance().getLoves(product), Dictionary.get("X_SAVED")));

        final FCTextView btnBuyText = (FCTextView) view.findViewById(R.id.product_btn_buy_text);
        // toUpperCase on a null shop name would throw; that is caught by the handler around
        // createView.
        btnBuyText.setText(Dictionary.get("BUY_AT") + " " + product.getShopName().toUpperCase());

        final FCTextView btnSave = (FCTextView) view.findViewById(R.id.product_btn_save);
        // The initial label and color reflect the liked state at bind time.
        if (FavoriteManager.getInstance().isLiked(product.getId())) {
            btnSave.setText(Dictionary.get("UNSAVE"));
            btnSave.setBackgroundColor(activity.getResources().getColor(R.color.fc_button_product_like_on)); 
        } else {
            btnSave.setText(Dictionary.get("SAVE"));
            btnSave.setBackgroundColor(activity.getResources().getColor(R.color.fc_button_product_like_off)); 
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The liked state is read again at click time rather than taken from bind time, so
                // repeated taps keep toggling correctly.
                if (FavoriteManager.getInstance().isLiked(product.getId())) {
                    AnalyticsUtil.getInstance().trackEvent(getAnalyticsName(product), "click", "unlike");
                    // The button and count change only in onSuccess; on failure the stack trace is
                    // printed and the button keeps its old label and color.
                    FavoriteManager.getInstance().unlike(activity, product, new FavoriteManager.FavoritesListener() {
                        @Override
                        public void onSuccess() {
                            btnSave.setText(Dictionary.get("SAVE"));
                            // change color
                            btnSave.setBackgroundColor(activity.getResources().getColor(R.color.fc_button_product_like_off));
                            // The count is re-read after the unlike so it reflects
                            // FavoriteManager's updated figure.
                            saveCount.setText(String.format("%s %s", FavoriteManager.getInstance().getLoves(product), Dictionary.get("X_SAVED")));
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
                } else {
                    AnalyticsUtil.getInstance().trackEvent(getAnalyticsName(product), "click", "like");
                    FavoriteManager.getInstance().like(activity, product, new FavoriteManager.FavoritesListener() {
                        @Override
                        public void onSuccess() {
                            btnSave.setText(Dictionary.get("UNSAVE"));
                            // change color
                            btnSave.setBackgroundColor(activity.getResources().getColor(R.color.fc_button_product_like_on));
                            saveCount.setText(String.format("%s %s", FavoriteManager.getInstance().getLoves(product), Dictionary.get("X_SAVED")));
                            // The confirmation toast appears only when adding, not when removing.
                            FavoriteToastService.getInstance().showFavoriteToast(favoriteToast, Dictionary.get("ITEM_ADDED_TO_WISHLIST"));
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });

                }
            }
        });


        final FCTextView btnShareFb = (FCTextView) view.findViewById(R.id.product_btn_facebook);
        btnShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ShareUtil.shareOnFacebook(product, activity);
            }
        });

        // If the invite view is missing or of another type, the exception is swallowed and the
        // button simply has no action.
        try {
            final FCTextView btnInvite = (FCTextView) view.findViewById(R.id.product_btn_invite);
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a Google App Invite intent with fixed title, message, deep link and
                    // call-to-action text.
                    Intent intent = new AppInviteInvitation.IntentBuilder("Invite title")
                            .setMessage("Invite wishlist message")
                            .setDeepLink(Uri.parse("fasion://wishlist"))
                            .setCallToActionText("call to text action")
                            .build();
                    // Started from the activity, so any result is delivered to the activity, not
                    // to this adapter.
                    activity.startActivityForResult(intent, 11111);
                }
            });
        } catch (Exception ignore) {
        }

        final FCTextView outOfStock = (FCTextView) view.findViewById(R.id.product_out_of_stock);
        outOfStock.setText(Dictionary.get("OUT_OF_STOCK"));

        final RelativeLayout btnBuy = (RelativeLayout) view.findViewById(R.id.product_btn_buy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOutToWeb(product);
            }
        });

        // Status below 1 hides the buy button and shows the out-of-stock label: status 0 shows the
        // label, status 1 shows the button.
        if (product.getStatus() < 1) {
            btnBuy.setVisibility(View.GONE);
            outOfStock.setVisibility(View.VISIBLE);
        } else {
            btnBuy.setVisibility(View.VISIBLE);
            outOfStock.setVisibility(View.GONE);
        }

        final RelativeLayout similarLayout = (RelativeLayout) view.findViewById(R.id.product_similar_layout);
        final FCTextView similarTitle = (FCTextView) view.findViewById(R.id.product_similar_title);
        similarTitle.setText(Dictionary.get("SIMILAR_PRODUCTS"));
        // The whole similar section is shown only with at least one similar product and hidden
        // otherwise.
        if (product.getSimilars() != null && product.getSimilars().size() > 0) {
            similarLayout.setVisibility(View.VISIBLE);
            similarTitle.setVisibility(View.VISIBLE);

            final FCHorizontalScrollView similarScroll = (FCHorizontalScrollView) similarLayout.findViewById(R.id.product_similar_scroll);

            final ImageView leftImage = (ImageView) similarLayout.findViewById(R.id.product_similar_left);
            // The left arrow starts hidden because the strip starts scrolled to the far left.
            leftImage.setVisibility(View.GONE);
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("left click: " + similarScroll.getScrollX());
                    // Both arrows scroll by a fixed 500 pixels, whatever the width of the
                    // thumbnails.
                    similarScroll.smoothScrollBy(-500, 0);
                }
            });


            final ImageView rightImage = (ImageView) similarLayout.findViewById(R.id.product_similar_right);
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("right click");
                    similarScroll.smoothScrollBy(500, 0);
                }
            });
            // The right arrow starts visible with five or more similars and hidden with one to
            // four; after that the scroll listener takes over.
            if (product.getSimilars().size() > 4) {
                rightImage.setVisibility(View.VISIBLE);
            } else {
                rightImage.setVisibility(View.GONE);
            }

            similarScroll.setScrollViewListener(new FCHorizontalScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(FCHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                    // Compares the last child's right edge with the visible right edge. Example:
                    // right 1200, width 700, scrollX 500 gives diff 0, so the right arrow hides;
                    // scrollX 300 gives 200, so it stays.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getRight() - (scrollView.getWidth() + scrollView.getScrollX()));

                    // Any scroll offset of 1 or more pixels shows the left arrow; offset 0 hides
                    // it.
                    if (x < 1) {
                        leftImage.setVisibility(View.GONE);
                    } else {
                        leftImage.setVisibility(View.VISIBLE);
                    }

                    if (diff == 0) {
                        rightImage.setVisibility(View.GONE);
                    } else {
                        rightImage.setVisibility(View.VISIBLE);
                    }
                }
            });

            final LinearLayout similars = (LinearLayout) similarLayout.findViewById(R.id.product_similar);
            // Each similar product gets its own inflated thumbnail, added before its image loads.
            for (final Product similarProduct : product.getSimilars()) {
                FCFixedHeightImageView similarImage = (FCFixedHeightImageView) LayoutInflater
                        .from(activity)
                        .inflate(R.layout.similar_product, similars, false);

                similars.addView(similarImage);
                similarImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The history is built from the parent's current page and this product's
                        // title, so the new page has its origin attached.
                        PageHistory pageHistory = new PageHistory(parent.getPageHistory().getPage(), product.getTitle());
                        parent.getFragmentManager();

                        // A fresh one-item list means the opened pager shows exactly the tapped
                        // product.
                        List<Product> productList = new ArrayList<>();
                        productList.add(similarProduct);

                        ProductControllerFragment productControllerFragment = ProductControllerFragment.newInstance(
                                (ArrayList<Product>) productList,
                                pageHistory.getPage(),
                                similarProduct.getTitle(),
                                pageHistory,
                                filterCriteria,
                                false
                        );

                        // The activity performs the fragment transaction for the new product
                        // pager.
                        activity.loadNextProductFragment(productControllerFragment);
                    }
                });

                Picasso
                        .with(activity)
                        .load(similarProduct.getImageURL())
                        .error(R.drawable.noimg_large)
                        .into(similarImage);

            }
        } else {
            similarLayout.setVisibility(View.GONE);
            similarTitle.setVisibility(View.GONE);
        }


        GridLayout grid = (GridLayout) view.findViewById(R.id.product_sizes_grid);

        if (product.getSizes() != null && product.getSizes().size() > 0) {
            // Clears what the grid held before one cell per size is added.
            grid.removeAllViews();
            for (String size : product.getSizes()) {
                // Inflated against lSizes only for layout parameters; the cell is then added to
                // the grid.
                LinearLayout cell = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_size_cell, lSizes, false);

                FCTextView text = (FCTextView) cell.findViewById(R.id.dialog_size_cell_number);
                text.setText(size);
                grid.addView(cell);

                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sizes aren't selectable here; tapping one goes to the shop like the buy
                        // button.
                        clickOutToWeb(product);
                    }
                });
            }
            grid.setVisibility(View.VISIBLE);
            lSizes.setVisibility(View.VISIBLE);
        } else {
            grid.setVisibility(View.GONE);
            lSizes.setVisibility(View.GONE);
        }

        if (product.getColors() != null && !product.getColors().isEmpty()) {

            // This pass never removes an FCTextView child, so the colors label stays in place.
            for (int i = 0; i < lColors.getChildCount(); i++) {
                if (!(lColors.getChildAt(i) instanceof FCTextView)) {
                    lColors.removeView(lColors.getChildAt(i));
                }
            }
            for (Color color : product.getColors()) {
                // Layer 1 of each swatch's LayerDrawable background is tinted with the product
                // color.
                FCRoundedImageView i = (FCRoundedImageView) activity.getLayoutInflater().inflate(R.layout.detail_color, lColors, false);

                // Codes are stored without '#': "FF0000" becomes "#FF0000". An unparsable code
                // throws and is caught around createView; a null code uses white, which MULTIPLY
                // leaves unchanged.
                if (color.getCode() != null) {
                    ((LayerDrawable) i.getBackground()).getDrawable(1).setColorFilter(
                            android.graphics.Color.parseColor("#" + color.getCode()),
                            PorterDuff.Mode.MULTIPLY);
                } else {
                    ((LayerDrawable) i.getBackground()).getDrawable(1).setColorFilter(
                            activity.getResources().getColor(R.color.fc_white),
                            PorterDuff.Mode.MULTIPLY);
                }
                lColors.addView(i);
                i.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickOutToWeb(product);
                    }
                });

            }
            lColors.setVisibility(View.VISIBLE);
        } else {
            lColors.setVisibility(View.GONE);
        }


        // Tablet layouts carry extra rows: delivery cost, return days, payment logos, brand and
        // shop images.
        if (DeviceUtil.isTablet()) {

            ((FCTextView) view.findViewById(R.id.product_delivery_cost_label)).setText(Dictionary.get("PAYMENT_COST") + ": ");
            ((FCTextView) view.findViewById(R.id.product_return_cost_label)).setText(Dictionary.get("DELIVERY_RETURNING") + ": ");
            ((FCTextView) view.findViewById(R.id.product_payment_label)).setText(Dictionary.get("PAYMENT_OPTIONS") + ": ");


            if (product.getDeliveryPrice() != null) {
                try {
                    // Parsing decides the label: "0" or "0.00" show "FREE", "4.95" shows currency
                    // plus "4.95", and text such as "n/a" makes parseFloat throw, so the catch
                    // shows it raw after the currency.
                    Float f = Float.parseFloat(product.getDeliveryPrice());
                    if (f == 0) {
                        ((FCTextView) view.findViewById(R.id.product_delivery_cost)).setText("FREE");
                    } else {
                        ((FCTextView) view.findViewById(R.id.product_delivery_cost)).setText(product.getCurrency() + product.getDeliveryPrice());
                    }
                } catch (Exception e) {
                    ((FCTextView) view.findViewById(R.id.product_delivery_cost)).setText(product.getCurrency() + product.getDeliveryPrice());
                }
            }
            // Days are shown as the stored value followed by the DAYS word; a null value leaves
            // the layout's text unchanged.
            if (product.getDeliveryReturningDays() != null) {
                ((FCTextView) view.findViewById(R.id.product_return_cost)).setText(product.getDeliveryReturningDays() + " " + Dictionary.get("DAYS"));
            }


            if (product.getPaymentOptions() != null && !product.getPaymentOptions().isEmpty()) {

                LinearLayout l = (LinearLayout) view.findViewById(R.id.product_payment_walue);
                // Cleared so only one logo per payment option appears.
                l.removeAllViews();

                for (PaymentOption option : product.getPaymentOptions()) {
                    ImageView iv = new ImageView(activity);
                    // Sizes are plain pixels (60 by 40 with a 10-pixel gap), not scaled by screen
                    // density; FIT_XY stretches each logo to fill them.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(60, 40);
                    p.rightMargin = 10;
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setLayoutParams(p);
                    l.addView(iv);

                    Picasso
                            .with(activity)
                            .load(option.getImageURL())
                            .error(R.drawable.noimg_large)
                            .into(iv);
                }
                ((LinearLayout) view.findViewById(R.id.product_payment_layout)).setVisibility(View.VISIBLE);

            } else {
                ((LinearLayout) view.findViewById(R.id.product_payment_layout)).setVisibility(View.GONE);

            }

            // Brand and shop images load only from non-empty URLs; otherwise the layout's default
            // content stays.
            if (product.getBrandImageURL() != null && !product.getBrandImageURL().isEmpty()) {
                ImageView image = (ImageView) view.findViewById(R.id.product_brand_image);
                Picasso
                        .with(activity)
                        .load(product.getBrandImageURL())
                        .error(R.drawable.noimg_large)
                        .into(image);
            }

            if (product.getShopImageURL() != null && !product.getShopImageURL().isEmpty()) {
                ImageView image = (ImageView) view.findViewById(R.id.product_shop_image);
                Picasso
                        .with(activity)
                        .load(product.getShopImageURL())
                        .error(R.drawable.noimg_large)
                        .into(image);
            }
        } else {
            // PHONE

            ((FCTextView) view.findViewById(R.id.product_costs_label)).setText(Dictionary.get("PAYMENT_COST"));
            ((FCTextView) view.findViewById(R.id.product_brand_label)).setText(Dictionary.get("BRANDS"));
            ((FCTextView) view.findViewById(R.id.product_shop_label)).setText(Dictionary.get("SHOPS"));

            FCTextView titleNumber = (FCTextView) view.findViewById(R.id.product_title_number);
            FCTextView titleText = (FCTextView) view.findViewById(R.id.product_title_text);

            // Counter is one-based: position 0 with productCount 25 shows "1" and "FROM 25".
            titleNumber.setText("" + (position + 1));
            titleText.setText(Dictionary.get("FROM") + " " + productCount);

            FCTextView tCosts = (FCTextView) view.findViewById(R.id.product_costs);
            LinearLayout lCosts = (LinearLayout) view.findViewById(R.id.product_costs_layout);
            // Unlike the tablet branch, no "FREE" check is made here, so a price of "0" shows the
            // currency followed by "0".
            if (product.getDeliveryPrice() != null && !product.getDeliveryPrice().isEmpty()) {
                tCosts.setText(product.getCurrency() + product.getDeliveryPrice());
                tCosts.setVisibility(View.VISIBLE);
                lCosts.setVisibility(View.VISIBLE);
            } else {
                tCosts.setVisibility(View.GONE);
                lCosts.setVisibility(View.GONE);
            }

            FCTextView tBrand = (FCTextView) view.findViewById(R.id.product_brand);
            LinearLayout lBrand = (LinearLayout) view.findViewById(R.id.product_brand_layout);
            // Without a description the whole brand row is hidden; with one, only the text is set
            // and visibility is left as the layout has it.
            if (product.getBrandDescription() != null && !product.getBrandDescription().isEmpty()) {
                tBrand.setText(product.getBrandDescription());
            } else {
                lBrand.setVisibility(View.GONE);
            }

            FCTextView tShop = (FCTextView) view.findViewById(R.id.product_shop);
            LinearLayout lShop = (LinearLayout) view.findViewById(R.id.product_shop_layout);
            if (product.getShopDescription() != null && !product.getShopDescription().isEmpty()) {
                tShop.setText(product.getShopDescription());
            } else {
                lShop.setVisibility(View.GONE);
            }

            // Opens the full-screen image overlay, first calling setEnabled(false) on the parent;
            // any parent that is not a FavouriteDetailControllerFragment is cast to
            // ProductControllerFragment.
            FCImageView magnifier = (FCImageView) view.findViewById(R.id.product_pager_magnefier);
            magnifier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (parent instanceof FavouriteDetailControllerFragment) {
                        ((FavouriteDetailControllerFragment) parent).setEnabled(false);
                    } else {
                        ((ProductControllerFragment) parent).setEnabled(false);
                    }
                    // Here view is the page captured from createView, since the click parameter is
                    // named v.
                    RelativeLayout i = (RelativeLayout) view.findViewById(R.id.product_fullscreen_image_layout);
                    i.setVisibility(View.VISIBLE);
                    FCFixedHeightImageView image = (FCFixedHeightImageView) view.findViewById(R.id.product_fullscreen_image);

                    Picasso
                            .with(activity)
                            .load(product.getImageURL())
                            .error(R.drawable.noimg_large)
                            .into(image);

                    // The overlay's buy button and its label are wired again on every open, with
                    // the same shop action as the main buy button.
                    final RelativeLayout btnBuy = (RelativeLayout) view.findViewById(R.id.product_fullimage_cta);
                    btnBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickOutToWeb(product);
                        }
                    });
                    final FCTextView btnBuyText = (FCTextView) view.findViewById(R.id.product_btn_buy2_text);
                    btnBuyText.setText(Dictionary.get("BUY_AT") + " " + product.getShopName().toUpperCase());

                }
            });

            // Undoes what the first magnifier did: hides the overlay, then calls setEnabled(true)
            // on the parent using the same cast rule.
            FCImageView magnifierFull = (FCImageView) view.findViewById(R.id.product_pager_magnefier_full);
            magnifierFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.findViewById(R.id.product_fullscreen_image_layout).setVisibility(View.GONE);
                    if (parent instanceof FavouriteDetailControllerFragment) {
                        ((FavouriteDetailControllerFragment) parent).setEnabled(true);
                    } else {
                        ((ProductControllerFragment) parent).setEnabled(true);
                    }

                }
            });
        }

        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // Refresh reloads only when parent is a ProductControllerFragment; otherwise the spinner
        // is stopped. swipeContainer is passed along so the refresh can be ended from there.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (parent instanceof ProductControllerFragment) {
                    ((ProductControllerFragment) parent).downloadProduct(0, swipeContainer);
                } else {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Only detaches the page; nothing else kept by this adapter refers to it.
        collection.removeView((View) view);
    }

    /**
     * Returns the live list, including entries already replaced with detailed products.
     */
    public List<Product> getProductList() {
        return productList;
    }

    /**
     * Swaps the reference only; notifyDataSetChanged is not called here, so the pager keeps its
     * old pages until that is done.
     */
    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    /**
     * Asks the parent for the analytics name; any other parent type gets an empty string.
     */
    private String getAnalyticsName(Product product) {
        if (parent instanceof ProductControllerFragment) {
            return ((ProductControllerFragment) parent).getAnalyticsName(product);
        } else if (parent instanceof FavouriteDetailControllerFragment) {
            return ((FavouriteDetailControllerFragment) parent).getAnalyticsName(product);
        }
        return "";
    }

    /**
     * Every shop action ends here: an analytics event, a Firebase "click_to_shop" event carrying
     * the product id, then the shop page.
     */
    private void clickOutToWeb(Product product) {
        AnalyticsUtil.getInstance().trackEvent(getAnalyticsName(product), "click", "go to shop");
        
        Bundle bundle = new Bundle();

        bundle.putString("item_id", product.getId());

        // Only the Firebase event depends on this check.
        if (activity != null) {
            FirebaseUtil.getInstance().trackEvent(activity.getFirebaseAnalytics(), "click_to_shop", bundle);
        }

        // add rather than replace keeps the product pager under the web page; the back-stack entry
        // is named by the current time in milliseconds, and pressing back pops it.
        activity
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_frame, WebFragment.newInstance(
                        product.getUrl(),
                        product.getTitle(),
                        new PageHistory()
                ))
                .addToBackStack("" + System.currentTimeMillis())
                .commit();
    }

}
