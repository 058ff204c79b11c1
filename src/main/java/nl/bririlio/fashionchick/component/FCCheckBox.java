/*
 * A CheckBox that applies the typeface of a FontTypes value read from its XML attributes, or
 * REGULAR when built in code, and carries a data object for callers.
 */
package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.R;

public class FCCheckBox extends CheckBox {

    /**
     * Caller-owned payload; this class only stores and returns it.
     */
    private Object data;

    public FCCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(attrs);
    }

    public FCCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(attrs);
    }

    public FCCheckBox(Context context) {
        super(context);
        initFont(null);
    }

    private void initFont(AttributeSet attributeSet) {
        FontTypes fontType = FontTypes.REGULAR;

        if(attributeSet != null) {
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.FCCheckBox);
            // Index 0 of the FCCheckBox styleable is read as the enum ordinal, so attribute values
            // must follow the FontTypes declaration order; the default 0 gives REGULAR.
            fontType = FontTypes.values()[a.getInt(0, 0)];
            a.recycle();
        }

        setFontType(fontType);
    }

    void setFontType(FontTypes fontType) {
        setTypeface(FashionChickApplication.getTypefaceForFontType(fontType));
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
