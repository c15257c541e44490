// Stand-in for StartApp's interstitial (an ad service, not rebuilt): it is never ready.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode { AUTOMATIC }

    public StartAppAd(Context context) {
    }

    public boolean isReady() {
        return false;
    }

    public void loadAd(AdMode mode) {
    }

    public boolean showAd() {
        return false;
    }
}
