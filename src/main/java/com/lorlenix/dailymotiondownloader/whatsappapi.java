/*
 * Lists the files of a status media folder on external storage, newest first, in a vertical
 * RecyclerView. onCreate sets up the action bar, fills the unitads container according to the
 * R.string.ads mode, builds the list and asks for storage permission through PermissionRequester
 * with loadMedia wrapped as its runnable. It then advances the interstitial counter shared in
 * Main. onResume repeats the permission request. onRequestPermissionsResult restarts the activity
 * 500 ms after a grant, or retries the request 500 ms after a denial.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;
import a.PermissionRequester;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class whatsappapi extends AppCompatActivity {

    /**
     * Set up in onCreate before any permission request, so loadMedia can attach its adapter to it.
     */
    private RecyclerView mRecyclerView;

    String whatsappStatus;
    File whatsappStatusFile;
    /**
     * Null until loadMedia gets a listing; the array is then sorted in place and handed to the
     * adapter.
     */
    File[] whatsappStatusFiles;
    Uri whatsappStatusUri;

    /**
     * Passed to PermissionRequester and matched again in onRequestPermissionsResult, so both must
     * keep the same value.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    /**
     * Replaced on every onResume, so a retry after a denial uses the most recently created
     * requester.
     */
    PermissionRequester mPermission;

    /**
     * Lists the folder only when external storage is mounted and the path is a directory, so a
     * missing folder leaves the screen unchanged and shows no toast.
     */
    void loadMedia() {
        whatsappStatus = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        whatsappStatusFile = new File(whatsappStatus);
        whatsappStatusUri = Uri.fromFile(whatsappStatusFile);

        String state = Environment.getExternalStorageState();
        List<String> results = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (whatsappStatusFile.isDirectory()) {
                // listFiles returns null on an I/O error, and the null check keeps the loop from
                // failing.
                whatsappStatusFiles = whatsappStatusFile.listFiles();
                if (whatsappStatusFiles != null) {
                    for (File file : whatsappStatusFiles) {
                        results.add(file.getName());
                    }
                }
            }
        }

        // Repeats the mounted and directory checks before sorting. On a later call where listFiles
        // returns null, the field still holds the previous listing, which is then sorted and shown
        // again.
        if(whatsappStatusFiles != null) {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (whatsappStatusFile.isDirectory()) {
                    // Newest statuses first
                    Arrays.sort(whatsappStatusFiles, new Comparator<File>() {
                        @Override
                        public int compare(final File object1, final File object2) {
                            // Sorts in descending order of modification time, so a file modified
                            // at 2000 ms comes before one at 1000 ms (returns -1). Comparing
                            // instead of subtracting the long times avoids overflow when casting
                            // to int.
                            return (object1.lastModified() > object2.lastModified()) ? -1 : (object1.lastModified() < object2.lastModified()) ? 1 : 0;
                        }

                    });

                    // An empty folder only shows a toast and leaves any earlier adapter in place.
                    if(whatsappStatusFiles.length > 0){
                        RecyclerView.Adapter mAdapter = new whatsapp_Adapter(this, whatsappStatusFiles);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(this, "No items to display", Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsappapi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn12_whatsappapi));
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.whatsapp)));
        }

        // In mode "1" a random 0 or 1 picks between a plain banner and the width check below.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                switch (new Random().nextInt(2)) {
                    case 0:
                        AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;

                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // A native ad is used only when the toDp value minus a 70 margin
                            // reaches 280. For example, 360 gives 290, so a 280x150 native ad is
                            // shown; 320 gives 250, so a banner is shown instead.
                            if (AppUtils.toDp(width, this) - 70f >= 280) {
                                AdHelper.addNativeAd(this, (LinearLayout) findViewById(R.id.unitads), new AdSize(280, 150));
                            } else {
                                AdHelper.addBannerAd(this, (LinearLayout) findViewById(R.id.unitads));
                            }
                        } else {
                            AdHelper.addBannerAd(this, (LinearLayout) findViewById(R.id.unitads));
                        }
                        break;

                }


            } catch (Exception e) {
                // Any failure while choosing or adding the ad falls back to a banner, and a second
                // failure is swallowed so the screen still opens.
                try {
                    AdHelper.addBannerAd(this, (LinearLayout) findViewById(R.id.unitads));
                } catch (Exception f) {
                    f.getStackTrace();
                }
            }


        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            // Mode "2" initialises that SDK before its Banner view is created and added to
            // unitads.
            try {
                /**Start App to initialize**/
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout startAppBanner = (LinearLayout) this.findViewById(R.id.unitads);
                startAppBanner.addView(new Banner(this));
            } catch (Exception f) {
                f.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                /**AudienceNetwork - Facebook**/
                LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.unitads);
                // Mode "3" adds a 320x50 banner view to the container first and only then starts
                // loading it.
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, FbIds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception f) {
                f.getStackTrace();
            }
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };
        // The listing is not loaded directly here; loadMedia is wrapped as the runnable given to
        // the requester.
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mPermission = new PermissionRequester(perm, refreshRunnable, CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.request(this);

        /** Showing ADS**/
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            // Each opening raises Main.counter until it equals adsInterDisplay. For example, with
            // adsInterDisplay at 3 and the counter at 0, three openings raise it to 3, and the
            // fourth shows the ad and resets the counter. If the ad is not loaded yet, a load is
            // requested and the counter stays put, so the next opening tries again.
            if (Main.counter == Main.adsInterDisplay) {
                if (Main.mInterstitialAd.isLoaded()) {
                    Main.counter = 0;
                    Main.mInterstitialAd.show();
                } else {
                    Main.requestNewInterstitial();
                }
            } else {
                Main.counter++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            // Same counter rule as mode "1", using the ready check and automatic load of the mode
            // "2" ad object.
            if (Main.counter == Main.adsInterDisplay) {
                if (Main.startAppAd.isReady()) {
                    Main.counter = 0;
                    Main.startAppAd.showAd();
                } else {
                    Main.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                Main.counter++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            // Same counter rule again, using the load check of the mode "3" interstitial.
            if (Main.counter == Main.adsInterDisplay) {
                if (Main.interstitialAdFB.isAdLoaded()) {
                    Main.counter = 0;
                    Main.interstitialAdFB.show();
                } else {
                    Main.interstitialAdFB.loadAd();
                }
            } else {
                Main.counter++;
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.whatsapp_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the soft keyboard for the focused view before finishing, so it is not left
                // open on the previous screen.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                status = true;
                break;

            case R.id.go:
                // Launches the app by its package name through AppUtils, using the application
                // context.
                AppUtils.openApp("com.whatsapp", getApplicationContext());
                status = true;
                break;
            default:
                // Unhandled items fall through to the superclass, whose result is returned.
                status = super.onOptionsItemSelected(item);
                break;
        }

        return status;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted: restart the activity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Finishing and starting the same intent reruns onCreate, so ads, list
                            // and request are rebuilt now that the permission is held.
                            finish();
                            startActivity(getIntent());
                        }
                    }, 500);

                } else {
                    // permission denied
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the activity as context and the requester last assigned in
                            // onCreate or onResume.
                            mPermission.retry(whatsappapi.this);
                        }
                    }, 500);
                }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the request again each time the activity returns to the foreground, right after
        // onCreate's request on first launch, so the listing can refresh after another app changes
        // the folder.
        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mPermission = new PermissionRequester(perm, refreshRunnable, CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.request(this);

    }
}
