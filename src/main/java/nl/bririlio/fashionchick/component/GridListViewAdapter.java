/*
 * Turns a flat list into rows of columnCount items so a list view can show them as a grid.
 * setItems groups the items into innerItems, and getCount and getItem work on those rows. getView
 * inflates or reuses one row view and asks the subclass to fill each cell through buildCell.
 * Subclasses supply the row layout and the ids of up to ten cell views; the holder stored as the
 * view's tag records the column count the row was built for.
 */
package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.advertisement.CustomSKAdView;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public abstract class GridListViewAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<List<T>> innerItems;
    protected List<T> items;
    /**
     * Default only; the constructor replaces it with Constants.getGridCoulumCount(). It must be
     * positive, since setItems takes the remainder by it.
     */
    protected int columnCount = 4;
    protected CellListener cellListener;

    public GridListViewAdapter(Context context) {
        columnCount = Constants.getGridCoulumCount();
        this.context = context;
    }

    @Override
    public int getCount() {
        // Counts rows, not items: 10 items in 4 columns give 3 rows.
        return innerItems != null ? innerItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return innerItems != null ? innerItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder rowHolder = null;
        if (convertView == null) {
            //Create view
            convertView = createView(rowHolder, parent);
        }

        rowHolder = (RowHolder) convertView.getTag();

        // A recycled row inflated before a column count change has the wrong number of cells, so
        // it is replaced rather than reused.
        if (rowHolder.columns != columnCount) {
            //Convert view was for another column count, create a new one
            convertView = createView(rowHolder, parent);
            rowHolder = (RowHolder) convertView.getTag();
        }

        List<T> cellObjects = (List<T>) getItem(position);

        if (cellObjects != null) {
            // The last row may be short: with 10 items and 4 columns, row 2 holds two items, so
            // get(2) and get(3) throw and those cells are built with null, which buildCell must
            // accept. An exception thrown by buildCell itself is caught the same way.
            for (int x = 0; x < columnCount; x++) {
                try {
                    T object = cellObjects.get(x);
                    buildCell(rowHolder, position, x, object);

                } catch (Exception ex) {
                    //Unable to find object on given position
                    //Keep layout consistency by ensuring all cells will be made
                    buildCell(rowHolder, position, x, null);
                }
            }
        }

        return convertView;
    }

    private View createView(RowHolder rowHolder, ViewGroup viewGroup) {
        rowHolder = new RowHolder();
        rowHolder.columns = columnCount;
        //Create view
        View newConvertView = LayoutInflater.from(context).inflate(getCellLayout(), viewGroup, false);
        int i = 0;
        // Ids are matched to cell0 through cell9 by their list position; ids beyond the tenth are
        // ignored.
        for (Integer columnLayoutResId : getColumnLayouts()) {
            switch (i) {
                case 0:
                    rowHolder.cell0 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 1:
                    rowHolder.cell1 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 2:
                    rowHolder.cell2 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 3:
                    rowHolder.cell3 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 4:
                    rowHolder.cell4 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 5:
                    rowHolder.cell5 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 6:
                    rowHolder.cell6 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 7:
                    rowHolder.cell7 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 8:
                    rowHolder.cell8 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
                case 9:
                    rowHolder.cell9 = (View) newConvertView.findViewById(columnLayoutResId);
                    break;
            }
            i++;
        }

        // On tablets banner stays null.
        if (!DeviceUtil.isTablet()) {
            rowHolder.banner = (CustomSKAdView) newConvertView.findViewById(R.id.product_adview);
        }

        newConvertView.setTag(rowHolder);
        return newConvertView;
    }

    public abstract void buildCell(RowHolder rowHolder, int position, int column, T object);

    public abstract int getCellLayout();

    public abstract List<Integer> getColumnLayouts();

    public class RowHolder {
        public int columns;
        public View cell0;
        public View cell1;
        public View cell2;
        public View cell3;
        public View cell4;
        public View cell5;
        public View cell6;
        public View cell7;
        public View cell8;
        public View cell9;

        public CustomSKAdView banner;
    }

    /**
     * Only stored and returned here; no method of this class calls it.
     */
    public interface CellListener<T> {
        public void onCellClicked(View view, T object, int row, int column);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Regroups from scratch each time, reusing innerItems; a null list sets items to null but
     * leaves the previous rows in place.
     */
    public void setItems(List<T> items) {
        this.items = items;

        if (items != null) {
            //Convert items list into list with row objects
            if (innerItems == null) {
                innerItems = new ArrayList<>();
            } else {
                innerItems.clear();
            }

            List<T> rowItems = null;
            int counter = 0;
            for (T item : items) {
                // A new row starts at every multiple of columnCount: 5 items with 4 columns give
                // rows [0..3] and [4].
                if (counter % columnCount == 0) {
                    rowItems = new ArrayList<>();
                    innerItems.add(rowItems);
                }
                rowItems.add(item);
                counter++;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Regrouping first makes changes to the item list or to columnCount visible before the
        // list view asks for rows again.
        setItems(items);
        super.notifyDataSetChanged();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Rows are not regrouped here; they follow the new count on the next setItems or
     * notifyDataSetChanged.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public CellListener getCellListener() {
        return cellListener;
    }

    public void setCellListener(CellListener cellListener) {
        this.cellListener = cellListener;
    }
}
