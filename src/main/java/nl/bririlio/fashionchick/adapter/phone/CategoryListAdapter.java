package nl.bririlio.fashionchick.adapter.phone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.advertisement.BannerManager;
import nl.bririlio.fashionchick.advertisement.CustomSKAdView;
import nl.bririlio.fashionchick.advertising.AdvertiseManager;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.fragment.BaseFragment;
import nl.bririlio.fashionchick.fragment.CategoryListFragment;
import nl.bririlio.fashionchick.model.Category;
import nl.bririlio.fashionchick.model.MainCategory;
import nl.bririlio.fashionchick.utils.DeviceUtil;

/**
 * The Class CategoryListAdapter is used for showing a list of main categories, with an ad cell at AD_POS.
 * 
 */
public class CategoryListAdapter extends BaseAdapter {

    /**
     * getItemViewType returns only Normal or Ad. getViewTypeCount counts all three values, and
     * every returned ordinal must stay below that count.
     */
    private enum CellTypes {
        Normal, Image, Ad
    }

    /** The position of ad. */
    public static final int AD_POS = 3;

    /** The activity. */
    private MainDrawerActivity activity;

    /** The main categories. */
    private List<MainCategory> mainCategories;

    private BannerManager.BannerType bannerType;

    /**
     * Instantiates a new category list adapter.
     * 
     * @param activity
     *            the activity
     * @param bannerType
     *            the banner type of the ad cell
     */
    public CategoryListAdapter(Activity activity, BannerManager.BannerType bannerType) {
        super();
        this.activity = (MainDrawerActivity) activity;
        this.bannerType = bannerType;
    }

    /**
     * Gets the count.
     * 
     * @return the count
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // When there are at least AD_POS categories, one extra row is reserved for the ad at AD_POS.
        // For example, 5 categories give 6 rows:
        // row 3 is the ad, and rows 4 and 5 show categories 3 and 4.
        if (this.getMainCategories() == null) {
            return 0;
        }
        int size = this.getMainCategories().size();
        return size >= AD_POS ? size + 1 : size;
    }

    /**
     * Gets the item.
     * 
     * @param position
     *            the position
     * @return the item
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        if (this.getMainCategories() != null) {
            // Rows before AD_POS map straight to the list, and rows after it shift back by one.
            // The ad row itself has no item and yields null.
            if (position < AD_POS) {
                return this.getMainCategories().get(position);
            } else if (position > AD_POS) {
                return this.getMainCategories().get(position - 1);
            }
        }
        return null;
    }

    /**
     * Gets the item view type.
     * 
     * @param position
     *            the position
     * @return the item view type
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return position == AD_POS ? CellTypes.Ad.ordinal() : CellTypes.Normal.ordinal();
    }

    /**
     * Gets the view type count.
     * 
     * @return the view type count
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return CellTypes.values().length;
    }

    /**
     * Gets the item id.
     * 
     * @param position
     *            the position
     * @return the item id
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gets the view.
     * 
     * @param position
     *            the position
     * @param convertView
     *            the convert view
     * @param parent
     *            the parent
     * @return the view
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is null for the ad row, which is handled before category is used.
        final Category category = (Category) this.getItem(position);
        int vtype = this.getItemViewType(position);
        if (vtype == CellTypes.Ad.ordinal()) {
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(this.getActivity()).inflate(R.layout.home_ad_cell, parent, false);
            }
            // An ad is requested every time the ad row is bound, including when the view is
            // recycled.
            CustomSKAdView ad = (CustomSKAdView)convertView.findViewById(R.id.list_adview);
            AdvertiseManager.getInstance().getAd(
                    this.getActivity(), 
                    ad, 
                    BannerManager.getBannerConfigForBannerType(this.bannerType));
        } else {
            if (convertView == null) {

                // Check if it is a tablet OR a smartphone
                if (DeviceUtil.isTablet()) {
                    convertView =
                            LayoutInflater.from(this.getActivity()).inflate(R.layout.mainpage_cell, parent, false);
                } else {
                    convertView =
                            LayoutInflater.from(this.getActivity()).inflate(R.layout.mainpage_cell, parent, false);
                }

                ViewHolder holder = new ViewHolder();
                holder.image = (FCImageView) convertView.findViewById(R.id.mainpage_cell_image);
                holder.title = (FCTextView) convertView.findViewById(R.id.mainpage_cell_title);
                holder.subtitle = (FCTextView) convertView.findViewById(R.id.mainpage_cell_subtitle);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (category != null) {

                // noimg_large is shown when the image fails to load.
                Picasso.with(this.getActivity()).load(category.getImageUrl()).error(R.drawable.noimg_large)
                        .into(holder.image);
                holder.title.setText(category.getName());
                // The subtitle depends on which fragment currently occupies content_frame, not on
                // the category alone.
                BaseFragment frag =
                        (BaseFragment) this.activity.getSupportFragmentManager()
                                .findFragmentById(R.id.content_frame);
                if (frag instanceof CategoryListFragment) {
                    holder.subtitle.setVisibility(View.GONE);
                } else {
                    String subtitle = "";
                    if (category instanceof MainCategory
                            && ((MainCategory) category).getSubCategories() != null) {
                        // For the category with id "-5", the subtitle is built from each
                        // sub-category's getTitle instead of getName.
                        if (category.getId().equals("-5")) {
                            List<Category> subCat = ((MainCategory) category).getSubCategories();
                            if (subCat != null) {
                                for (Category cat : subCat) {
                                    subtitle = subtitle + cat.getTitle() + ",  ";
                                }
                                // The separator ",  " is three characters, so removing three drops
                                // the trailing one. For example, "A,  B,  " becomes "A,  B".
                                if (subtitle.endsWith(",  ")) {
                                    subtitle = subtitle.substring(0, subtitle.length() - 3);
                                }
                            }
                        } else {
                            for (Category subCategory : ((MainCategory) category).getSubCategories()) {
                                subtitle = subtitle + subCategory.getName() + ",  ";
                            }
                            if (subtitle.endsWith(",  ")) {
                                subtitle = subtitle.substring(0, subtitle.length() - 3);
                            }
                        }
                    }
                    // Visibility is set both ways because a recycled cell may still be showing a
                    // previous subtitle.
                    if (subtitle.length() > 0) {
                        holder.subtitle.setText(subtitle);
                        holder.subtitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.subtitle.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * This is the holder class of the home page cell.
     * 
     */
    private class ViewHolder {

        /** The title. */
        public FCTextView title;

        /** The image. */
        public FCImageView image;

        /** The subtitle. */
        public FCTextView subtitle;
    }

    /**
     * Gets the activity.
     * 
     * @return the activity
     */
    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Sets the activity.
     * 
     * @param activity
     *            the new activity
     */
    public void setActivity(Activity activity) {
        this.activity = (MainDrawerActivity) activity;
    }

    /**
     * Gets the main categories.
     * 
     * @return the main categories
     */
    public List<MainCategory> getMainCategories() {
        return this.mainCategories;
    }

    /**
     * Sets the main categories.
     * 
     * @param mainCategories
     *            the new main categories
     */
    public void setMainCategories(List<MainCategory> mainCategories) {
        this.mainCategories = mainCategories;
    }
}
