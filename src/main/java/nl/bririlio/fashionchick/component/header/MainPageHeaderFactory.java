/*
 * Builds the home-page list header in two stages. create inflates the header layout at once and
 * returns it, while the carousel data downloads in the background and is bound into that same
 * header when it arrives. The grid column count decides how the header is filled: 2 or 3 columns
 * give a paging carousel, and 4 columns give two static images. If the download fails, the header
 * stays without content and the error is only logged.
 */
package nl.bririlio.fashionchick.component.header;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.model.CarouselPage;
import nl.bririlio.fashionchick.model.ObjectListener;
import nl.bririlio.fashionchick.model.ObjectManager;
import nl.bririlio.fashionchick.utils.Constants;
import nl.bririlio.fashionchick.utils.Logger;

public class MainPageHeaderFactory {
    private final LayoutInflater inflater;
    private final ListView parentListView;
    private final Activity activity;

    private LinearLayout header;


    /**
     * Returns the header before the download completes. For any column count other than 2, 3 or 4,
     * the header is null.
     */
    public static LinearLayout create(Activity activity, ListView listview) {
        MainPageHeaderFactory mainPageHeader = new MainPageHeaderFactory(activity, listview);
        mainPageHeader.createHeader();
        mainPageHeader.downloadData();

        return mainPageHeader.header;
    }

    public MainPageHeaderFactory(Activity activity, ListView listView) {
        this.activity = activity;
        this.parentListView = listView;

        inflater = LayoutInflater.from(activity);
    }

    private void createHeader() {
        if (Constants.getGridCoulumCount() == 2 || Constants.getGridCoulumCount() == 3) {
            // Inflated against the list for its layout parameters but not attached to it.
            header = (LinearLayout) inflater.inflate(R.layout.mainpage_header, parentListView, false);

        } else if (Constants.getGridCoulumCount() == 4) {
            header = (LinearLayout) inflater.inflate(R.layout.mainpage_header, parentListView, false);
        }
    }

    private void downloadData() {
        ObjectManager.getInstance().getCarouselPages(new ObjectListener<List<CarouselPage>>() {
            @Override
            public void onSuccess(List<CarouselPage> responseObject) {
                if (Constants.getGridCoulumCount() == 2 || Constants.getGridCoulumCount() == 3) {
                    new CarouselHeader(activity, header, responseObject);

                } else if (Constants.getGridCoulumCount() == 4) {
                    new TwoColumnStaticHeader(activity, header, responseObject);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Logger.error("Couldn't download carousels", e);
            }
        });
    }
}
