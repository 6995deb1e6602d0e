package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import b.b.a_2;
import b.b.g.l;

/**
 * Applies the CustomFont typeface when inflated from XML.
 */
public class CustomButton extends l {

    /**
     * No attributes are given here, so no custom font is applied.
     */
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs, a_2.buttonStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
