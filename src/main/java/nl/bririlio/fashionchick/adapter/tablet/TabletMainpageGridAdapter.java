/*
 * Builds the main page grid of MainCategory tiles, with up to four cells per row. buildCell binds
 * an item by loading its image, setting its name and wiring a tap that forwards to cellListener.
 * When the item is null, it clears both the listener and clickability and hides the image and
 * title, logging any failure while doing so. getCellLayout and getColumnLayouts supply the shared
 * category cell layout and its ids, sized by the grid column count from Constants.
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
import nl.bririlio.fashionchick.model.MainCategory;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.Logger;

public class TabletMainpageGridAdapter extends GridListViewAdapter<MainCategory> {

    public TabletMainpageGridAdapter(Context context) {
        super(context);
    }

    @Override
    public void buildCell(RowHolder holder, int row, int col, final MainCategory item) {
        RelativeLayout cell = null;
        int iImage = 0;
        int iTitle = 0;
        // Columns 0 to 3 map to holder cell0 to cell3, together with the image and title ids
        // inside that cell.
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
        }
        // The click listener needs a final reference, and cell is assigned in the switch.
        final RelativeLayout validCell = cell;
        if (item != null) {
            validCell.setClickable(true);
            validCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check happens at tap time, so binding does not depend on cellListener
                    // already being set.
                    if (cellListener != null) {
                        cellListener.onCellClicked(validCell, item, row, col);
                    }
                }
            });
            String url = item.getImageUrl();
            // Picasso fills the image view in the background, and the view is made visible right
            // away so it is shown as soon as loading ends.
            Picasso.with(context)
                    .load(url)
                    .into((FCFixedHeightImageView) validCell.findViewById(iImage));


            ((FCFixedHeightImageView) validCell.findViewById(iImage)).setVisibility(View.VISIBLE);
            ((FCTextView) validCell.findViewById(iTitle)).setText(item.getName());
            ((FCTextView) validCell.findViewById(iTitle)).setVisibility(View.VISIBLE);
        } else {
            // The cell drops both its listener and clickability, so a row view that last showed an
            // item keeps no link to that item.
            validCell.setOnClickListener(null);
            validCell.setClickable(false);
            // If a lookup or cast fails, the error is logged instead of thrown, so the rest of the
            // row still binds.
            try {
                ((FCFixedHeightImageView) validCell.findViewById(iImage)).setVisibility(View.GONE);
                ((FCTextView) validCell.findViewById(iTitle)).setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.error("fatal error", e);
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
        // With 3 columns this returns three ids. With 4 or more it returns four, and with fewer
        // than 3 it returns an empty list.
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
