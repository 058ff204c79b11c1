/*
 * Shows the available subcategories as a list from which one can be chosen. The chosen category id
 * is stored as the single subcategory string of the shared filter criteria. Tapping a row in
 * onItemClick replaces that id, refreshes the clear button and redraws the list. The adapter
 * compares each row's id with the stored one to mark the selected row. Clearing sets the stored id
 * to an empty string, which the adapter treats the same as no selection.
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

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Category;
import nl.bririlio.fashionchick.search.model.SubCategories;

public class SubCategoriesDialog extends AbstractFilterDialog implements AdapterView.OnItemClickListener {

	public static final String NAME = "category";
	
	private ListView filterListView;
	private FilterAdapter filterAdapter;
	
	private List<Category> categoryList;
	
	public SubCategoriesDialog(Context context, SubCategories dataObject, FilterCriteria filteredCategories) {
		
		super(context, filteredCategories, R.layout.dialog_filter);
		
		this.categoryList = dataObject.getCategories();
		
		setTitle(Dictionary.get("CATEGORY").toUpperCase());
		
		loadView();
	}
	
	@Override
	public void doBackgroundJob() {

	}
	
	
	@Override
	public void createPhoneView() {

		filterListView = (ListView)findViewById(R.id.dialog_filter_list);

		filterAdapter = new FilterAdapter();
		
		filterListView.setAdapter(filterAdapter);
		filterListView.setOnItemClickListener(this);
		
		setClearButtonState(filterCriteria.getSubcategory());
		
	}

	@Override
	protected void onClearClicked() {

		// Clearing stores an empty string rather than null. getView treats both as meaning no row
		// is selected.
		filterCriteria.setSubcategory("");
		
		filterAdapter.notifyDataSetChanged();
		
		super.onClearClicked();
	}
	

	@Override
	public void createTabletView() {
		createPhoneView();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
		
		if (categoryList != null) {
	
			Category c = categoryList.get(pos);
	
			if (c != null) {
				
				// A tap always replaces the stored id, so choosing a row selects only that row.
				// Tapping the selected row again keeps it selected rather than clearing it.
				filterCriteria.setSubcategory(c.getId());
				
				setClearButtonState(filterCriteria.getSubcategory());
				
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
		return String.format("/filter/%s", NAME);
	}
	
	
	// ADAPTER
	
	private class FilterAdapter extends BaseAdapter {

		/**
		 * Adapter rows follow categoryList by position, and a row's id is simply its position.
		 */
		@Override
		public int getCount() {
			return (categoryList != null) ? categoryList.size() : 0;
		}
		
		@Override
		public Object getItem(int pos) {
			return (categoryList != null) ? categoryList.get(pos) : null;
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			
			Category c = (Category) getItem(pos);
			
			View v = convertView;
			
			// Rows are inflated only when no recycled view is passed in, and the ViewHolder tag
			// caches the title and check views for reuse.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.dialog_filter_cell, viewGroup, false);
				
				ViewHolder vh = new ViewHolder();
				vh.title = (FCTextView)v.findViewById(R.id.dialog_filter_cell_title);
				vh.check = (ImageView)v.findViewById(R.id.dialog_filter_cell_check);
				
				v.setTag(vh);
			}
			
			ViewHolder vh = (ViewHolder)v.getTag();

			if (c != null) {
				
				// A non-empty total is appended to the name, so a category "Dresses" with total
				// "8" reads "Dresses (8)".
				if(c.getTotal() != null && !c.getTotal().isEmpty()){
					vh.title.setText(String.format("%s (%s)", c.getName(), c.getTotal()));
				} else {
					vh.title.setText(c.getName());
				}

				String fc =  filterCriteria.getSubcategory();
					
				// Since the criteria hold a single id, at most one row can match. The null and
				// empty checks stop a cleared selection from matching any row.
				if (fc != null && !fc.isEmpty() && fc.equals(c.getId())) {
					if("fashionchick".equals("fashionchick")){
						vh.title.setTextColor(context.getResources().getColor(R.color.fc_green));	
					} else {
						vh.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
					}
					
					vh.check.setVisibility(View.VISIBLE);
				} else {
					// Both branches set the check visibility and text colour, because a recycled
					// row keeps the state left by the category it showed before.
					vh.check.setVisibility(View.GONE);
					vh.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
				}
			}
			
			return v;
		}
		
		
		// ViewHolder
		
		private class ViewHolder {
			FCTextView title;
			ImageView check;
		}
		
	}

}
