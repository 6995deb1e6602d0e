package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import d.e.b.c.b_2;
import d.e.b.c.t.a_2;

/**
 * Radio button that applies the CustomFont typeface when inflated from XML.
 */
public class CustomMaterialRadioButton extends a_2 {

    /**
     * No attributes are given here, so no custom font is applied.
     */
    public CustomMaterialRadioButton(Context context) {
        super(context);
    }

    public CustomMaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs, b_2.radioButtonStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomMaterialRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
