/*
 * Shows alphabetical groups of stores or brands. Each row has a heading letter over a GridLayout
 * of name cells, and tapping a cell opens a product list fragment. getView reuses a recycled row
 * only when the column count stored in its holder matches the adapter's colums value; otherwise
 * createView inflates a fresh row. Cell widths are the screen width divided by colums, so a value
 * set through setColums reflows rows as they are bound again.
 */
package nl.bririlio.fashionchick.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.fragment.BrandCategoryListFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.fragment.StoreCategoryListFragment;
import nl.bririlio.fashionchick.model.Brand;
import nl.bririlio.fashionchick.model.PageHistory;
import nl.bririlio.fashionchick.model.ProductType;
import nl.bririlio.fashionchick.model.Shop;
import nl.bririlio.fashionchick.model.StoreAndBrand;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.DeviceUtil;

/**
 * The Class StoreListAdapter.
 *
 * Adapter of store list
 */
public class StoreListAdapter extends BaseAdapter {
    /**
     * The activity which uses this adapter
     */
    private MainDrawerActivity activity;

    /**
     * The list of stores which should be shown in the stores fragment
     */
    private List<StoreAndBrand> storeAndBrandList;

    /**
     * Starts at the configured grid column count and sets both the grid's column count and each
     * cell's width in getView.
     */
    private int colums = Constants.getMerkenGridCoulumCount();

    /**
     * Constructor.
     * @param activity The activity which holds the cells view's
     */
    public StoreListAdapter(Activity activity) {
        super();
        // The activity must be a MainDrawerActivity, because the cell click handlers use its
        // support fragment manager.
        this.setActivity((MainDrawerActivity) activity);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return storeAndBrandList != null ? storeAndBrandList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return storeAndBrandList != null ? storeAndBrandList.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StoreAndBrand stb = storeAndBrandList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // Java passes the holder by value, so createView cannot assign to this local; the
            // holder is read back from the view's tag just below.
            convertView = this.createView(holder, parent);
        }
        holder = (ViewHolder) convertView.getTag();

        // Compares the count that createView stored in the holder, taken from Constants, with
        // colums; when they differ, the recycled row is replaced by a newly inflated one.
        if (holder.columns != colums) {
            convertView = this.createView(holder, parent);
            holder = (ViewHolder) convertView.getTag();

        }

        // Shops take precedence: a group with at least one shop shows only its shops, and its
        // brands are used only when it has no shops.
        if (stb != null && stb.getShops() != null && stb.getShops().size() > 0) {
            holder.title.setText(stb.getStartChar());
            // Clears the cells from the row's previous binding before the new ones are added.
            holder.grid.removeAllViews();
            holder.grid.setColumnCount(colums);
            for (final Shop shop : stb.getShops()) {
                LinearLayout l =
                        (LinearLayout) LayoutInflater.from(this.getActivity())
                                .inflate(R.layout.shop_cell_text, holder.grid, false);
                // Each cell gets an equal share of the screen width. For example, a 1080-pixel
                // screen with 3 columns gives 360-pixel cells, and integer division drops any
                // remainder.
                l.getLayoutParams().width = DeviceUtil.getDeviceScreenWidth(this.getActivity()) / colums;

                FCTextView t = (FCTextView) l.findViewById(R.id.shop_cell_text_title);

                t.setText(shop.name);

                t.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {





                        // These id and type entries go to the product list fragment; the numeric
                        // id is turned into a string by concatenation.
                        HashMap<String, String> heds = new HashMap<String, String>();

                        heds.put("id", "" + shop.id);
                        heds.put("type", ProductType.Shop.getName());
                        // The product list is added on top of content_frame rather than replacing
                        // it, and the back-stack entry lets Back return to this list.
                        StoreListAdapter.this.activity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.content_frame, ProductListFragment.newInstance(heds, shop.name, false,
                                        "shop", new PageHistory("/webshops", shop.name), false))
                                .addToBackStack(StoreCategoryListFragment.TAG).commit();

                        // Tracked after the transaction is committed; the brand handler below
                        // tracks before committing.
                        AnalyticsUtil.getInstance().trackEvent("/webshops", "click", shop.name);
                    }
                });

                holder.grid.addView(l);
            }

        } else if (stb != null && stb.getBrands() != null && stb.getBrands().size() > 0) {
            holder.title.setText(stb.getStartChar());
            holder.grid.removeAllViews();
            holder.grid.setColumnCount(colums);
            int alma = 0;
            for (final Brand brand : stb.getBrands()) {
                LinearLayout l =
                        (LinearLayout) LayoutInflater.from(this.getActivity())
                                .inflate(R.layout.shop_cell_text, holder.grid, false);
                l.getLayoutParams().width = DeviceUtil.getDeviceScreenWidth(this.getActivity()) / colums;

                FCTextView t = (FCTextView) l.findViewById(R.id.shop_cell_text_title);

                t.setText(brand.getName());

                t.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {





                        HashMap<String, String> heds = new HashMap<String, String>();

                        heds.put("id", "" + brand.getId());
                        heds.put("type", ProductType.Brand.getName());

                        // Brand clicks are tracked under the brands path with the brand's name as
                        // the label.
                        AnalyticsUtil.getInstance().trackEvent("/brands", "click", brand.getName());

                        // Same navigation as for shops, but the back-stack entry is tagged with
                        // the brand category list fragment's tag.
                        StoreListAdapter.this.activity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.content_frame, ProductListFragment.newInstance(heds, brand.getName(), false,
                                        "brand", new PageHistory("/brands", brand.getName()), false))
                                .addToBackStack(BrandCategoryListFragment.TAG).commit();
                    }
                });

                holder.grid.addView(l);
                alma += 1;
            }
        }

        return convertView;
    }

    /**
     * Inflates with attachToRoot false, so the row gets layout params from the parent without
     * being attached. The new holder records the column count from Constants and is stored as the
     * view's tag.
     */
    private View createView(ViewHolder holder, ViewGroup parent) {
        View convertView =
                LayoutInflater.from(StoreListAdapter.this.getActivity()).inflate(R.layout.shop_cell, parent, false);

        holder = new ViewHolder();
        holder.grid = (GridLayout) convertView.findViewById(R.id.shop_cell_grid);
        holder.title = (FCTextView) convertView.findViewById(R.id.shop_cell_title);
        holder.columns = Constants.getMerkenGridCoulumCount();
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * This is the holder class of the views.
     */
    private class ViewHolder {

        /**
         * The title.
         */
        public FCTextView title;

        /**
         * The grid.
         */
        public GridLayout grid;
        /**
         * Column count this row's grid was built for, which getView checks to decide whether the
         * row can be reused.
         */
        public int columns;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        // The cast fails for any activity that is not a MainDrawerActivity.
        this.activity = (MainDrawerActivity) activity;
    }

    public List<StoreAndBrand> getStoreAndBrandList() {
        return storeAndBrandList;
    }

    public void setStoreAndBrandList(List<StoreAndBrand> storeAndBrandList) {
        // Only stores the reference; the list redraws after notifyDataSetChanged is called.
        this.storeAndBrandList = storeAndBrandList;
    }

    public int getColums() {
        return colums;
    }

    public void setColums(int colums) {
        // The new value takes effect as rows are next bound in getView, not on rows already shown.
        this.colums = colums;
    }
}
