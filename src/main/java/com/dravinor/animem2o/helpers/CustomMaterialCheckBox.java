package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import d.e.b.c.b_2;
import d.e.b.c.j.a_2;

/**
 * Checkbox that applies the CustomFont typeface when inflated from XML.
 */
public class CustomMaterialCheckBox extends a_2 {

    /**
     * No attributes are given here, so no custom font is applied.
     */
    public CustomMaterialCheckBox(Context context) {
        super(context);
    }

    public CustomMaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, b_2.checkboxStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomMaterialCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
