/*
 * Builds a price-range dialog around a two-thumb slider that spans the whole-number bounds of the
 * available prices, and writes the chosen range into the shared filter criteria. The constructor
 * parses the bounds and any earlier selection before loadView builds the slider, so the slider and
 * labels open on the restored range. The slider listener keeps the selected fields and labels in
 * step. Applying stores those fields, or null when they cover the full range.
 */
package nl.bririlio.fashionchick.dialog.filter;

import android.content.Context;
import android.widget.LinearLayout;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.component.FCSeekBar;
import nl.bririlio.fashionchick.component.FCTextView;
import nl.bririlio.fashionchick.operation.Dictionary;
import nl.bririlio.fashionchick.search.FilterCriteria;
import nl.bririlio.fashionchick.search.model.Prices;
import nl.bririlio.fashionchick.utils.Logger;

public class PriceFilterDialog extends AbstractFilterDialog {

	public static final String NAME = "price";
	
	private int maxPrice = 0;
	private int minPrice = 0;
	private int selectedMaxPrice = 0;
	private int selectedMinPrice = 0;
	
	private FCTextView maxPricelabel;
	private FCTextView minPricelabel;
	
	private LinearLayout seekContainer;
	
	private final Prices originalFilteredPrice;
	
	public PriceFilterDialog(Context context, Prices prices, FilterCriteria numberFilter) {
		super(context, numberFilter, R.layout.dialog_filter_price);
		
		setTitle(Dictionary.get("PRICE").toUpperCase());
		
		originalFilteredPrice = numberFilter.getPrices();
		
		// Any parse failure is only logged. Fields already assigned keep their values and the rest
		// stay 0, so the dialog still opens.
		try {
			// The upper bound is rounded up and the lower one truncated so the integer slider
			// still covers every price. For example, "49.95" gives 50 and "12.99" gives 12.
			maxPrice = (int)Math.ceil(Float.parseFloat(prices.getMaxPrice()));
			minPrice = (int)Float.parseFloat(prices.getMinPrice());
			
			if(originalFilteredPrice != null && originalFilteredPrice.getMaxPrice() != null){
				// A stored selection is parsed as a whole integer, which is the form
				// onApplyClicked writes it in.
				selectedMaxPrice = Integer.parseInt(originalFilteredPrice.getMaxPrice());
			} else {
				selectedMaxPrice = maxPrice;
			}
			
			if(originalFilteredPrice != null && originalFilteredPrice.getMinPrice() != null){
				selectedMinPrice = Integer.parseInt(originalFilteredPrice.getMinPrice());
			} else {
				selectedMinPrice = minPrice;
			}

		} catch (Exception e) {
			Logger.error("Unable to get prices from filter", e);
		}
		
		loadView();
	}
	
	@Override
	protected void onApplyClicked() {
		
		// A selection covering the whole range is stored as no price filter rather than as
		// explicit bounds. With bounds 12–50, choosing 12–50 clears the filter, while 20–50 stores
		// max "50" and min "20".
		if(selectedMaxPrice >= maxPrice && selectedMinPrice <= minPrice){
			this.filterCriteria.setPrices(null);
		} else {

			Prices p = new Prices();
			p.setMaxPrice(String.valueOf(selectedMaxPrice));
			p.setMinPrice(String.valueOf(selectedMinPrice));
			
			this.filterCriteria.setPrices(p);
		}

		super.onApplyClicked();
	}
	
	@Override
	public void doBackgroundJob() {
		
	}

	@Override
	public void createPhoneView() {

		seekContainer = (LinearLayout)findViewById(R.id.dialog_filter_seek_container);

		// The slider range comes straight from the parsed bounds, so after a parse failure both
		// ends may be 0.
		FCSeekBar<Integer> seekBar = new FCSeekBar<Integer>(minPrice, maxPrice, context);

		seekBar.setOnRangeSeekBarChangeListener(new FCSeekBar.OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(FCSeekBar<?> bar, Integer minValue, Integer maxValue) {
		
				// onApplyClicked reads these fields, so after construction the slider is the only
				// thing that changes the selection.
				selectedMaxPrice = maxValue;
				selectedMinPrice = minValue;
		
				minPricelabel.setText(String.valueOf(minValue));
				maxPricelabel.setText(String.valueOf(maxValue));
			}

		});
		
		seekBar.setSelectedMaxValue(selectedMaxPrice);
		seekBar.setSelectedMinValue(selectedMinPrice);

		seekContainer.addView(seekBar);
		
		minPricelabel = (FCTextView)findViewById(R.id.dialog_filter_min_price_label);
		// The labels start at the restored selection. They change afterwards only
		// when the slider listener fires.
		minPricelabel.setText(String.valueOf(selectedMinPrice));
		
		maxPricelabel = (FCTextView)findViewById(R.id.dialog_filter_max_price_label);
		maxPricelabel.setText(String.valueOf(selectedMaxPrice));
		
		clearButtonEnabled(true);
		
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
		
		// Unlike the list dialogs, clearing here also closes the dialog once the base class has
		// handled the clear.
		filterCriteria.setPrices(null);
		
		super.onClearClicked();

		dismiss();
	}

}
