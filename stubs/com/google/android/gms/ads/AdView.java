/* Stand-in for the Google Mobile Ads service: an empty banner view; no ad loads into it. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
