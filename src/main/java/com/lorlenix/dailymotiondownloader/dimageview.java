/*
 * Shows a full-screen image from the "src" intent extra with Picasso, and lets the user either
 * close it or queue a download of the same link. The download handler builds a target path from
 * mBaseFolderPath, a timestamp prefix and the link's file name, then hands it to Downloader.start.
 * It adds the returned value to the shared Main.downloadid list and closes the screen. The storage
 * folder is read from the shared Main.sharedPref preferences and written there on first use, so
 * Main.sharedPref must be set before this screen opens.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;
import a.Downloader;
import a.UrlUtils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

public class dimageview extends AppCompatActivity {
    ImageView imagetoshow;
    LinearLayout linercloser;
    Button downloader;

    /**
     * Returns the download folder: the path saved under the pref12_dir key if there is one, else a
     * folder named by the foldername resource on external storage. That default is then saved, so
     * later calls take the first branch. Either way the folder is made with mkdir when absent;
     * mkdir creates one level only, so a saved path whose parent is missing stays uncreated.
     */
    String mBaseFolderPath() {
        String base = "";
        // "DEFAULT" is the fallback meaning no folder has been saved yet.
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


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }

        setContentView(R.layout.dimageviewer);
        imagetoshow = findViewById(R.id.imagetoshow);
        linercloser = findViewById(R.id.btnclose);
        downloader = findViewById(R.id.download);

        try {
            if (getIntent().hasExtra("src")) {
                Picasso.with(this)
                        .load(getIntent().getStringExtra("src"))
                        .into(imagetoshow);
            } else Toast.makeText(this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.getStackTrace();
        }


        linercloser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra("src")) {
                    String getLink = getIntent().getStringExtra("src");
                    // The timestamp and the file name are joined with no separator, so the file is
                    // named by the timestamp followed directly by whatever
                    // UrlUtils.fileNameFromUrl returns for the link.
                    String outputpath = mBaseFolderPath() + File.separator + AppUtils.timestamp() + UrlUtils.fileNameFromUrl(getLink);
                    Main.downloadid.add(Downloader.start(dimageview.this, getLink, outputpath, true));
                    Toast.makeText(dimageview.this, "Download started ...", Toast.LENGTH_LONG).show();
                    // The viewer closes as soon as the download is queued.
                    finish();
                } else
                    Toast.makeText(dimageview.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * The up arrow (android.R.id.home) closes the screen and reports the item as handled; every
     * other item goes to the base class.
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
