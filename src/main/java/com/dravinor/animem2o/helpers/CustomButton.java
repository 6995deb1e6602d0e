/*
 * AppCompat button that applies the CustomFont XML attributes through CustomFontHelper; the
 * code-only constructor leaves the default typeface.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatButton;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        // The theme's buttonStyle is kept as the default style when the view is inflated from XML.
        super(context, attrs, R.attr.buttonStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
