/*
 * AppCompat text view that sets its typeface and optional underline from the CustomFont XML
 * attributes through CustomFontHelper.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        // Even without attributes the platform textViewStyle is applied, but no custom font is set
        // on this path.
        super(context, null, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
