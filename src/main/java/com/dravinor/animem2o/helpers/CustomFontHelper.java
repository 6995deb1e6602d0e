/*
 * Chooses a typeface for several text widget types from the CustomFont styleable. The path at
 * index 0 is used only if it exactly equals one of the two bundled asset paths; anything else,
 * including null, falls back to the Cairo asset, and the Typeface itself comes from FontCache.
 * Each widget type has one overload that reads and recycles the XML attributes and one that takes
 * the path directly. Only the AppCompatTextView overload also reads the underline flag, and a font
 * that fails to load leaves the widget's current typeface in place.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.dravinor.animem2o.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import com.google.android.material.radiobutton.MaterialRadioButton;

public class CustomFontHelper {

    /**
     * Paths are relative to the assets folder and are the only values accepted from the font
     * attribute.
     */
    public static final String JF_FLAT = "fonts/jf_flat_1.ttf";
    public static final String Cairo = "fonts/cairo_1.ttf";

    public static void setCustomFont(AppCompatTextView textView, Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);

        // index 1: underline flag, index 0: font asset path
        boolean isUnderLine = array.getBoolean(1, false);

        // The underline bit is ORed into the existing paint flags, so flags already set stay on.
        if (isUnderLine) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        String customFont = array.getString(0);
        setCustomFont(textView, customFont, context);
        // Recycled after the last read, because a TypedArray must not be used after recycle.
        array.recycle();
    }

    /**
     * For example, "fonts/jf_flat_1.ttf" is used as given, while "fonts/other.ttf" or null
     * resolves to the Cairo path.
     */
    public static void setCustomFont(AppCompatTextView textView, String customFont, Context context) {
        String font = null;

        if (customFont != null) {
            if (customFont.equals(JF_FLAT) || customFont.equals(Cairo)) {
                font = customFont;
            }
        }

        if (font == null) {
            font = Cairo;
        }

        // tf is null only when the asset cannot be loaded; the typeface from style or XML then
        // stays.
        Typeface tf = FontCache.get(font, context);
        if (tf != null) {
            textView.setTypeface(tf);
        }
    }

    /**
     * No underline flag is read for edit texts, only the font path.
     */
    public static void setCustomFont(AppCompatEditText editText, Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String customFont = array.getString(0);
        setCustomFont(editText, customFont, context);
        array.recycle();
    }

    public static void setCustomFont(AppCompatEditText editText, String customFont, Context context) {
        String font = null;

        if (customFont != null) {
            if (customFont.equals(JF_FLAT) || customFont.equals(Cairo)) {
                font = customFont;
            }
        }

        if (font == null) {
            font = Cairo;
        }

        Typeface tf = FontCache.get(font, context);
        if (tf != null) {
            editText.setTypeface(tf);
        }
    }

    /**
     * MaterialButton is also an AppCompatButton, so Java picks this more specific overload for
     * CustomMaterialButton.
     */
    public static void setCustomFont(MaterialButton t, Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String customFont = array.getString(0);
        setCustomFont(t, customFont, context);
        array.recycle();
    }

    public static void setCustomFont(MaterialButton t, String customFont, Context context) {
        String font = null;

        if (customFont != null) {
            if (customFont.equals(JF_FLAT) || customFont.equals(Cairo)) {
                font = customFont;
            }
        }

        if (font == null) {
            font = Cairo;
        }

        Typeface tf = FontCache.get(font, context);

        if (tf != null) {
            t.setTypeface(tf);
        }
    }

    /**
     * Used by CustomButton; the path check and Cairo fallback match the other overloads.
     */
    public static void setCustomFont(AppCompatButton t, Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String customFont = array.getString(0);
        setCustomFont(t, customFont, context);
        array.recycle();
    }

    public static void setCustomFont(AppCompatButton t, String customFont, Context context) {
        String font = null;

        if (customFont != null) {
            if (customFont.equals(JF_FLAT) || customFont.equals(Cairo)) {
                font = customFont;
            }
        }

        if (font == null) {
            font = Cairo;
        }

        Typeface tf = FontCache.get(font, context);

        if (tf != null) {
            t.setTypeface(tf);
        }
    }

    /**
     * Used by CustomMaterialRadioButton, which is not an AppCompatTextView and so needs its own
     * overload.
     */
    public static void setCustomFont(MaterialRadioButton t, Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String customFont = array.getString(0);
        setCustomFont(t, customFont, context);
        array.recycle();
    }

    public static void setCustomFont(MaterialRadioButton t, String customFont, Context context) {
        String font = null;

        if (customFont != null) {
            if (customFont.equals(JF_FLAT) || customFont.equals(Cairo)) {
                font = customFont;
            }
        }

        if (font == null) {
            font = Cairo;
        }

        Typeface tf = FontCache.get(font, context);

        if (tf != null) {
            t.setTypeface(tf);
        }
    }

    /**
     * Used by CustomMaterialCheckBox, with the same path check and fallback as the other
     * overloads.
     */
    public static void setCustomFont(MaterialCheckBox t, Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        String customFont = array.getString(0);
        setCustomFont(t, customFont, context);
        array.recycle();
    }

    public static void setCustomFont(MaterialCheckBox t, String customFont, Context context) {
        String font = null;

        if (customFont != null) {
            if (customFont.equals(JF_FLAT) || customFont.equals(Cairo)) {
                font = customFont;
            }
        }

        if (font == null) {
            font = Cairo;
        }

        Typeface tf = FontCache.get(font, context);

        if (tf != null) {
            t.setTypeface(tf);
        }
    }

}
