/*
 * Plays the video whose path or URL comes in the "vid" Intent extra, using a VideoView with a
 * MediaController. onCreate adds a banner chosen by R.string.ads and shows a "Buffering video..."
 * dialog, then calls PlayVideo. The dialog closes and playback starts when the player reports it
 * is prepared. If setup throws, the screen closes and hands the path to AppUtils.openExternal.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class videoPlayer extends AppCompatActivity {
 VideoView videoView;
 /**
  * Static and assigned in onCreate before PlayVideo runs; both the prepared listener and the error
  * path dismiss it.
  */
 private static ProgressDialog progressDialog;
/**
 * Stays empty when the Intent has no "vid" extra, and is then parsed as an empty Uri.
 */
private String videoPath = "";


 private void PlayVideo() {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(this);
            // Anchoring to the VideoView places the playback controls over the video.
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoPath);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Playback starts only once the media is prepared; until then the buffering dialog
            // stays up unless the user cancels it.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressDialog.dismiss();
                    videoView.start();
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            finish();
            try{
                AppUtils.openExternal(videoPath,this);
            }catch (Exception e2 ){
                e2.getStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);


        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        LinearLayout ads = (LinearLayout)findViewById(R.id.unitads);
        // Unlike the list screens, ads value "1" always adds a plain banner here, never a native
        // ad.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            AdHelper.addBannerAd(this,ads);
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
            try{
                StartAppSDK.init(this, StartAppIds.appId, true);
                ads.addView(new Banner(this));
            }catch (Exception e){
                e.getStackTrace();
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                AdView adView = new AdView(this, FbIds.placementId, AdSize.BANNER_320_50);
                ads.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        if (getIntent().hasExtra("vid")) {
            videoPath = getIntent().getStringExtra("vid");
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        // The dialog is indeterminate and made cancelable, so the user can dismiss it while
        // buffering.
        progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
        progressDialog.setCancelable(true);

        // Must come after videoView and progressDialog are assigned, since PlayVideo uses both.
        PlayVideo();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
