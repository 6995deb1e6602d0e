/*
 * Material button that takes its typeface from the CustomFont XML attributes through
 * CustomFontHelper; the code-only constructor sets no font.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

public class CustomMaterialButton extends MaterialButton {

    public CustomMaterialButton(Context context) {
        super(context);
    }

    public CustomMaterialButton(Context context, AttributeSet attrs) {
        // The Material theme's materialButtonStyle is passed explicitly, so inflated buttons keep
        // the Material defaults.
        super(context, attrs, com.google.android.material.R.attr.materialButtonStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public CustomMaterialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

}
