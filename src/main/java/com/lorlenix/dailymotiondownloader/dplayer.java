/*
 * Plays a video from the "vid" intent extra in a VideoView with media controls, showing a
 * buffering dialog until the player is prepared. When playback fails it closes the screen and
 * opens the link in an outside app through AppUtils.openExternal. A download button queues the
 * same link into mBaseFolderPath, adds the Downloader.start result to Main.downloadid and closes
 * the screen. The buffering dialog is a static field that the player listeners dismiss, so
 * onCreate must create it before PlayVideo runs.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;
import a.Downloader;
import a.UrlUtils;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class dplayer extends AppCompatActivity {
    VideoView videoView;
    LinearLayout linercloser;
    Button downloader;
    /**
     * Stays empty when the intent has no "vid" extra; PlayVideo is still called with it in that
     * case.
     */
    String videoPath = "";
    static ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        setContentView(R.layout.dplayer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        videoView = findViewById(R.id.videoView);
        linercloser = findViewById(R.id.btnclose);
        downloader = findViewById(R.id.download);

        if (getIntent().hasExtra("vid"))
            videoPath = getIntent().getStringExtra("vid");

        // The dialog is shown before PlayVideo so it is already up when the prepared or error
        // listener dismisses it; setCancelable lets the back key close it while buffering.
        progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
        progressDialog.setCancelable(true);
        PlayVideo();


        linercloser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra("vid")) {
                    String getLink = getIntent().getStringExtra("vid");
                    String outputpath = mBaseFolderPath() + File.separator + AppUtils.timestamp() + UrlUtils.fileNameFromUrl(getLink);
                    Main.downloadid.add(Downloader.start(dplayer.this, getLink, outputpath, true));
                    Toast.makeText(dplayer.this, "Download started ...", Toast.LENGTH_LONG).show();
                    finish();
                } else
                    Toast.makeText(dplayer.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Anchors a MediaController to the video view, gives the parsed URI to the VideoView and
     * registers the listeners. Playback starts only in onPrepared, which also removes the
     * buffering dialog. Any exception during this setup dismisses the dialog, closes the screen
     * and tries the outside app.
     */
    private void PlayVideo() {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoPath);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Dismissing here, before start, means the dialog never covers a video that is
                    // already playing.
                    progressDialog.dismiss();
                    videoView.start();
                }
            });
            // A link that the player can't play ends as the catch below does.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    progressDialog.dismiss();
                    // The player screen closes first, and the outside app then takes over with
                    // this activity still usable as the context for the call.
                    finish();
                    try {
                        AppUtils.openExternal(videoPath, dplayer.this);
                    } catch (Exception e2) {
                        e2.getStackTrace();
                    }
                    // Returning true marks the error as handled, so the VideoView neither shows
                    // its own error dialog nor calls a completion listener.
                    return true;
                }
            });

        } catch (Exception e) {
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            finish();
            try {
                AppUtils.openExternal(videoPath, this);
            } catch (Exception e2) {
                e2.getStackTrace();
            }
        }
    }

    /**
     * Same folder lookup as in the image viewer: the saved pref12_dir path, or a default external
     * folder that is then saved. Either one is created with mkdir when missing.
     */
    String mBaseFolderPath() {
        String base = "";
        if (!Main.sharedPref.getString(getResources().getString(R.string.pref12_dir), "DEFAULT").equals("DEFAULT")) {
            base = Main.sharedPref.getString(getResources().getString(R.string.pref12_dir), "DEFAULT");
            if (!new File(base).exists())
                new File(base).mkdir();
        } else {
            base = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            if (!new File(base).exists())
                new File(base).mkdir();
            SharedPreferences.Editor edit = Main.sharedPref.edit();
            edit.putString(getResources().getString(R.string.pref12_dir), base);
            edit.apply();
        }
        return base;
    }

    /**
     * The up arrow closes the player and reports the item as handled; other items go to the base
     * class.
     */
    @Override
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
