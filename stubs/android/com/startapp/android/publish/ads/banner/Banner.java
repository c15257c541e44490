// Stand-in for StartApp's Banner (an ad service, not rebuilt): a view that loads nothing.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}
