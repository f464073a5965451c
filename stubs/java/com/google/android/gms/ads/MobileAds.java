// Stand-in for Google Mobile Ads (an ad service, not rebuilt): lets the app's code run and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
