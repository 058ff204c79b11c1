/*
 * Builds the article list shown as a grid of up to three LinearLayout cells per row. buildCell
 * shows all five article views and fills them. The title view gets the article category and the
 * subtitle gets the article title. The date view reads "BY blogger, date", and the description
 * gets the intro. Tapping the cell reports it to cellListener. getColumnLayouts sizes the row from
 * the news column count, which is separate from the product grid count.
 */
package nl.bririlio.fashionchick.adapter.tablet;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.component.GridListViewAdapter;
import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.utils.Constants;

public class TabletNewsListAdapter extends GridListViewAdapter<Article> {

    public TabletNewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public void buildCell(RowHolder holder, int row, int col, final Article article) {
        LinearLayout cell = null;
        // Only columns 0 to 2 are mapped. Any other column leaves cell null.
        switch (col) {
            case 0:
                cell = (LinearLayout) holder.cell0;
                break;
            case 1:
                cell = (LinearLayout) holder.cell1;
                break;
            case 2:
                cell = (LinearLayout) holder.cell2;
                break;
            default:
                break;
        }

        // All five views are made visible before they are filled, because the same cell may have
        // had them hidden earlier as an empty slot.
        if (article != null) {
            final LinearLayout validCell = cell;
            validCell.findViewById(R.id.news_cell_image).setVisibility(View.VISIBLE);
            validCell.findViewById(R.id.news_cell_title).setVisibility(View.VISIBLE);
            validCell.findViewById(R.id.news_cell_subtitle).setVisibility(View.VISIBLE);
            validCell.findViewById(R.id.news_cell_date).setVisibility(View.VISIBLE);
            validCell.findViewById(R.id.news_cell_description).setVisibility(View.VISIBLE);
            // Picasso loads the article image in the background into the cell's ImageView.
            Picasso.with(context).load(article.getImageURL()).into((ImageView) validCell.findViewById(R.id.news_cell_image));
            ((FCTextView) validCell.findViewById(R.id.news_cell_title)).setText(article.getCategory());
            ((FCTextView) validCell.findViewById(R.id.news_cell_subtitle)).setText(article.getTitle());
            ((FCTextView) validCell.findViewById(R.id.news_cell_date)).setText(String.format("BY %s, %s", article.getBlogger(), article.getPublicationDateText()));
            ((FCTextView) validCell.findViewById(R.id.news_cell_description)).setText(article.getIntro());
            // Here cellListener is checked at bind time, not at tap time. If it is null when the
            // cell is bound, no new listener is attached.
            if (cellListener != null) {
                validCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cellListener.onCellClicked(validCell, article, row, col);
                    }
                });
            }
        } else {
            // An empty slot is not clickable and hides all five views. Exceptions here are ignored, so a missing view
            // never stops the row.
            try {
                cell.setOnClickListener(null);
                cell.setClickable(false);
                ((ImageView) cell.findViewById(R.id.news_cell_image)).setVisibility(View.GONE);
                ((FCTextView) cell.findViewById(R.id.news_cell_title)).setVisibility(View.GONE);
                ((FCTextView) cell.findViewById(R.id.news_cell_subtitle)).setVisibility(View.GONE);
                ((FCTextView) cell.findViewById(R.id.news_cell_date)).setVisibility(View.GONE);
                ((FCTextView) cell.findViewById(R.id.news_cell_description)).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getCellLayout() {
        return R.layout.news_cell_container;
    }

    @Override
    public List<Integer> getColumnLayouts() {
        List<Integer> cellIds = new ArrayList<Integer>();
        // A news count of 2 gives two cell ids, and 3 or more gives three. Below 2 the list is
        // empty.
        int nColumns = Constants.getNewsGridCoulumCount();

        if (nColumns >= 2) {
            cellIds.add(R.id.news_list_cell0);
            cellIds.add(R.id.news_list_cell1);
        }

        if (nColumns >= 3)
            cellIds.add(R.id.news_list_cell2);

        return cellIds;
    }
}
