/*
 * Builds the category grid, where each row holds up to four cells. buildCell binds one Category
 * into the cell for column col. It loads the image with Picasso, sets the name as the title, and
 * wires a tap that forwards the cell, item, row and column to cellListener. A null item hides the
 * image and title and makes the cell unclickable, so a partly filled row shows blank slots.
 * getCellLayout and getColumnLayouts supply the row layout and its cell ids, and the column count
 * from Constants chooses between three and four cells.
 */
package nl.bririlio.fashionchick.adapter.tablet;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCFixedHeightImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.model.Category;
import nl.bririlio.fashionchick.utils.Constants;

/**
 * The objective of this class, is to build the category list when displayed on tablet.
 *
 */
public class TabletCategoryGridAdapter extends GridListViewAdapter<Category> {

    public TabletCategoryGridAdapter(Context context) {
        super(context);
    }

    @Override
    public void buildCell(RowHolder holder, int row, int col, final Category item) {
        // The column picks the holder's cell view and its matching image and title ids. A column
        // above 3 leaves cell null, so neither branch below does anything.
        RelativeLayout cell = null;
        int iImage = 0;
        int iTitle = 0;
        switch (col) {
            case 0:
                cell = ((RelativeLayout) holder.cell0);
                iImage = R.id.mainpage_cell_image0;
                iTitle = R.id.mainpage_cell_title0;
                break;
            case 1:
                cell = ((RelativeLayout) holder.cell1);
                iImage = R.id.mainpage_cell_image1;
                iTitle = R.id.mainpage_cell_title1;
                break;
            case 2:
                cell = ((RelativeLayout) holder.cell2);
                iImage = R.id.mainpage_cell_image2;
                iTitle = R.id.mainpage_cell_title2;
                break;
            case 3:
                cell = ((RelativeLayout) holder.cell3);
                iImage = R.id.mainpage_cell_image3;
                iTitle = R.id.mainpage_cell_title3;
                break;
            default:
                break;
        }
        if (item != null && cell != null) {
            // cell is assigned inside the switch, so the click listener captures this final copy
            // instead.
            final RelativeLayout validCell = cell;
            cell.setClickable(true);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cellListener is read when the tap happens, not at bind time. A listener set
                    // after binding still receives clicks, and a null listener makes taps do
                    // nothing.
                    if (cellListener != null) {
                        cellListener.onCellClicked(validCell, item, row, col);
                    }
                }
            });
            String url = item.getImageUrl();
            // Picasso loads the image in the background and places it in the cell's image view
            // when it arrives.
            Picasso.with(context)
                    .load(url)
                    .into((FCFixedHeightImageView) validCell.findViewById(iImage));
            FCTextView title = ((FCTextView) validCell.findViewById(iTitle));
            title.setText(item.getName());
            ((FCFixedHeightImageView) cell.findViewById(iImage)).setVisibility(View.VISIBLE);
            ((FCTextView) cell.findViewById(iTitle)).setVisibility(View.VISIBLE);

        } else {

            // The earlier click listener stays attached here, so clearing clickable is what keeps
            // the blank slot from reacting to taps.
            if (cell != null) {
                ((FCFixedHeightImageView) cell.findViewById(iImage)).setVisibility(View.GONE);
                ((FCTextView) cell.findViewById(iTitle)).setVisibility(View.GONE);
                cell.setClickable(false);
            }
        }

    }

    @Override
    public int getCellLayout() {
        return R.layout.category_cell_container;
    }

    @Override
    public List<Integer> getColumnLayouts() {
        List<Integer> cellIds = new ArrayList<Integer>();
        // Fewer than three columns gives an empty list. A count of 3 gives cell0 to cell2, and 4
        // or more adds cell3, so the list never holds more than four ids.
        int nColumns = Constants.getGridCoulumCount();

        if (nColumns >= 3) {
            cellIds.add(R.id.mainpage_cell0);
            cellIds.add(R.id.mainpage_cell1);
            cellIds.add(R.id.mainpage_cell2);
        }

        if (nColumns >= 4)
            cellIds.add(R.id.mainpage_cell3);

        return cellIds;
    }
}
