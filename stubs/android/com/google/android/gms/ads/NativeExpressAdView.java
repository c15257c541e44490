// Stand-in for Google Mobile Ads' NativeExpressAdView (an ad service, not rebuilt): a view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
