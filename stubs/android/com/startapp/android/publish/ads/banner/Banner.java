// Stand-in for StartApp's Banner (an ad service, not rebuilt): an empty view that loads nothing.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
    }
}
