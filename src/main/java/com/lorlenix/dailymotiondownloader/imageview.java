/*
 * Shows an image from the "src" intent extra loaded by Picasso, with an up arrow that closes the
 * screen. A banner ad is chosen by the ads string resource: "1" goes through AdHelper, "2" adds a
 * StartApp banner, "3" a Facebook banner, and any other value adds none. Unlike dimageview it runs
 * in a normal window with an action bar and has no download button.
 */
package com.lorlenix.dailymotiondownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class imageview extends AppCompatActivity {
    ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        LinearLayout lnr = findViewById(R.id.unitads);

        // Each ad branch puts its view in the unitads container; the StartApp and Facebook setups
        // are wrapped so that a failure in either SDK still leaves the image screen working.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1"))
            AdHelper.addBannerAd(this, lnr);
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                Banner startAppBanner = new Banner(this);
                lnr.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                AdView adView = new AdView(this, FbIds.placementId, AdSize.BANNER_320_50);
                lnr.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        imageView = findViewById(R.id.imagetoshow);
        try {
            // Without "src" only a toast is shown and the image view stays empty.
            if (getIntent().hasExtra("src"))
                Picasso.with(this).load(getIntent().getStringExtra("src")).into(imageView);
            else Toast.makeText(this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * The up arrow closes the screen and reports the item as handled; every other item goes to the
     * base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returns = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returns = true;
                break;
            default:
                returns = super.onOptionsItemSelected(item);
                break;
        }
        return returns;
    }
}
