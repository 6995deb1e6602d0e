/*
 * AppCompat edit text that picks its typeface from the CustomFont XML attributes through
 * CustomFontHelper; the code-only constructor skips this.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        // The theme's editTextStyle is kept as the default style when the view is inflated from
        // XML.
        super(context, attrs, R.attr.editTextStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
