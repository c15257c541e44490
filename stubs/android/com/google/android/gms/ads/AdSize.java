// Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt): a size that nothing loads into.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
