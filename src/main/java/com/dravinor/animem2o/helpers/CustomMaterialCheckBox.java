/*
 * Material check box whose label font comes from the CustomFont XML attributes through
 * CustomFontHelper; when built in code it keeps the default font.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public class CustomMaterialCheckBox extends MaterialCheckBox {

    public CustomMaterialCheckBox(Context context) {
        super(context);
    }

    public CustomMaterialCheckBox(Context context, AttributeSet attrs) {
        // The theme's checkboxStyle from the Material library is used as the default style for
        // inflated check boxes.
        super(context, attrs, R.attr.checkboxStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomMaterialCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
