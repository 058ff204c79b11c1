/*
 * Offers a fixed list of five sort orders, marks the one currently in use, and reports the tapped
 * order to a listener before closing. The constructor stores the current Sort and the listener.
 * The view setup then builds sortList and binds it to an inner adapter that draws a title and a
 * check icon for each row. Item clicks index into the same sortList the adapter reads, so row
 * positions and list order must stay in step.
 */
package nl.bririlio.fashionchick.dialog;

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
import nl.bririlio.fashionchick.model.Sort;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;

public class SortDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private ListView sortListView;
    private List<Sort> sortList;
    private SortAdapter sortAdapter;
    private Sort sort;
    private SortDialogListener sortDialogListener;

    public SortDialog(Context context, Sort sort, SortDialogListener listener) {
        super(context, R.layout.dialog_sort, false);
        // Both fields are set before loadView is called; createSortList reads sort to decide which
        // row is checked.
        this.sort = sort;
        this.sortDialogListener = listener;
        loadView();
    }

    @Override
    public void createPhoneView() {
        setTitle(Dictionary.get("SORTING").toUpperCase());
        // Built before the adapter is attached, so the adapter's first getCount already sees all
        // five entries.
        createSortList();
        sortListView = (ListView) findViewById(R.id.dialog_sort_list);
        sortAdapter = new SortAdapter();
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(this);
    }

    @Override
    public void createTabletView() {
        createPhoneView();
    }

    @Override
    public void doBackgroundJob() {
    }

    /**
     * Each entry pairs a Dictionary label with a fixed value string. Its checked flag is true when
     * the passed-in sort has the same value. For example, a sort with value "min_price" checks
     * only the fourth row. With sort null every comparison is false and popularity is checked
     * instead. A value that matches none of the five leaves every row unchecked.
     */
    private void createSortList() {
        sortList = new ArrayList<Sort>();

        Sort addedSort = new Sort(Dictionary.get("SORT_ADDED"), "added",
                sort != null && sort.getValue().equals("added"));
        sortList.add(addedSort);

        Sort popularitySort = new Sort(Dictionary.get("SORT_POPULARITY"), "popularity",
                sort != null && sort.getValue().equals("popularity"));
        // Popularity is the default when no sort was passed in.
        if(sort == null) {
            popularitySort.setChecked(true);
        }
        sortList.add(popularitySort);

        Sort lastFoundSort = new Sort(Dictionary.get("SORT_FOUND"), "last_found",
                sort != null && sort.getValue().equals("last_found"));
        sortList.add(lastFoundSort);

        Sort minPriceSort = new Sort(Dictionary.get("SORT_MIN_PRICE"), "min_price",
                sort != null && sort.getValue().equals("min_price"));
        sortList.add(minPriceSort);

        Sort maxPriceSort = new Sort(Dictionary.get("SORT_MAX_PRICE"), "max_price",
                sort != null && sort.getValue().equals("max_price"));
        sortList.add(maxPriceSort);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Without a listener, analytics and the callback are skipped, but the dialog still closes.
        if(sortDialogListener != null) {
            // The clicked position maps straight into sortList because the adapter serves rows in
            // list order with no header. Analytics records the English name, not the localized
            // label.
            AnalyticsUtil.getInstance().trackEvent("/sort", "click", sortList.get(i).getNameInEnglish());
            sortDialogListener.onItemClicked(sortList.get(i));
        }
        dismiss();
    }

    public interface SortDialogListener {

        void onItemClicked(Sort sort);

    }

    private class SortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero rows while the list has not been built.
            return sortList != null ? sortList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return sortList != null ? sortList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Sort s = (Sort) getItem(i);

            // A row is inflated only when no recycled view is given. A ViewHolder is stored in its
            // tag so reused rows skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.dialog_sort_cell, viewGroup, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (FCTextView) view.findViewById(R.id.dialog_sort_cell_title);
                viewHolder.check = (ImageView) view.findViewById(R.id.dialog_sort_cell_check);

                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            if (s != null) {
                viewHolder.title.setText(s.getName());

                // Clearing the drawable in the else branch matters for reused rows that showed the
                // check before.
                if (s.getChecked()) {
                    viewHolder.check.setImageResource(R.drawable.icon_check);
                } else {
                    viewHolder.check.setImageDrawable(null);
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
