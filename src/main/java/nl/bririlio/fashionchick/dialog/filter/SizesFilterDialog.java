/*
 * Shows sizes grouped under headings, with each group drawn as a grid of tappable size cells.
 * Tapping a cell toggles that size's id in the size list of the shared filter criteria. The
 * constructor keeps the map of groups and collects the group keys that become the list rows. The
 * adapter looks each key back up in that map and rebuilds the group's grid on every getView. A
 * cell's click handler edits the criteria list, refreshes the clear button and redraws the whole
 * list so the highlights follow the selection.
 */
package nl.bririlio.fashionchick.dialog.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Size;
import nl.bririlio.fashionchick.search.model.Sizes;

public class SizesFilterDialog extends AbstractFilterDialog {

	public static final String NAME = "size";
	
	private ListView sizeList;
	
	private FilterAdapter adapter;
	
	private Map<String, List<Size>> sizes;
	
	private List<String> keys;
	
	public SizesFilterDialog(Context context, Sizes sizes, FilterCriteria numberFilter) {
		super(context, numberFilter, R.layout.dialog_sizes);
		
		this.sizes = sizes.getSizes();
		
		keys = new ArrayList<String>();
		
		// Entries keyed "image" or "position" are not treated as size groups and are left out of
		// the rows. The remaining keys appear in the map's iteration order.
		for (String k : this.sizes.keySet()) {
			if (k.equals("image") || k.equals("position")) {
				continue;
			}
			keys.add(k);
		}
		
		setTitle(Dictionary.get("SIZES").toUpperCase());
		
		loadView();
	}
	
	@Override
	public void doBackgroundJob() {

	}

	@Override
	public void createPhoneView() {
		
		sizeList = (ListView)findViewById(R.id.dialog_sizes_list);
		
		adapter = new FilterAdapter();
		
		sizeList.setAdapter(adapter);
		
		setClearButtonState(filterCriteria.getSizes());
		
	}

	@Override
	public void createTabletView() {
		createPhoneView();
	}

	@Override
	public String getFilterName() {
		return NAME;
	}

	@Override
	public String getAnalyticsName() {
		return String.format("/filter/%s", NAME);
	}

	
	@Override
	protected void onClearClicked() {
		
		// Clearing swaps in a fresh empty list instead of emptying the old one. The adapter and
		// the click handlers read the list through getSizes each time, so they pick up the new
		// one.
		filterCriteria.setSizes(new ArrayList<String>());
		
		adapter.notifyDataSetChanged();
		
		super.onClearClicked();
	}
	
	
	// ADAPTER
	
	private class FilterAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			
			// One list row per collected group key.
			return keys != null ? keys.size() : 0;
		}
		
		@Override
		public Object getItem(int pos) {
			return keys != null ? keys.get(pos) : null;
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {

			String mapKey = (String)getItem(pos);
			
			List<Size> cellSizes = sizes.get(mapKey);
			
			View v = convertView;
			
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.dialog_sizes_cell, viewGroup, false);
				
				ViewHolder vh = new ViewHolder();
				vh.title = (FCTextView)v.findViewById(R.id.dialog_sizes_cell_title);
				vh.container = (LinearLayout)v.findViewById(R.id.dialog_sizes_cell_container);
				v.setTag(vh);
			} 
			
			ViewHolder vh = (ViewHolder)v.getTag();
			
			if (cellSizes != null) {
				
				vh.title.setText(mapKey);
				
				// Each grid row holds at most six size cells.
				int col = 6;
				
				// A recycled row view still holds the previous group's cells, so its grid is
				// emptied before being rebuilt.
				vh.container.removeAllViews();
				
				LinearLayout row= null;
				
				for (int i = 0; i < cellSizes.size(); i++) {
					
					// new row on every new 6 cells
					
					final Size s = cellSizes.get(i);
					
					// A new grid row starts at each multiple of six, so 14 sizes give rows
					// starting at indices 0, 6 and 12, holding 6, 6 and 2 cells. Index 0 starts a
					// row, so row is set before the first cell is added to it.
					if (i % col == 0) {
						row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_sizes_cell_inner, vh.container, false);
						vh.container.addView(row);
					}
					
					LinearLayout cell = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_size_cell, row, false);
					
					FCTextView text = (FCTextView)cell.findViewById(R.id.dialog_size_cell_number);
					
					text.setText(s.getName());
					
					// The background shows whether this size's id is in the current selection: the
					// highlight colour if so, gray otherwise.
					if(filterCriteria.getSizes().contains(s.getId())){
						if("fashionchick".equals("fashionchick")){
							text.setBackgroundColor(context.getResources().getColor(R.color.fc_green));
						} else {
							text.setBackgroundColor(context.getResources().getColor(R.color.fc_blue));
						}
					} else {
						text.setBackgroundColor(context.getResources().getColor(R.color.fc_gray));
					}
					
					cell.setClickable(true);
					cell.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// A selected id is removed and an unselected one added, so repeated
							// taps flip the size on and off. s is final so the handler captures
							// this cell's own size.
							if(filterCriteria.getSizes().contains(s.getId())){
								filterCriteria.getSizes().remove(s.getId());
							}else{
								filterCriteria.getSizes().add(s.getId());
							}

							setClearButtonState(filterCriteria.getSizes());
							
							// Redrawing the list rebuilds every grid, which is how the tapped
							// cell's background gets updated.
							notifyDataSetChanged();
							
						}
					});
					
					row.addView(cell);
				}
				
			}
			
			return v;
		}
		
		private class ViewHolder {
			FCTextView title;
			LinearLayout container;
		}
		
	}

}
