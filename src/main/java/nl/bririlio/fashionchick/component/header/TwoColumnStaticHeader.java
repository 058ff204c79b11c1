/*
 * Binds everything in the constructor. It looks up both image views in the header, then for index
 * 0 and index 1 loads the image through Picasso. Only once that load succeeds does it install a
 * click listener, which records an analytics event and opens the page's deep link. A null list
 * leaves both images untouched, a list of one fills only the first image, and entries beyond the
 * second are ignored.
 */
package nl.bririlio.fashionchick.component.header;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.activity.MainDrawerActivity;
import nl.bririlio.fashionchick.component.FCImageView;
import nl.bririlio.fashionchick.model.CarouselPage;
import nl.bririlio.fashionchick.utils.AnalyticsUtil;
import nl.bririlio.fashionchick.utils.DeepLinkHelper;

/** Shows the first two carousel pages as two static images that open their deeplink when clicked. */
public class TwoColumnStaticHeader {
    private static final String TAG = "two_column_static_header_tag";

    private final MainDrawerActivity activity;
    private final List<CarouselPage> carousels;
    private final FCImageView tabletHeaderImage1;
    private final FCImageView tabletHeaderImage2;

    public TwoColumnStaticHeader(Context context, LinearLayout header, final List<CarouselPage> carousels) {
        // The context must be a MainDrawerActivity, whose fragment manager shows the deep-linked
        // page.
        activity = (MainDrawerActivity) context;
        this.carousels = carousels;
        tabletHeaderImage1 = (FCImageView) header.findViewById(R.id.mainpage_header_image_1);
        tabletHeaderImage2 = (FCImageView) header.findViewById(R.id.mainpage_header_image_2);

        // The views are looked up before this check, so the fields are set even when there is no
        // data.
        if (carousels == null) return;

        if(!carousels.isEmpty() && carousels.get(0) != null){
            Picasso.with(activity).load(carousels.get(0).getImageURL()).into(tabletHeaderImage1);
            Picasso.with(activity).load(carousels.get(0).getImageURL()).into(tabletHeaderImage1, new Callback() {
                @Override
                public void onSuccess() {
                    // The listener is attached only in the success callback, so an image that
                    // fails to load never becomes clickable.
                    tabletHeaderImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both images report the same event, so analytics cannot tell them
                            // apart.
                            AnalyticsUtil.getInstance().trackEvent("/homepage", "click", "slider");

                            HashMap<String, String> params = new HashMap<>();
                            params.put("id", carousels.get(0).getDeeplink().getId());
                            params.put("type", carousels.get(0).getDeeplink().getType());

                            DeepLinkHelper.showDeepLinkedPage(carousels.get(0).getDeeplink(), activity.getSupportFragmentManager(), TAG, true);
                        }
                    });
                }

                @Override
                public void onError() {
                }
            });
        }

        // The size check guards the read at index 1, and a null entry there is skipped just like a
        // missing one.
        if(carousels.size() > 1 && carousels.get(1) != null){
            Picasso.with(activity).load(carousels.get(1).getImageURL()).into(tabletHeaderImage2);
            Picasso.with(activity).load(carousels.get(1).getImageURL()).into(tabletHeaderImage2, new Callback() {
                @Override
                public void onSuccess() {
                    tabletHeaderImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtil.getInstance().trackEvent("/homepage", "click", "slider");

                            HashMap<String, String> params = new HashMap<>();
                            params.put("id", carousels.get(1).getDeeplink().getId());
                            params.put("type", carousels.get(1).getDeeplink().getType());

                            DeepLinkHelper.showDeepLinkedPage(carousels.get(1).getDeeplink(), activity.getSupportFragmentManager(), TAG, true);
                        }
                    });
                }

                @Override
                public void onError() {
                }
            });
        }
    }
}
