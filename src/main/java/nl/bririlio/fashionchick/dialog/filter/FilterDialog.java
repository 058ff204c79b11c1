/*
 * Shows a list of search filter groups (brands, price, shops, sale, sizes, colours, categories)
 * and lets the user change a shared FilterCriteria before applying it. The list is rebuilt from
 * the Filter model by generateFilterList, sorted by each group's position and drawn by the inner
 * adapter, which also writes a summary of the current selection into each row. Tapping a row opens
 * a dedicated sub-dialog that edits the same criteria object, or toggles the sale flag directly;
 * when a sub-dialog closes, dialogClosed rebuilds the list. Apply compares the criteria with a
 * snapshot taken at construction to decide whether the parent product list must be refreshed.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.dialog.BaseDialog;
import nl.bririlio.fashionchick.fragment.BaseFragment;
import nl.bririlio.fashionchick.fragment.ProductListFragment;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.AbstractFilter;
import nl.bririlio.fashionchick.search.model.Brand;
import nl.bririlio.fashionchick.search.model.Brands;
import nl.bririlio.fashionchick.search.model.Category;
import nl.bririlio.fashionchick.search.model.Color;
import nl.bririlio.fashionchick.search.model.Colors;
import nl.bririlio.fashionchick.search.model.Filter;
import nl.bririlio.fashionchick.search.model.Payments;
import nl.bririlio.fashionchick.search.model.PriceRanges;
import nl.bririlio.fashionchick.search.model.Prices;
import nl.bririlio.fashionchick.search.model.Sales;
import nl.bririlio.fashionchick.search.model.Shop;
import nl.bririlio.fashionchick.search.model.Shops;
import nl.bririlio.fashionchick.search.model.Size;
import nl.bririlio.fashionchick.search.model.Sizes;
import nl.bririlio.fashionchick.search.model.SubCategories;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

/**
 * Acts both as the list's item-click handler and as the close listener of every sub-dialog it
 * opens, so closing a sub-dialog always redraws the rows here.
 */
public class FilterDialog extends BaseDialog implements AdapterView.OnItemClickListener, BaseDialog.CustomDialogListener {

    private ListView filterListView;

    private FilterAdapter filterAdapter;

    /**
     * Rebuilt as a new list by generateFilterList rather than changed in place; the adapter reads
     * this field on every call, so notifyDataSetChanged after a rebuild is enough to show the new
     * rows.
     */
    private List<AbstractFilter> filterList;

    private FCTextView btnClose;

    private FCTextView btnApply;

    /**
     * Available filter options for the current product list; replaced when the parent page reloads
     * and reports a new Filter.
     */
    private Filter filter;

    private BaseFragment parent;

    /**
     * The live selection, shared with the sub-dialogs, which edit it in place.
     */
    private FilterCriteria filterCriteria;

    /**
     * Copy of the criteria as they were when the dialog was built; Apply uses it to tell whether
     * anything changed.
     */
    private FilterCriteria originalFilterCriteria;

    private FilterDialogListener filterDialogListener;

