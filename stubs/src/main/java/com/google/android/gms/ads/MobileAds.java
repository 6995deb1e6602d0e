// Stand-in for the Google Mobile Ads SDK: ads can't be had here (no ad service), so nothing is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
