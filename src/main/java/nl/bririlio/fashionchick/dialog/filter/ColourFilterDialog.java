/*
 * Multi-select dialog listing colours, working like the brand dialog but drawing a colour sample
 * on each row. A row with a colour code shows a layered swatch tinted with that code, parsed by
 * Color.parseColor, while a row without a code but with an image URL shows the image loaded by
 * Picasso. Both kinds mark selection by highlighting the title plus either the swatch or the image
 * border. Tapping a row toggles the colour id in filterCriteria's colour list, updates the clear
 * button and redraws; clearing empties that list in place.
 */
package nl.bririlio.fashionchick.dialog.filter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCRoundedImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Color;
import nl.bririlio.fashionchick.search.model.Colors;

public class ColourFilterDialog extends AbstractFilterDialog implements AdapterView.OnItemClickListener {

    private ListView filterListView;
    private FilterAdapter filterAdapter;

    private List<Color> colourList;

    public static final String NAME = "color";

    public ColourFilterDialog(Context context, Colors colors, FilterCriteria filterCriteria) {
        super(context, filterCriteria, R.layout.dialog_filter);

        // Row positions index this list directly in both the adapter and onItemClick.
        this.colourList = colors.getColors();

        setTitle(Dictionary.get("COLOR").toUpperCase());

        loadView();
    }

    @Override
    public void createPhoneView() {
        filterListView = (ListView) findViewById(R.id.dialog_filter_list);
        filterAdapter = new FilterAdapter();
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(this);
        // Clear starts enabled only if colours were already selected when the dialog opens.
        setClearButtonState(filterCriteria.getColour());
    }

    @Override
    public void createTabletView() {
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {

    }

    @Override
    protected void onClearClicked() {
        // Emptied in place so the caller's criteria object reflects the clear; the adapter then
        // redraws every row unselected.
        filterCriteria.getColour().clear();
        filterAdapter.notifyDataSetChanged();
        super.onClearClicked();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (colourList != null) {
            // Position i maps straight to colourList, matching the adapter's getItem.
            Color col = colourList.get(i);
            if (col != null) {

                // The criteria must already hold a colour list here, since it is used as returned;
                // ids are added only when absent, so each appears at most once.
                List<String> criteria = filterCriteria.getColour();

                if (criteria.contains(col.getId())) {
                    criteria.remove(col.getId());
                }
                else {
                    criteria.add(col.getId());
                }

                // Recomputed after each toggle, so removing the last selected colour disables
                // clear.
                setClearButtonState(criteria);

                filterAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public String getFilterName() {
        return NAME;
    }

    @Override
    public String getAnalyticsName() {
        // Yields /filter/color.
        return String.format("/filter/%s", NAME);
    }

    private class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return colourList != null ? colourList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return colourList != null ? colourList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Color colour = (Color) getItem(i);

            // Only new rows are inflated; recycled rows reuse the holder stored in the view tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_filter_color_cell, viewGroup, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (FCTextView) view.findViewById(R.id.dialog_filter_cell_title);
                holder.color = (LinearLayout) view.findViewById(R.id.dialog_filter_cell_color);
                holder.image = (FCRoundedImageView) view.findViewById(R.id.dialog_filter_cell_color_image);
                holder.layout = (RelativeLayout) view.findViewById(R.id.dialog_filter_cell_color_layout);

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // Both sample containers start hidden on every bind, because a recycled row may still
            // show a swatch or image from an earlier colour; the branches below show just the one
            // that applies.
            holder.color.setVisibility(View.GONE);
            holder.layout.setVisibility(View.GONE);

            if (colour != null) {

                // For example, name Blue with total 8 shows "Blue (8)"; without a total only the
                // name shows.
                if (colour.getTotal() != null && !colour.getTotal().isEmpty())
                    holder.title.setText(String.format("%s (%s)", colour.getName(), colour.getTotal()));
                else
                    holder.title.setText(colour.getName());

                List<String> criteriaColors = filterCriteria.getColour();
                FCRoundedImageView image = holder.image;
                // Default title colour, overwritten below only when the colour is selected.
                holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));

                // With no code the image sample is used instead; a colour with neither code nor
                // image shows only its title.
                if (colour.getCode() == null || colour.getCode().isEmpty()) {
                    if (colour.getImage() != null && colour.getImage().length() > 0) {
                        holder.layout.setVisibility(View.VISIBLE);
                        // Picasso loads the image into this row's image view, so a recycled row
                        // gets the new colour's image.
                        Picasso.with(context).load(colour.getImage()).into(image);

                        if (criteriaColors != null && !criteriaColors.isEmpty() && criteriaColors.contains(colour.getId())) {
                            if ("fashionchick".equals("fashionchick"))
                                holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                            else
                                holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                            // On image rows selection shows as a border view inside the layout
                            // rather than as a tint.
                            holder.layout.findViewById(R.id.dialog_filter_cell_color_image_border).setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                            holder.layout.findViewById(R.id.dialog_filter_cell_color_image_border).setVisibility(View.GONE);
                        }
                    }
                }
                else {

                    // Layers 1 and 2 of the swatch's LayerDrawable background are tinted with
                    // MULTIPLY using the parsed code, e.g. "#FF0000" tints both layers red.
                    holder.color.setVisibility(View.VISIBLE);
                    if (colour.getCode() != null) {
                        ((LayerDrawable) holder.color.getBackground()).getDrawable(1).setColorFilter(android.graphics.Color.parseColor(colour.getCode()), PorterDuff.Mode.MULTIPLY);
                        ((LayerDrawable) holder.color.getBackground()).getDrawable(2).setColorFilter(android.graphics.Color.parseColor(colour.getCode()), PorterDuff.Mode.MULTIPLY);
                    }
                    else {
                        ((LayerDrawable) holder.color.getBackground()).getDrawable(1).setColorFilter(context.getResources().getColor(R.color.fc_white), PorterDuff.Mode.MULTIPLY);
                        ((LayerDrawable) holder.color.getBackground()).getDrawable(2).setColorFilter(context.getResources().getColor(R.color.fc_white), PorterDuff.Mode.MULTIPLY);
                    }

                    // A selected colour replaces layer 1's filter with the highlight colour,
                    // leaving layer 2 in the colour itself, and highlights the title.
                    if (criteriaColors != null && !criteriaColors.isEmpty() && criteriaColors.contains(colour.getId())) {
                        if ("fashionchick".equals("fashionchick"))
                            ((LayerDrawable) holder.color.getBackground()).getDrawable(1).setColorFilter(context.getResources().getColor(R.color.fc_green), PorterDuff.Mode.MULTIPLY);
                        else
                            ((LayerDrawable) holder.color.getBackground()).getDrawable(1).setColorFilter(context.getResources().getColor(R.color.fc_blue), PorterDuff.Mode.MULTIPLY);

                        if ("fashionchick".equals("fashionchick"))
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        else
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                    }
                    else {

                        // Unselected coded rows keep the code tint on both layers and a gray
                        // title.
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                }
            }

            return view;
        }

        private class ViewHolder {
            FCTextView title;
            LinearLayout color;
            RelativeLayout layout;
            FCRoundedImageView image;
        }
    }
}
