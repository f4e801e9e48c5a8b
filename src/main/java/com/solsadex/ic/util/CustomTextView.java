/*
 * A TextView that sets its typeface from a fontStyle attribute given in layout XML, loading the
 * font through FontCache from a path under fonts/.
 */
package com.solsadex.ic.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsadex.ic.ym.R;

public class CustomTextView extends TextView {

    /**
     * Views built in code get no attributes, so no custom typeface is applied and the default
     * stays.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context,attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context,attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Reads fontStyle from the CustomButton styleable; when the attribute is missing it
        // defaults to 0, which is regular.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        int fontStyle = array.getInt(R.styleable.CustomButton_fontStyle, 0);
        // A value of 1 selects bold; 0 and any other value fall back to regular.
        switch (fontStyle) {

            case 0:
                setTypeface(loadTypeface(context, "RobotoRegular"));
                break;

            case 1:
                setTypeface(loadTypeface(context, "RobotoBold"));
                break;

            default:
                setTypeface(loadTypeface(context, "RobotoRegular"));
                break;
        }
        // Recycling hands the TypedArray back for reuse, so it must not be read after this point.
        array.recycle();
    }

    public Typeface loadTypeface(Context context, String fontname) {
        // A name such as RobotoBold becomes the path fonts/RobotoBold.
        return FontCache.getTypeface("fonts/" + fontname, context);
    }
}
