/*
 * Shows the available shops as a checkable list where several shops can be selected at once. Each
 * tapped shop's id is toggled in the shop list held by the shared filter criteria. Taps go through
 * onItemClick, which edits that list, refreshes the clear button and asks the adapter to redraw.
 * The adapter reads the same list in getView to colour each row and show its check mark. Clearing
 * empties the list in place and redraws.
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
import nl.bririlio.fashionchick.search.model.Shop;
import nl.bririlio.fashionchick.search.model.Shops;

public class ShopsFilterDialog extends AbstractFilterDialog implements AdapterView.OnItemClickListener {

	public static final String NAME = "shop";
	
	private ListView filterListView;
	private FilterAdapter filterAdapter;
	
	private List<Shop> shopList;
	
	public ShopsFilterDialog(Context context, Shops dataObject, FilterCriteria filteredCategories) {
		super(context, filteredCategories, R.layout.dialog_filter);
		
		this.shopList = dataObject.getShops();
		
		setTitle(Dictionary.get("SHOPS").toUpperCase());
		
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
		
		setClearButtonState(filterCriteria.getShops());
		
	}

	
	@Override
	public void createTabletView() {
		createPhoneView();
	}

	
	@Override
	protected void onClearClicked() {

		// The list is emptied in place, so filterCriteria keeps the same object that the adapter
		// and onItemClick read.
		filterCriteria.getShops().clear();
		
		filterAdapter.notifyDataSetChanged();
		
		super.onClearClicked();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		if (shopList != null) {
	
			Shop s = shopList.get(position);
	
			if (s != null) {
	
				List<String> fs = filterCriteria.getShops();
	
				// The criteria may carry no shop list yet. One is created and stored on the first
				// tap, so later taps and the adapter see the same list.
				if (fs == null) {
					fs = new ArrayList<String>();
					filterCriteria.setShops(fs);
				}
	
				// Tapping a selected shop removes its id and tapping an unselected one adds it, so
				// this path never stores the same id twice.
				if (fs.contains(s.getId())) {
					fs.remove(s.getId());
				} else {
					fs.add(s.getId());
				}

				setClearButtonState(fs);
				
				// Redrawing the list is what moves the colour and check mark to match the new
				// selection.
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
		 * Adapter rows follow shopList by position, and a row's id is simply its position.
		 */
		@Override
		public int getCount() {
			return (shopList != null) ?  shopList.size() : 0;
		}
		
		@Override
		public Object getItem(int pos) {
			return (shopList != null) ? shopList.get(pos) : null;
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			
			Shop s = (Shop) getItem(pos);
			
			View v = convertView;
			
			// Rows are inflated only when no recycled view is passed in. The ViewHolder stored as
			// the tag saves repeating the view lookups when a row is reused.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.dialog_filter_cell, viewGroup, false);
				
				ViewHolder vh = new ViewHolder();
				vh.title = (FCTextView)v.findViewById(R.id.dialog_filter_cell_title);
				vh.check = (ImageView)v.findViewById(R.id.dialog_filter_cell_check);
				
				v.setTag(vh);
			}
			
			ViewHolder vh = (ViewHolder)v.getTag();

			if (s != null) {
				
				// A non-empty total is shown after the name, so a shop named "Shop A" with total
				// "12" reads "Shop A (12)".
				if(s.getTotal() != null && !s.getTotal().isEmpty()){
					vh.title.setText(String.format("%s (%s)", s.getName(), s.getTotal()));
				} else {
					vh.title.setText(s.getName());
				}

				// Both branches set the text colour and the check visibility, because a recycled
				// row keeps whatever state its previous shop left behind.
				if (filterCriteria.getShops().contains(s.getId())) {
					if("fashionchick".equals("fashionchick")){
						vh.title.setTextColor(context.getResources().getColor(R.color.fc_green));	
					} else {
						vh.title.setTextColor(context.getResources().getColor(R.color.fc_blue));
					}
					
					vh.check.setVisibility(View.VISIBLE);
				} else {
					vh.title.setTextColor(context.getResources().getColor(R.color.fc_gray2));
					vh.check.setVisibility(View.GONE);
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
