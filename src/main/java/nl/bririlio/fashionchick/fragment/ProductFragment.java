/*
 * Holds one product page: the factories store the product, its position, the count and an optional
 * title in the arguments. onCreateView inflates the product layout, calls the tablet or phone
 * builder depending on the device, and then runs the background job. All three hooks are empty
 * here, so the view is returned as inflated and the arguments are never read.
 */
package nl.bririlio.fashionchick.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.iface.IBase;
import nl.bririlio.fashionchick.model.Product;
import nl.bririlio.fashionchick.utils.DeviceUtil;

@SuppressWarnings({"unchecked", "unused"})
public class ProductFragment extends Fragment implements IBase {

    public static final String TAG = "ProductFragment";

    public static final String ARG_PRODUCT = "product";
    public static final String ARG_PRODUCT_POSITION = "product_position";
    public static final String ARG_PRODUCT_COUNT = "product_count";
    public static final String ARG_PRODUCT_TITLE = "product_title";

    private View view;

    public ProductFragment() {
    }

    // Position and count are boxed Integers stored with putSerializable, so null values are stored
    // as they are. This variant leaves the title key absent.
    public static ProductFragment newInstance(Product product, Integer productPosition, Integer productCount) {

        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        args.putSerializable(ARG_PRODUCT_POSITION, productPosition);
        args.putSerializable(ARG_PRODUCT_COUNT, productCount);

        fragment.setArguments(args);
        return fragment;

    }

    // Same as the other factory, but it also stores a title under ARG_PRODUCT_TITLE.
    public static ProductFragment newInstance(Product product, String title, Integer productPosition, Integer productCount) {

        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        args.putSerializable(ARG_PRODUCT_POSITION, productPosition);
        args.putSerializable(ARG_PRODUCT_COUNT, productCount);
        args.putSerializable(ARG_PRODUCT_TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container, and kept in a field so the view-building
        // hooks can fill it.
        view = inflater.inflate(R.layout.product, container, false);

        if (DeviceUtil.isTablet()) {
            createTabletView();
        } else {
            createPhoneView();
        }

        // Runs after the view builder each time the view is created, before the view is returned.
        doBackgroundJob();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void createPhoneView() {


    }

    @Override
    public void createTabletView() {


    }

    @Override
    public void doBackgroundJob() {

    }

}
