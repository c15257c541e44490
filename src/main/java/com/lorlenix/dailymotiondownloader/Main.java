/*
 * The launch screen picks one ad network from the ads string resource, wires three buttons to the
 * Instagram, WhatsApp and files screens, and lists downloads. Its public static fields are state
 * for the whole app. sharedPref and the ad objects are set only in onCreate, so Main has to be
 * created before other code reads them. Only the interstitial of the chosen network is created;
 * the other two stay null.
 */
package com.lorlenix.dailymotiondownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

/**
 * The launcher. It holds the state that the other screens share, opens Instagram stories, WhatsApp
 * statuses and the files, and shows the download queue.
 */
public class Main extends AppCompatActivity {
    /**
     * instagram.getLoginInstagram and whatsapp_Adapter read this, so they depend on Main.onCreate
     * having run.
     */
    public static SharedPreferences sharedPref;
    /**
     * Screens opened since the last interstitial; one is shown when this reaches adsInterDisplay.
     */
    public static int counter = 0;
    public static int adsInterDisplay = 3;
    /**
     * Set only when ads is "1"; in the other modes it stays null.
     */
    public static InterstitialAd mInterstitialAd;
    public static StartAppAd startAppAd;
    public static com.facebook.ads.InterstitialAd interstitialAdFB;
    /**
     * DownloadManager ids of the downloads started; queue_Adapter drops the finished ones.
     */
    public static ArrayList<Long> downloadid = new ArrayList<>();

    RecyclerView queue;

    /**
     * Loads a fresh ad into mInterstitialAd; it works only in ads mode "1", because
     * mInterstitialAd is null otherwise and this throws.
     */
    public static void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.main);

        // Lowercasing doesn't change digits; any value other than "1", "2" or "3" leaves ads off.
        String ads = getResources().getString(R.string.ads).toLowerCase();
        if (ads.equals("1")) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AdHelper.adUnitId);
            requestNewInterstitial();
        } else if (ads.equals("2")) {
            StartAppSDK.init(this, StartAppIds.appId, true);
            startAppAd = new StartAppAd(this);
        } else if (ads.equals("3")) {
            interstitialAdFB = new com.facebook.ads.InterstitialAd(this, FbIds.placementId);
            interstitialAdFB.loadAd();
        }

        // Each button starts its screen with a plain intent that has no extras.
        open(R.id.instagram, getaway.class);
        open(R.id.whatsapp, whatsappapi.class);
        open(R.id.files, recyclerview.class);
        queue = findViewById(R.id.queue);
        // The adapter is set in onResume and not here, so the list is rebuilt each time the screen
        // comes back.
        queue.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The button has to exist in R.layout.main, otherwise findViewById returns null and
     * setOnClickListener throws.
     */
    void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, screen));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // queue_Adapter removes a finished download from its own list and from downloadid, so it
        // gets a copy.
        queue.setAdapter(new queue_Adapter(this, new ArrayList<>(downloadid)));
    }
}
