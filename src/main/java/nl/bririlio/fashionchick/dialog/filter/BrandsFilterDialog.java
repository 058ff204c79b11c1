/*
 * Multi-select dialog listing brands: each row shows the brand name, with its total in parentheses
 * when present, and a check mark when the brand's id is in filterCriteria's brand list. Tapping a
 * row toggles that id in the list, creating the list if it is missing, then refreshes the clear
 * button and redraws the rows. Clearing empties the list and redraws before the base class
 * disables the clear button. Phone and tablet get the same view.
 */
package nl.bririlio.fashionchick.dialog.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Brand;
import nl.bririlio.fashionchick.search.model.Brands;

public class BrandsFilterDialog extends AbstractFilterDialog implements AdapterView.OnItemClickListener {

    private ListView filterListView;
    private FilterAdapter filterAdapter;

    private List<Brand> brandList;

    public static final String NAME = "brand";

    public BrandsFilterDialog(Context context, Brands brands, FilterCriteria filterCriteria) {
        super(context, filterCriteria, R.layout.dialog_filter);

        // The adapter reads brandList on every call, and row positions equal list indexes, so
        // onItemClick maps a tapped position straight back to a Brand.
        this.brandList = brands.getBrands();

        setTitle(Dictionary.get("BRANDS").toUpperCase());

        loadView();
    }

    @Override
    public void createPhoneView() {

        filterListView = (ListView) findViewById(R.id.dialog_filter_list);
        filterAdapter = new FilterAdapter();
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(this);
        // Clear starts enabled only if brands were already selected when the dialog opens.
        setClearButtonState(filterCriteria.getBrands());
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
        // Emptied in place rather than replaced, so the caller's FilterCriteria sees the cleared
        // list; rows redraw unselected before the base call disables the button.
        filterCriteria.getBrands().clear();
        filterAdapter.notifyDataSetChanged();
        super.onClearClicked();
    }

    @Override
    public String getFilterName() {
        return NAME;
    }

    @Override
    public String getAnalyticsName() {
        // Yields /filter/brand.
        return String.format("/filter/%s", NAME);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes brandList directly, matching the adapter's getItem.
        if (brandList != null) {
            Brand brand = brandList.get(position);
            if (brand != null) {
                List<String> criteriaList = filterCriteria.getBrands();
                // A missing list is created and stored in filterCriteria, so later toggles and the
                // adapter's contains check work on the same object.
                if (criteriaList == null) {
                    criteriaList = new ArrayList<String>();
                    filterCriteria.setBrands(criteriaList);
                }

                // Toggle by id: a selected brand is removed, any other is added; since ids are
                // added only when absent, each id appears in the list at most once.
                if (criteriaList.contains(brand.getId())) {
                    criteriaList.remove(brand.getId());
                }
                else {

                    criteriaList.add(brand.getId());
                }
                // Recomputed from the list after every toggle, so deselecting the last brand
                // disables clear again.
                setClearButtonState(criteriaList);
                filterAdapter.notifyDataSetChanged();
            }
        }
    }

    private class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return brandList != null ? brandList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return brandList != null ? brandList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Brand brand = (Brand) getItem(i);

            // Only new rows are inflated; recycled rows reuse the ViewHolder kept in the tag, so
            // every field set below is set in both branches to avoid state left over from an
            // earlier brand.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_filter_cell, viewGroup, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (FCTextView) view.findViewById(R.id.dialog_filter_cell_title);
                holder.check = (ImageView) view.findViewById(R.id.dialog_filter_cell_check);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            if (brand != null) {

                // For example, name X with total 12 shows "X (12)", while a null or empty total
                // shows just X.
                if (brand.getTotal() != null && !brand.getTotal().isEmpty())
                    holder.title.setText(String.format("%s (%s)", brand.getName(), brand.getTotal()));
                else
                    holder.title.setText(brand.getName());

                // Selected rows get the highlight text colour and a visible check, others a gray
                // title and no check.
                if (filterCriteria.getBrands().contains(brand.getId())) {
                    if ("fashionchick".equals("fashionchick"))
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                    else
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                    holder.check.setVisibility(View.VISIBLE);
                }
                else {
                    holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    holder.check.setVisibility(View.GONE);
                }
            }

            return view;
        }

        private class ViewHolder {
            FCTextView title;
            ImageView check;
        }
    }
}
