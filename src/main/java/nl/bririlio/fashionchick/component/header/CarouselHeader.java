/*
 * Fills a home-page header with a swipeable carousel of images, one page per CarouselPage, with a
 * circle indicator that follows the pager. The constructor looks up the pager and the indicator
 * inside the given header layout, attaches the inner adapter and links the indicator, so the
 * header layout must contain both views. The adapter reads the outer object's list and inflater.
 * Each page loads its image through Picasso and, when tapped, opens that page's deep link through
 * the activity's fragment manager.
 */
package nl.bririlio.fashionchick.component.header;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.model.CarouselPage;
import nl.bririlio.fashionchick.utils.DeepLinkHelper;

public class CarouselHeader {
    private static final String TAG = "carousel_header_tag";

    private final MainDrawerActivity activity;
    private final LayoutInflater inflater;
    private final CarouselAdapter carouselAdapter;
    private final CirclePageIndicator carouselIndicator;
    private final ViewPager carouselPager;
    private final List<CarouselPage> carousels;

    public CarouselHeader(Context context, LinearLayout header, List<CarouselPage> carousels) {
        // The context must be a MainDrawerActivity, or this cast throws ClassCastException. The
        // activity is kept to supply the fragment manager for deep links.
        activity = (MainDrawerActivity) context;
        inflater = LayoutInflater.from(activity);

        this.carousels = carousels;
        carouselPager = (ViewPager) header.findViewById(R.id.main_carousel_pager);
        carouselIndicator = (CirclePageIndicator) header.findViewById(R.id.main_carousel_indicator);

        carouselAdapter = new CarouselAdapter();
        carouselPager.setAdapter(carouselAdapter);
        // The indicator is linked after the adapter is set, so it can read the page count from the
        // pager.
        carouselIndicator.setViewPager(carouselPager);
    }

    private class CarouselAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages, so the header is shown empty instead of failing.
            return carousels != null ? carousels.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, int position) {
            // Inflated without attaching, so the pager adds the view below and removes it again in
            // destroyItem.
            View itemView = inflater.inflate(R.layout.mainpage_carusel_item, collection, false);
            final CarouselPage carousel = carousels.get(position);
            FCImageView imageView = (FCImageView) itemView.findViewById(R.id.main_carousel_image);
            Picasso.with(activity).load(carousel.getImageURL()).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", carousel.getDeeplink().getId());
                    params.put("type", carousel.getDeeplink().getType());

                    DeepLinkHelper.showDeepLinkedPage(carousel.getDeeplink(), activity.getSupportFragmentManager(), TAG, true);
                }
            });

            ((ViewPager) collection).addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * Makes sure that all pages are recreated whenever the data set changes.
         */
        @Override
        public int getItemPosition(Object object){
            return POSITION_NONE;
        }
    }
}
