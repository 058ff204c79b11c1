/*
 * Measures as a normal ImageView first, then keeps the measured height and replaces the width with
 * that height scaled by the drawable's intrinsic width-to-height ratio, within the parent's width
 * constraint.
 */
package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps the height the layout gives it and takes the width that keeps the image's aspect ratio.
 */
public class FCFixedHeightImageView extends ImageView {

    public FCFixedHeightImageView(Context context) {
        super(context);
    }

    public FCFixedHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        // A missing drawable or one with no intrinsic size (reported as -1 or 0) keeps the base
        // measurement and avoids a division by zero.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int height = getMeasuredHeight();
            // Integer arithmetic, multiplying before dividing: a 300-pixel height with a 400x200
            // drawable gives 300 * 400 / 200 = 600.
            int width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
        }
    }
}
