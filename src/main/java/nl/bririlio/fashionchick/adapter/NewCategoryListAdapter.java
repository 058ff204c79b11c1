/*
 * Lays out main categories as rows of up to four cells. setMainCategories splits the category list
 * into those rows, and getCount, getItem and getView work on the rows, not on single categories.
 * Each filled cell shows a category's image, name and, for a main category with sub-categories,
 * their names joined by commas. Tapping a filled cell passes its category to the
 * SubItemClickListener if one is set. Cells with no category are hidden and made unclickable. The
 * activity passed in must be a MainDrawerActivity, because both the constructor and setActivity
 * cast to it.
 */
package nl.bririlio.fashionchick.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.model.Category;
import nl.bririlio.fashionchick.model.MainCategory;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class NewCategoryListAdapter extends BaseAdapter
{
    private MainDrawerActivity activity;
    private List<MainCategory> mainCategories;
    /**
     * Optional; when it is null, taps on filled cells do nothing.
     */
    private SubItemClickListener subItemClickListener;
    /**
     * Rows of up to four categories, rebuilt by setMainCategories; null until then, which getCount
     * reports as zero rows.
     */
    private List<List<MainCategory>> items;

    public NewCategoryListAdapter(Activity activity) {
        setActivity((MainDrawerActivity) activity);
    }

    @Override
    public int getCount()
    {
        // Counts rows, not categories: ten categories give three rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup)
    {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Tablets inflate a row holding four cells; other devices inflate a single-cell layout
            // with its own image and text views.
            if (DeviceUtil.isTablet()) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_cell_container, viewGroup, false);
                holder.cell0 = (RelativeLayout) convertView.findViewById(R.id.mainpage_cell0);
                holder.cell1 = (RelativeLayout) convertView.findViewById(R.id.mainpage_cell1);
                holder.cell2 = (RelativeLayout) convertView.findViewById(R.id.mainpage_cell2);
                holder.cell3 = (RelativeLayout) convertView.findViewById(R.id.mainpage_cell3);
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.category_cell, viewGroup, false);
                holder.image = (FCImageView) convertView.findViewById(R.id.mainpage_cell_image);
                holder.title = (FCTextView) convertView.findViewById(R.id.mainpage_cell_title);
                holder.subtitle = (FCTextView) convertView.findViewById(R.id.mainpage_cell_subtitle);
            }

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        // The row comes back as Object and is read as a list of Category; its elements are the
        // MainCategory objects grouped in setMainCategories.
        final List<Category> categoryList = (List<Category>) getItem(pos);

        if (categoryList != null)
        {
            // All four slots are walked on every bind, so a short last row still clears the cells
            // a recycled view used before; for a row of two, slots 2 and 3 are hidden.
            for (int i = 0; i < 4; i++) {
                Category category = null;

                // get throws for an index past the end of a short row, and the catch leaves
                // category null so the slot is treated as empty.
                try {
                    category = categoryList.get(i);
                } catch (Exception e) {
                    // fewer than four categories in this row: the cell stays empty
                }

                RelativeLayout l = null;
                int iImage = 0;
                int iTitle = 0;
                int iSubtitle = 0;

                // Maps the slot index to its cell and the ids of the image, title and subtitle
                // views inside that cell.
                if (i == 0) {
                    l = holder.cell0;
                    iImage = R.id.mainpage_cell_image0;
                    iTitle = R.id.mainpage_cell_title0;
                    iSubtitle = R.id.mainpage_cell_subtitle0;
                } else if (i == 1) {
                    l = holder.cell1;
                    iImage = R.id.mainpage_cell_image1;
                    iTitle = R.id.mainpage_cell_title1;
                    iSubtitle = R.id.mainpage_cell_subtitle1;
                } else if (i == 2) {
                    l = holder.cell2;
                    iImage = R.id.mainpage_cell_image2;
                    iTitle = R.id.mainpage_cell_title2;
                    iSubtitle = R.id.mainpage_cell_subtitle2;
                } else if (i == 3) {
                    l = holder.cell3;
                    iImage = R.id.mainpage_cell_image3;
                    iTitle = R.id.mainpage_cell_title3;
                    iSubtitle = R.id.mainpage_cell_subtitle3;
                }

                if (category != null) {
                    // A final copy is needed so the click listener below can capture this slot's
                    // category.
                    final Category c = category;
                    l.setClickable(true);
                    l.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (subItemClickListener != null) {
                                subItemClickListener.onSubItemClicked(c);
                            }
                        }
                    });

                    ((FCImageView) l.findViewById(iImage)).setVisibility(View.VISIBLE);
                    ((FCTextView) l.findViewById(iTitle)).setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(category.getImageUrl()).into((FCImageView) l.findViewById(iImage));
                    ((FCTextView) l.findViewById(iTitle)).setText(category.getName());

                    // Joins sub-category names with ", " and drops the trailing separator:
                    // sub-categories Shoes and Bags give "Shoes, Bags". An empty sub-category list
                    // leaves an empty subtitle that is still shown.
                    if (category instanceof MainCategory) {
                        if (((MainCategory) category).getSubCategories() != null) {
                            String subtitle = "";
                            for (Category subCategory : ((MainCategory) category).getSubCategories()) {
                                subtitle += subCategory.getName() + ", ";
                            }
                            if (subtitle.endsWith(", ")) {
                                subtitle = subtitle.substring(0, subtitle.length() - 2);
                            }
                            ((FCTextView) l.findViewById(iSubtitle)).setText(subtitle);
                            ((FCTextView) l.findViewById(iSubtitle)).setVisibility(View.VISIBLE);
                        } else {
                            ((FCTextView) l.findViewById(iSubtitle)).setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An empty slot loses its listener as well as its views, so a recycled cell
                    // cannot report the category it showed before.
                    l.setOnClickListener(null);
                    l.setClickable(false);
                    ((FCImageView) l.findViewById(iImage)).setVisibility(View.GONE);
                    ((FCTextView) l.findViewById(iTitle)).setVisibility(View.GONE);
                    ((FCTextView) l.findViewById(iSubtitle)).setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The cast throws ClassCastException if the activity is not a MainDrawerActivity.
     */
    public void setActivity(Activity activity) {
        this.activity = (MainDrawerActivity) activity;
    }

    public List<MainCategory> getMainCategories() {
        return mainCategories;
    }

    /**
     * Groups the categories four per row in their original order: ten categories become rows of 4,
     * 4 and 2. An empty list gives no rows. The adapter shows the new rows after it is notified.
     */
    public void setMainCategories(List<MainCategory> mainCategories) {
        this.mainCategories = mainCategories;
        int i = 0;
        items = new ArrayList<List<MainCategory>>();
        List<MainCategory> mcList = null;
        for (MainCategory mc : mainCategories) {
            // A new row starts at i = 0, 4, 8 and so on; because i starts at 0, mcList is always
            // created before the first add.
            if ((i % 4) == 0) {
                mcList = new ArrayList<MainCategory>();
                items.add(mcList);
            }
            mcList.add(mc);
            i++;
        }
    }

    public SubItemClickListener getSubItemClickListener() {
        return subItemClickListener;
    }

    public void setSubItemClickListener(SubItemClickListener subItemClickListener) {
        this.subItemClickListener = subItemClickListener;
    }

    /**
     * Receives the category of a tapped filled cell.
     */
    public interface SubItemClickListener {
        public void onSubItemClicked(Category category);
    }

    /**
     * Holds either the single-cell views or the four tablet cells, depending on which layout was
     * inflated for the row.
     */
    private class ViewHolder {
        public LinearLayout container;
        public FCImageView image;
        public FCTextView title;
        public FCTextView subtitle;
        public RelativeLayout cell0;
        public RelativeLayout cell1;
        public RelativeLayout cell2;
        public RelativeLayout cell3;
    }


}
