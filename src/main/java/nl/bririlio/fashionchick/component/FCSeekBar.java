/*
 * Stores both thumbs as fractions from 0 to 1 and converts them to on-screen x positions and to
 * values of the caller's number type. A touch-down picks the thumb to drag, each move and the
 * final lift move it and report both values, and cancel ends the drag without a report. The
 * setters clamp each thumb against the other, so the order of calls matters: moving [0.2, 0.4] to
 * [0.6, 0.8] with min set first gives [0.4, 0.8], while setting max first gives [0.6, 0.8].
 */
package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import nl.bririlio.fashionchick.R;

/**
 * A bar with two thumbs for choosing a range between an absolute minimum and maximum. The
 * listener hears only the user's drags; the setters move the thumbs silently.
 */
public class FCSeekBar<T extends Number> extends View {

    /**
     * Kept only so toValue can tell from its runtime type whether to return Integer values; the
     * bounds themselves are used as doubles.
     */
    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    // Thumb positions as fractions (0..1) of the bar.
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * 12 density-independent pixels converted to physical pixels; also the empty margin at each
     * end of the track and the unit of the measured size.
     */
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The thumb being dragged: true = min, false = max, null = none.
    private Boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public FCSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        this.thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to [0, normalizedMax], so a value below the absolute minimum selects 0 and one
        // above the max thumb stops on it.
        normalizedMin = Math.max(0d, Math.min(normalize(value), normalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.min(1d, Math.max(normalize(value), normalizedMin));
        invalidate();
    }

    private double normalize(T value) {
        // Equal bounds would divide by zero, so 0 is returned for them. With bounds 10 to 50, the
        // value 30 gives (30 - 10) / 40 = 0.5.
        return absoluteMax == absoluteMin ? 0d : (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Linear back-conversion. With Integer bounds the result is rounded, so for 0 to 10 a
        // fraction of 0.46 gives 4.6 and then 5; otherwise a Double is built.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        }
        return (T) Double.valueOf(v);
    }

    private float toScreenX(double normalized) {
        // The track runs from thumbRadius to the width minus thumbRadius, so a thumb at 0 or 1
        // stays fully visible. On a 200-pixel view with radius 24, fraction 0.5 maps to 24 + 0.5 *
        // 152 = 100.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Inverse of toScreenX, clamped to 0 to 1 so that drags past either end pin the thumb
        // there. A view too narrow for a track returns 0 rather than dividing by zero or by a
        // negative width.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 20 thumb radii; otherwise it takes the full size
        // offered, even under AT_MOST. For height it prefers three radii, within the parent's
        // limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (thumbRadius * 20) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The gray full track goes down first, and the green selected span and both thumbs are
        // drawn over it with the same reused paint.
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(getResources().getColor(R.color.fc_gray));
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(getResources().getColor(R.color.fc_green));
        canvas.drawLine(toScreenX(normalizedMin), y, toScreenX(normalizedMax), y, paint);
        canvas.drawCircle(toScreenX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toScreenX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; from between two equal thumbs, the side of the touch decides.
                float minX = toScreenX(normalizedMin);
                float maxX = toScreenX(normalizedMax);
                draggingMin = Math.abs(event.getX() - minX) < Math.abs(event.getX() - maxX)
                        || (minX == maxX && event.getX() < minX);
                // Keeps a scrolling parent from taking over the drag once a thumb is grabbed.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or lift with no grabbed thumb, such as one arriving after a cancel, is
                // reported as unhandled.
                if (draggingMin == null) {
                    return false;
                }
                double n = toNormalized(event.getX());
                // The dragged thumb stops at the other one, so min never passes max, though the
                // two may meet.
                if (draggingMin) {
                    normalizedMin = Math.min(n, normalizedMax);
                } else {
                    normalizedMax = Math.max(n, normalizedMin);
                }
                // The lift still moves the thumb and reports once more before the drag state is
                // cleared.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    draggingMin = null;
                }
                invalidate();
                // Called on every move, not only on release, so a listener receives a stream of
                // values during a drag.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel leaves the thumb where the last move put it and sends no report.
                draggingMin = null;
                return true;
        }
        // Any other action goes to the base View.
        return super.onTouchEvent(event);
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(FCSeekBar<?> bar, T minValue, T maxValue);
    }
}
