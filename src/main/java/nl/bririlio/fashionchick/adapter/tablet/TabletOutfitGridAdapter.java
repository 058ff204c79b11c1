/*
 * Builds the outfit grid, always with two cells per row. buildCell wires a tap on the cell and on
 * its More info button, and both report the same cell click to cellListener. It sets the title, a
 * subtitle of the form "username : date", the image with a fallback drawable, and the localized
 * MORE_INFO label. When DeviceUtil reports a non-tablet device, the row's banner slot is shown
 * only on row 3, where an outfit ad is requested into it.
 */
package nl.bririlio.fashionchick.adapter.tablet;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.advertisement.BannerManager;
import nl.bririlio.fashionchick.advertising.AdvertiseManager;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.fragment.BaseFragment;
import nl.bririlio.fashionchick.model.Outfit;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class TabletOutfitGridAdapter extends GridListViewAdapter<Outfit> {
    private BaseFragment parent;

    public TabletOutfitGridAdapter(Context context, BaseFragment parent) {
        super(context);
        this.parent = parent;
    }

    /**
     * @see nl.bririlio.fashionchick.component.GridListViewAdapter#buildCell(nl.bririlio.fashionchick.component.GridListViewAdapter.RowHolder,
     * int, int, java.lang.Object)
     */
    @Override
    public void buildCell(RowHolder holder, int row, int col, final Outfit item) {
        LinearLayout cell = null;
        // Only columns 0 and 1 map to a cell. Any other column leaves cell null.
        switch (col) {
            case 0:
                cell = (LinearLayout) holder.cell0;
                break;
            case 1:
                cell = (LinearLayout) holder.cell1;
                break;
            default:
                break;
        }

        // Every other row hides the banner explicitly, so a row view that last showed row 3 does
        // not keep its ad. The cast requires context to be an Activity.
        if (!DeviceUtil.isTablet()) {
            holder.banner.setVisibility(row == 3 ? View.VISIBLE : View.GONE);
            if (row == 3) {
                // The OUTFIT banner config is looked up from BannerManager and handed to
                // AdvertiseManager, along with the holder's banner view as the target.
                AdvertiseManager.getInstance().getAd((Activity) context, holder.banner,
                        BannerManager.getBannerConfigForBannerType(BannerManager.BannerType.OUTFIT));
            }
        }

        if (item != null) {
            final LinearLayout validCell = cell;
            validCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cellListener != null) {
                        cellListener.onCellClicked(validCell, item, row, col);
                    }
                }
            });

            ((FCTextView) validCell.findViewById(R.id.outfit_cell_title)).setText(item.getTitle());
            ((FCTextView) validCell.findViewById(R.id.outfit_cell_subtitle)).setText(String.format("%s%s",
                    "fashionchick".equals("fashionchick") ? item.getUsername() + " : " : "",
                    item.getDate()));
            // If the image fails to load, Picasso shows the noimg_large drawable instead.
            Picasso.with(context).load(item.getImage()).error(R.drawable.noimg_large).into((FCImageView) validCell.findViewById(R.id.outfit_cell_image));
            ((FCTextView) validCell.findViewById(R.id.outfit_cell_button_more)).setText(Dictionary.get("MORE_INFO"));
            ((FCTextView) validCell.findViewById(R.id.outfit_cell_button_more)).setOnClickListener(new View.OnClickListener() {
                // The More info button fires the same onCellClicked call as tapping the cell.
                // cellListener is checked when the tap happens.
                @Override
                public void onClick(View v) {
                    if (cellListener != null) {
                        cellListener.onCellClicked(validCell, item, row, col);
                    }

                }
            });
        }

    }

    @Override
    public int getCellLayout() {
        return R.layout.outfit_cell_container;
    }

    @Override
    public List<Integer> getColumnLayouts() {
        // Both cell ids are always returned, whatever the device type.
        List<Integer> cellIds = new ArrayList<Integer>();
        cellIds.add(R.id.outfit_list_cell0);
        cellIds.add(R.id.outfit_list_cell1);
        if (!DeviceUtil.isTablet()) {
        }

        return cellIds;
    }
}
