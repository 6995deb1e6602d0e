/*
 * Material radio button whose label font comes from the CustomFont XML attributes through
 * CustomFontHelper; when built in code it keeps the default font.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.R;
import com.google.android.material.radiobutton.MaterialRadioButton;

public class CustomMaterialRadioButton extends MaterialRadioButton {

    public CustomMaterialRadioButton(Context context) {
        super(context);
    }

    public CustomMaterialRadioButton(Context context, AttributeSet attrs) {
        // The theme's radioButtonStyle from the Material library is used as the default style for
        // inflated radio buttons.
        super(context, attrs, R.attr.radioButtonStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomMaterialRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
