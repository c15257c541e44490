/*
 * Shows the stories held in the shared instagram.userResults list as a three-column grid and lets
 * the user download all of them at once. onCreate adds a banner ad and may show an interstitial,
 * both chosen by the R.string.ads setting. It then binds the list through loadUserData, or shows a
 * dialog when the list is empty. The download-all button picks each item's video or picture link.
 * It wraps the download in a Runnable and hands that to a storage PermissionRequester. Each
 * download writes into the folder that mBaseFolderPath reads from shared preferences, or creates
 * and saves there.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;
import a.Downloader;
import a.PermissionRequester;
import a.UrlUtils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.facebook.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class user_Data extends AppCompatActivity{

LinearLayout downloadall;
/**
 * Static, so it holds the view from the most recent onCreate; loadUserData relies on onCreate
 * assigning it first.
 */
static RecyclerView mRecyclerView;
/**
 * Refers to the same list object as instagram.userResults, not a copy, so changes made there show
 * up here.
 */
ArrayList<instagram.usermapdata> userdataarr;
/**
 * Request code passed to every PermissionRequester this screen creates.
 */
static int  CODE_REQUEST_PERMISSION_STORAGE = 1213;
/**
 * Replaced by a new requester for each item in the download-all loop, so after the loop it holds
 * only the last one.
 */
PermissionRequester mPermission;

/**
 * Wraps the list in a userDataa adapter and sets it on the static RecyclerView; the activity
 * argument is handed to the adapter.
 */
void loadUserData(Activity activity, ArrayList<instagram.usermapdata> userdataarr){
    RecyclerView.Adapter<userDataa.ViewHolder> viewHolderAdapter = new userDataa(activity,userdataarr);
    mRecyclerView.setAdapter(viewHolderAdapter);
    viewHolderAdapter.notifyDataSetChanged();
}

/**
 * Returns the download folder. A stored path is reused and created if missing. Otherwise the path
 * is built under external storage and saved, so every later call takes the first branch. mkdir
 * creates only the last directory level, and its result is not checked.
 */
String mBaseFolderPath() {

    String baseDir;
    // "DEFAULT" is the fallback when the preference key is absent, so it marks "no folder saved
    // yet".
    if(!Main.sharedPref.getString(getResources().getString(R.string.pref12_dir),"DEFAULT").equals("DEFAULT")){
        baseDir = Main.sharedPref.getString(getResources().getString(R.string.pref12_dir),"DEFAULT");
        File folder = new File(baseDir);
        if(!folder.exists()){
            folder.mkdir();
        }
    }else{
        // For example, an external storage root of /sdcard and a foldername of X gives /sdcard/X.
        baseDir = Environment.getExternalStorageDirectory() + File.separator+getResources().getString(R.string.foldername);
        File folder = new File(baseDir);
        if(!folder.exists()){
            folder.mkdir();
        }
        // Saving the path means later calls skip this branch and keep the same folder.
        SharedPreferences.Editor editor = Main.sharedPref.edit();
        editor.putString(getResources().getString(R.string.pref12_dir), baseDir);
        editor.apply();
    }
    return baseDir;
}

@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.userdata);


        //googleads admob
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try{
                Random rand = new Random();
                // n is 0 or 1 with equal chance, choosing between a plain banner and the native-ad
                // path.
                int n = rand.nextInt(2);
                switch (n){
                    case 0:
                        AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
                        break;
                    case 1:
                        final DisplayMetrics dm = new DisplayMetrics();
                        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int wid = dm.widthPixels;
                        if(this.getResources().getString(R.string.admobNative).toLowerCase().equals("on")){
                            // A native ad needs the screen width in dp minus 70 to be at least
                            // 280. For example, 360 dp gives 290 and a 280x150 native ad; 320 dp
                            // gives 250 and a banner.
                            if(AppUtils.toDp(wid,this) - 70f >= 280f){
                                AdHelper.addNativeAd(this,(LinearLayout) findViewById(R.id.unitads),new com.google.android.gms.ads.AdSize(280,150));
                            }else{
                                AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
                            }
                        }else{
                            AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
                        }
                        break;
                }
            }catch (Exception e){
                // Any failure while choosing or adding an ad falls back to a plain banner, and a
                // failure there is swallowed.
                try{
                    AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
                }catch (Exception e2){
                    e2.getStackTrace();
                }
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
            try{
                StartAppSDK.init(this, StartAppIds.appId, true);
                ((LinearLayout) findViewById(R.id.unitads)).addView(new com.startapp.android.publish.ads.banner.Banner(this));

            }catch (Exception e){
                e.getStackTrace();
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.unitads);
                AdView adView = new AdView(this, FbIds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


    // Interstitial Mob Ads


    if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
        // Main.counter is shared across screens and grows by one on each open until it equals
        // adsInterDisplay. At that point a loaded ad is shown and the counter resets to 0.
        // Otherwise a load is requested and the counter stays equal, so the next open tries again.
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
    }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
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
    }else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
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

    // This list must already be filled before this screen opens; userlista starts this activity
    // only when it is non-empty.
    userdataarr = instagram.userResults;

    if(getSupportActionBar() != null){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(userdataarr.size() > 0){
            // The title uses the first item's username; an empty list leaves the title as just
            // "@".
            getSupportActionBar().setTitle("@"+userdataarr.get(0).getUsername());
        }else{
            getSupportActionBar().setTitle("@");
        }
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    downloadall = (LinearLayout) findViewById(R.id.downloadall);
    mRecyclerView = (RecyclerView) findViewById(R.id.userdata);
    mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    mRecyclerView.setHasFixedSize(true);


    // With no items, no adapter is set and only the dialog appears.
    if(userdataarr.size() > 0){
        loadUserData(this,userdataarr);
    }else{
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage("Please Try Other Users.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }


    downloadall.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each item gets its own link: the video URL when getIsVideo is true, otherwise the
            // picture URL.
            if(userdataarr.size() > 0){
                for(instagram.usermapdata mdata:userdataarr){
                    final String downloadLink;
                    if(mdata.getIsVideo()){
                        downloadLink = mdata.getVideo();
                    }else{
                        downloadLink = mdata.getPicture();
                    }
                    // The Runnable does the actual download and is handed to PermissionRequester
                    // together with the storage permission and request code.
                    Runnable downloadTask = new Runnable() {
                        @Override
                        public void run() {
                            // The path is the base folder, a separator, AppUtils.timestamp() and
                            // the file name taken from the URL. mBaseFolderPath runs once per
                            // download.
                            String filename = mBaseFolderPath() + File.separator +AppUtils.timestamp() + UrlUtils.fileNameFromUrl(downloadLink);
                            // The value returned by Downloader.start is appended to the shared
                            // Main.downloadid list.
                            Main.downloadid.add(Downloader.start(user_Data.this, downloadLink, filename, true));
                            Toast.makeText(user_Data.this, "Download started ...", Toast.LENGTH_LONG).show();
                        }
                    };
                    // A new requester and a new permission request are made for every item, not
                    // once for the whole batch.
                    mPermission = new PermissionRequester(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            downloadTask, CODE_REQUEST_PERMISSION_STORAGE
                    );
                    mPermission.request(user_Data.this);
                }
            }
        }
    });
    
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()){
        // The action-bar up button closes this screen.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
}

}