    /**
     * Builds the dialog without a filter or criteria, so filterList stays null, the adapter
     * reports zero rows, and the criteria-based methods cannot be used until criteria are set.
     */
    public FilterDialog(Context context) {
        super(context, R.layout.dialog_sort, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded on every start, so reopening the same dialog instance counts as another screen
        // appearance.
        AnalyticsUtil.getInstance().trackScreenAppear("/filter");
    }

    /**
     * The snapshot must be taken before any interaction, because the sub-dialogs and the price row
     * in getView change filterCriteria in place.
     */
    public FilterDialog(Context context, Filter filter, BaseFragment parent, FilterCriteria filterCriteria) {
        super(context, R.layout.dialog_filter, false);
        this.filter = filter;
        this.parent = parent;
        this.filterCriteria = filterCriteria;
        this.originalFilterCriteria = filterCriteria.copy();
        generateFilterList();
        loadView();
    }

    @Override
    public void createPhoneView() {
        setTitle(Dictionary.get("FILTER").toUpperCase());
        filterListView = (ListView) findViewById(R.id.dialog_filter_list);
        filterAdapter = new FilterAdapter();
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(this);

        btnApply = (FCTextView) findViewById(R.id.dialog_filter_action_apply);
        btnApply.setClickable(true);
        btnApply.setText(Dictionary.get("APPLY"));
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on FilterCriteria.equals comparing contents; if nothing changed the
                // dialog just closes without reloading the parent page.
                if (filterCriteria.equals(originalFilterCriteria)) {
                    // no filter changed
                    dismiss();
                } else {
                    // filter changed
                    refreshParentPage();

                    // The parent is refreshed whether or not a listener is set, but the dialog is
                    // dismissed on a changed Apply only when a listener exists.
                    if (filterDialogListener != null) {
                        filterDialogListener.onSelected();
                        dismiss();
                    }
                }
            }
        });

        btnClose = (FCTextView) findViewById(R.id.dialog_filter_action_clear);
        btnClose.setClickable(true);
        btnClose.setText(Dictionary.get("CLEAR"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing empties the criteria, then disables the button and rebuilds and redraws
                // the rows so no row still shows a selection summary.
                filterCriteria.clearAll();
                setClearButtonState();
                generateFilterList();
                filterAdapter.notifyDataSetChanged();
            }
        });

        setClearButtonState();
    }

    @Override
    public void createTabletView() {
        // Tablets get the same layout and wiring as phones.
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {
    }

    /**
     * Enabled with the darker gray background when at least one filter is active; otherwise
     * disabled with the lighter gray, so Clear cannot be pressed on an empty selection.
     */
    protected void setClearButtonState() {
        if (filterCriteria.getNumberOfFilters() > 0) {
            btnClose.setEnabled(true);
            btnClose.setBackgroundColor(context.getResources().getColor(R.color.fc_gray2));
        } else {
            btnClose.setEnabled(false);
            btnClose.setBackgroundColor(context.getResources().getColor(R.color.fc_gray));
        }
    }

    /**
     * Collects the filter groups that exist in the model; payments and price ranges are checked
     * but deliberately left out of the list. With no filter the list stays empty.
     */
    private void generateFilterList() {
        filterList = new ArrayList<AbstractFilter>();
        if (filter != null) {
            if (filter.getBrands() != null) {
                filterList.add(filter.getBrands());
            }
            if (filter.getPrices() != null) {
                filterList.add(filter.getPrices());
            }
            if (filter.getShops() != null) {
                filterList.add(filter.getShops());
            }
            if (filter.getPayments() != null) {
                // payments are not listed
            }
            if (filter.getSales() != null) {
                filterList.add(filter.getSales());
            }
            if (filter.getPriceRanges() != null) {
                // price ranges are not listed
            }
            if (filter.getSizes() != null) {
                filterList.add(filter.getSizes());
            }
            if (filter.getColors() != null) {
                filterList.add(filter.getColors());
            }
            if (filter.getSubCategories() != null) {
                filterList.add(filter.getSubCategories());
            }

            // Orders rows by each group's getPosition value using its natural compareTo, so every
            // listed group needs a non-null position or the sort throws.
            Collections.sort(filterList, new Comparator<AbstractFilter>() {
                @Override
                public int compare(AbstractFilter abstractFilter, AbstractFilter abstractFilter2) {
                    return abstractFilter.getPosition().compareTo(abstractFilter2.getPosition());
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        AbstractFilter f = filterList.get(pos);
        AbstractFilterDialog dialog = null;
        if (f instanceof SubCategories && ((SubCategories) f).getCategories() != null && ((SubCategories) f).getCategories().size() > 0) {
            dialog = new SubCategoriesDialog(context, (SubCategories) f, filterCriteria);
        } else if (f instanceof Sizes && ((Sizes) f).getSizes() != null && ((Sizes) f).getSizes().size() > 0) {
            dialog = new SizesFilterDialog(context, (Sizes) f, filterCriteria);
        } else if (f instanceof Brands && ((Brands) f).getBrands() != null && ((Brands) f).getBrands().size() > 0) {
            dialog = new BrandsFilterDialog(context, (Brands) f, filterCriteria);
        } else if (f instanceof Shops && ((Shops) f).getShops() != null && ((Shops) f).getShops().size() > 0) {
            dialog = new ShopsFilterDialog(context, (Shops) f, filterCriteria);
        } else if (f instanceof Colors && ((Colors) f).getColors() != null && ((Colors) f).getColors().size() > 0) {
            dialog = new ColourFilterDialog(context, (Colors) f, filterCriteria);
        } else if (f instanceof Prices && f != null && ((Prices) f).getMaxPrice() != null) {
            dialog = new PriceFilterDialog(context, (Prices) f, filterCriteria);
        } else if (f instanceof Sales && ((Sales) f).getSales() != null && !((Sales) f).getSales().isEmpty()) {
            // Sale has no sub-dialog: tapping its row flips the flag in the criteria and redraws
            // the rows immediately so the title colour follows.
            filterCriteria.setSales(!filterCriteria.isSales());
            generateFilterList();
            filterAdapter.notifyDataSetChanged();
        }

        if (dialog != null) {
            // Registering this dialog as listener is what makes dialogClosed run when the
            // sub-dialog is closed.
            dialog.setCustomDialogListener(this);
            dialog.show();
        }

        // Runs right after the sub-dialog is shown, before the user edits anything there;
        // dialogClosed updates the button again once the sub-dialog closes.
        setClearButtonState();
    }

    /**
     * Only a ProductListFragment parent is reloaded; a parent of another type gets no refresh, and
     * with no parent the rows are just redrawn.
     */
    private void refreshParentPage() {
        if (parent != null) {
            if (parent instanceof ProductListFragment) {
                ((ProductListFragment) parent).refreshPage(new ProductListFragment.PageRefreshListener() {
                    @Override
                    public void onRefreshed() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onFilterLoaded(Filter filter) {
                        // The reloaded page can offer different options, so the stored filter is
                        // replaced and the rows are rebuilt from it; the adapter check covers the
                        // case where the views were never created.
                        FilterDialog.this.filter = filter;
                        generateFilterList();
                        if (filterAdapter != null) {
                            filterAdapter.notifyDataSetChanged();
                            setClearButtonState();
                        }
                    }
                }, "h9z9wr");
            }
        } else {
            if (filterAdapter != null) {
                filterAdapter.notifyDataSetChanged();
                setClearButtonState();
            }
        }
    }

    @Override
    public void dialogClosed() {
        generateFilterList();

        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
            setClearButtonState();
        }
    }

    public FilterCriteria getFilterCriteria() {
        return filterCriteria;
    }

    /**
     * Swaps the live criteria only; the Apply comparison still uses the snapshot taken in the
     * constructor.
     */
    public void setFilterCriteria(FilterCriteria filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public FilterDialogListener getFilterDialogListener() {
        return filterDialogListener;
    }

    public void setFilterDialogListener(FilterDialogListener filterDialogListener) {
        this.filterDialogListener = filterDialogListener;
    }

    /**
     * Callback run when Apply is pressed with changed criteria, just before the dialog is
     * dismissed.
     */
    public interface FilterDialogListener {
        public void onSelected();
    }

    /**
     * Draws one row per entry of filterList; it reads the outer fields directly, so it always
     * reflects the latest list and criteria.
     */
    private class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterList != null ? filterList.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            // Returns null for every position while filterList is null, which getView handles by
            // leaving the row unfilled.
            return filterList != null ? filterList.get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            // Positions serve as ids because rows have no stable identity across rebuilds.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            AbstractFilter filter = (AbstractFilter) getItem(pos);
            // A new row is inflated only when no recycled view is offered; its child views are
            // looked up once and kept in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_filter_cell, viewGroup, false);

                ViewHolder holder = new ViewHolder();
                holder.title = (FCTextView) convertView.findViewById(R.id.dialog_filter_cell_title);
                holder.subtitle = (FCTextView) convertView.findViewById(R.id.dialog_filter_cell_subtitle);
                holder.check = (ImageView) convertView.findViewById(R.id.dialog_filter_cell_check);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (filter != null) {
                // Recycled rows keep the visibility and colours of the group they showed before,
                // so every row is reset to no subtitle, no check and a light gray title before
                // this group's state is applied.
                holder.subtitle.setVisibility(View.GONE);
                holder.check.setVisibility(View.GONE);

                holder.subtitle.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray));

                if (filter instanceof Prices) {
                    holder.title.setText(Dictionary.get("PRICE"));

                    // Each group follows the same colour rule: light gray when it has no options,
                    // darker gray when it has options, green when the criteria hold a selection
                    // for it.
                    if (((Prices) filter).getMaxPrice() != null) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                    if (filterCriteria != null && filterCriteria.getPrices() != null) {
                        try {
                            // Clamps the selected maximum to the filter's maximum, both rounded
                            // up. Example: filter max "89.5" gives 90, selected max "120" gives
                            // 120, so the criteria max is rewritten to "90". Any parse failure
                            // leaves the value unchanged.
                            int normalMaxPrice = (int) Math.ceil(Float.parseFloat(FilterDialog.this.filter.getPrices().getMaxPrice()));
                            int cachedMaxPrice = (int) Math.ceil(Float.parseFloat(filterCriteria.getPrices().getMaxPrice()));
                            if (cachedMaxPrice > normalMaxPrice) {
                                filterCriteria.getPrices().setMaxPrice(normalMaxPrice + "");
                            }
                        } catch (Exception e) {

                        }

                        holder.subtitle.setVisibility(View.VISIBLE);
                        // The subtitle shows the raw min and max strings of the criteria, after
                        // any clamping above.
                        holder.subtitle.setText(String.format("min: %s, max: %s", filterCriteria.getPrices().getMinPrice(), filterCriteria.getPrices().getMaxPrice()));
                        if ("fashionchick".equals("fashionchick")) {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        } else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                        }
                    }
                } else if (filter instanceof Brands) {
                    if (((Brands) filter).getBrands() != null && !((Brands) filter).getBrands().isEmpty()) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                    holder.title.setText(Dictionary.get("BRANDS"));
                    if (filterCriteria != null && filterCriteria.getBrands() != null && filterCriteria.getBrands().size() > 0) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        String s = "";
                        // Selected brand ids are matched against the dialog's filter brands; ids
                        // with no matching brand are skipped, and the first match per id ends the
                        // inner search.
                        for (String str : filterCriteria.getBrands()) {
                            for (Brand b : FilterDialog.this.filter.getBrands().getBrands()) {
                                if (b.getId().equals(str)) {
                                    s += b.getName() + ", ";
                                    break;
                                }
                            }
                        }
                        // Drops the trailing ", ". Example: ids "12" and "40" named A and B build
                        // "A, B, ", shown as "A, B".
                        if (s.length() >= 2) {
                            holder.subtitle.setText(s.substring(0, s.length() - 2));
                        } else {
                            holder.subtitle.setText(s);
                        }
                        if ("fashionchick".equals("fashionchick")) {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        } else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                        }
                    }
                } else if (filter instanceof Shops) {
                    if (((Shops) filter).getShops() != null && !((Shops) filter).getShops().isEmpty()) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                    holder.title.setText(Dictionary.get("FILTER_SHOPS"));
                    if (filterCriteria != null && filterCriteria.getShops() != null && filterCriteria.getShops().size() > 0) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        String s = "";
                        // Same lookup as for brands, turning selected shop ids into a
                        // comma-separated list of shop names.
                        for (String str : filterCriteria.getShops()) {
                            for (Shop b : FilterDialog.this.filter.getShops().getShops()) {
                                if (b.getId().equals(str)) {
                                    s += b.getName() + ", ";
                                    break;
                                }
                            }
                        }
                        if (s.length() >= 2) {
                            holder.subtitle.setText(s.substring(0, s.length() - 2));
                        } else {
                            holder.subtitle.setText(s);
                        }
                        if ("fashionchick".equals("fashionchick")) {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        } else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                        }
                    }
                } else if (filter instanceof Payments) {

                } else if (filter instanceof Sales) {
                    if (((Sales) filter).getSales() != null && !((Sales) filter).getSales().isEmpty()) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                    holder.title.setText(Dictionary.get("SALE"));
                    // Sale rows never show a subtitle; only the title colour marks that the sale
                    // flag is on.
                    if (filterCriteria.isSales()) {

                        if ("fashionchick".equals("fashionchick")) {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        } else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                        }

                    }
                } else if (filter instanceof PriceRanges) {
                    holder.title.setText("PriceRanges");
                } else if (filter instanceof Sizes) {
                    holder.title.setText(Dictionary.get("SIZES"));
                    if (((Sizes) filter).getSizes() != null && !((Sizes) filter).getSizes().isEmpty()) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                    // The criteria's size list must not be null here, unlike the other groups,
                    // which check for null first.
                    List<String> sSizeList =filterCriteria.getSizes();
                    if (!sSizeList.isEmpty()) {
                        String ss = "";
                        for (String s : sSizeList) {
                            LinkedHashMap<String, List<Size>> sizeMap=((Sizes) filter).getSizes();
                            for (String key : sizeMap.keySet()) {
                                // The condition holds for every key except "position", so every
                                // size group but that one is searched for the selected ids.
                                if (key.equals("image")|| !key.equals("position")) {
                                    List<Size> sizes = sizeMap.get(key);
                                    for (Size ssss : sizes) {
                                        if (ssss.getId().equals(s)) {
                                            // No break here, so a size id found in several groups
                                            // adds its name once per group. Names are joined with
                                            // "," and no space.
                                            ss += ssss.getName() + ",";
                                        }
                                    }
                                }
                            }
                        }
                        holder.subtitle.setVisibility(View.VISIBLE);
                        // Strips the single trailing comma; the subtitle is made visible even when
                        // no selected id matched and the text is empty.
                        if (ss.length() >= 1) {
                            holder.subtitle.setText(ss.substring(0, ss.length() - 1));
                        } else {
                            holder.subtitle.setText(ss);
                        }
                        if ("fashionchick".equals("fashionchick")) {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        } else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                        }
                    }
                } else if (filter instanceof Colors) {
                    holder.title.setText(Dictionary.get("COLOR"));
                    if (((Colors) filter).getColors() != null && !((Colors) filter).getColors().isEmpty()) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                    if (filterCriteria != null && filterCriteria.getColour() != null && !filterCriteria.getColour().isEmpty()) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        String s = "";
                        // Each selected colour id adds the name of every colour with that id; the
                        // single trailing comma is removed below.
                        for (String str : filterCriteria.getColour()) {
                            List<Color> colorList = ((Colors) filter).getColors();
                            for (Color c : colorList) {
                                if (c.getId().equals(str)) {
                                    s += c.getName() + ",";
                                }
                            }
                        }
                        holder.subtitle.setText(s.length() >= 1 ? s.substring(0, s.length() - 1) : s);
                        if ("fashionchick".equals("fashionchick")) {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        } else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                        }
                    }
                } else if (filter instanceof SubCategories) {
                    holder.title.setText(Dictionary.get("CATEGORY"));
                    if (((SubCategories) filter).getCategories() != null && !((SubCategories) filter).getCategories().isEmpty()) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
                    }
                    // A category selection is a single id string, not a list; the first category
                    // with that id supplies the subtitle text.
                    if (filterCriteria != null && filterCriteria.getSubcategory() != null && !filterCriteria.getSubcategory().isEmpty()) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        for (Category c : ((SubCategories) filter).getCategories()) {
                            if (c.getId().equals(filterCriteria.getSubcategory())) {
                                holder.subtitle.setText(c.getName());
                                break;
                            }
                        }
                        if ("fashionchick".equals("fashionchick")) {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_green));
                        } else {
                            holder.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
                        }
                    }
                }
                if (filter.getImageUrl() != null) {
                }
            }

            return convertView;
        }

        /**
         * Holds the row's child views so getView does not repeat findViewById for recycled rows.
         */
        private class ViewHolder {
            FCTextView title;

            FCTextView subtitle;

            ImageView check;
        }
    }
}
