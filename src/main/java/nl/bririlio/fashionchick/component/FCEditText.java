/*
 * An EditText whose typeface comes from a FontTypes value: REGULAR when created in code, otherwise
 * the FCEditText attribute read from XML.
 */
package nl.bririlio.fashionchick.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import nl.bririlio.fashionchick.FashionChickApplication;
import nl.bririlio.fashionchick.R;

public class FCEditText extends EditText {

    public FCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(attrs);
    }

    public FCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(attrs);
    }

    public FCEditText(Context context) {
        super(context);
        initFont(null);
    }

    private void initFont(AttributeSet attributeSet) {
        FontTypes fontType = FontTypes.REGULAR;

        if(attributeSet != null) {
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.FCEditText);
            // The attribute integer is used as an ordinal into FontTypes.values(), so 0 or an
            // absent attribute gives REGULAR, and a value past the last constant throws
            // ArrayIndexOutOfBoundsException.
            fontType = FontTypes.values()[a.getInt(0, 0)];
            a.recycle();
        }

        setFontType(fontType);
    }

    void setFontType(FontTypes fontType) {
        setTypeface(FashionChickApplication.getTypefaceForFontType(fontType));
    }
}
