/*
 * Creates Google Mobile Ads views and appends them to a caller's LinearLayout. Each view takes its
 * unit id from a static field, starts loading with a default request, and is added to the layout
 * straight away.
 */
package b;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdHelper {
    private static String bannerUnitId = "ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID";
    public static String adUnitId = "ca-app-pub-0000000000000000/AD_UNIT_ID";
    private static String nativeUnitId = "ca-app-pub-3940256099942544/1072772517";

    /**
     * Builds a fixed banner-size view. The request has no targeting, and the view joins the end of
     * the layout whether or not the load later succeeds.
     */
    public static void addBannerAd(Activity activity, LinearLayout layout) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(bannerUnitId);
        adView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        layout.addView(adView);
    }

    /**
     * Follows the same steps as addBannerAd, but makes a native express view using nativeUnitId
     * and takes its size from the caller.
     */
    public static void addNativeAd(Activity activity, LinearLayout layout, AdSize adSize)
    {
        NativeExpressAdView adView = new NativeExpressAdView(activity);
        adView.setAdUnitId(nativeUnitId);
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);
    }
}
