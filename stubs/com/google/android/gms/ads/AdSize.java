/* Stand-in for the Google Mobile Ads service: a banner size. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
