/*
 * Keeps created Typeface objects in a static, synchronized Hashtable keyed by asset path, so later
 * lookups reuse a font that has already loaded.
 */
package com.dravinor.animem2o.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {

    public static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCache.get(name);

        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                // Failures are not stored, so a later call for the same path tries the asset
                // again.
                return null;
            }

            fontCache.put(name, tf);
        }

        return tf;
    }

}
