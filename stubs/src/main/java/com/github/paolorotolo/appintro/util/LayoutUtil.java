// Stand-in for the AppIntro library (com.github.paolorotolo.appintro): layout helpers.
package com.github.paolorotolo.appintro.util;

import android.content.Context;
import android.view.View;

public final class LayoutUtil {

    private LayoutUtil() {
    }

    /** True when the context's configuration lays text out right to left. */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
