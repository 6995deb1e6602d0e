/*
 * Draws span text in a Typeface held by weak reference, which callers must set before layout.
 * Measuring and drawing both go through applyTypeface, so widths match the drawn glyphs.
 */
package com.dravinor.animem2o;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.lang.ref.WeakReference;

public class CustomTypefaceSpan extends TypefaceSpan {

    public WeakReference<Typeface> typefaceRef;

    public CustomTypefaceSpan(String family) {
        super(family);
    }

    public static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Style bits the old face has but the new one lacks are faked: old BOLD_ITALIC with new
        // NORMAL gives 3, turning on fake bold and a -0.25 skew.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typefaceRef.get());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typefaceRef.get());
    }
}
