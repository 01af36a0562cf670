/* Stand-in for the Google Mobile Ads service: nothing is initialised and no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
