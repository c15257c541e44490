/*
 * Shows a GIF together with a banner ad placed in the unitads layout. The ads string resource
 * picks the ad source: "1" goes through AdHelper, "2" adds a StartApp banner, "3" a Facebook
 * Audience Network banner, and any other value adds none. The GIF comes either from a "gif" extra
 * holding a file path or URI, or from an ACTION_VIEW intent with an image type. Its file name,
 * without ".gif", becomes the action bar title. Each step sits in its own try, so a failure in one
 * still leaves the rest of the screen in place.
 */
package com.lorlenix.dailymotiondownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class gifanimate extends AppCompatActivity {

    GifImageView gifView;
    /**
     * The title kept when no file name can be read from either source.
     */
    String title = "playing ...";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.gifanimatedxml);


        LinearLayout lnr = findViewById(R.id.unitads);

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

        try {
            if (getIntent().hasExtra("gif")) {
                // Example: "/sdcard/a/cat.gif" gives "cat.gif" after the last "/", and splitting
                // on ".gif" leaves "cat"; a name without ".gif" is kept whole.
                title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1).split("\\.gif")[0];
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }


        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            // Handles an outside app opening an image with this screen; a failure reading the name
            // only keeps the title found so far.
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    try {
                        title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1).split("\\.gif")[0];
                    } catch (Exception ignored) {
                    }
                    gifView = (GifImageView) findViewById(R.id.gif);
                    gifView.setImageURI(intent.getData());
                }
            }

        } catch (Exception ignored) {

        }
        
        // The title is set only after both sources have been tried, so a name from the intent data
        // wins over one from the "gif" extra.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        try {
            if (getIntent().hasExtra("gif")) {
                Uri imageUri;
                // On Android N and later the path becomes a content URI through the FileProvider
                // registered under the package name plus ".provider"; a file outside that
                // provider's configured folders makes getUriForFile throw, which ends in the toast
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                } else {
                    imageUri = Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                }
                gifView = (GifImageView) findViewById(R.id.gif);
                gifView.setImageURI(
                        imageUri
                );
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The up arrow closes the screen and reports the item as handled; other items go to the base
     * class.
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
