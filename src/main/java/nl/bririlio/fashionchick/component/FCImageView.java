package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view, used in layouts as an image target.
 */
public class FCImageView extends ImageView {

    public FCImageView(Context context) {
        super(context);
    }

    public FCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
