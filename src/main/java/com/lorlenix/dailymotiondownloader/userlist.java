/*
 * Lists the accounts whose stories appear in the Instagram reels tray. onCreate sets the title
 * from the saved username, adds a banner ad chosen by R.string.ads, and shows a progress dialog
 * that cannot be cancelled. It then sets up the RecyclerView and starts the userlistData task.
 * That task calls instagram.getUserList off the main thread. On success it binds
 * instagram.userList through a userlista adapter; either way it dismisses the dialog. The dialog
 * and RecyclerView are static, so the static task can reach them. The menu offers settings, logout
 * and up navigation.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.lang.ref.WeakReference;
import java.util.Random;

public class userlist extends AppCompatActivity {

    /**
     * Static so the static userlistData task can reach them; each holds the value from the most
     * recent onCreate.
     */
    static ProgressDialog prgDialog;
    static RecyclerView mRecyclerView;

void loadUserList(){
    // The activity is passed in a WeakReference so the running task does not hold it strongly.
    new userlistData(new WeakReference<Activity>(this)).execute();
}

 @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);

     if(getSupportActionBar() != null){
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         // A missing "uname" preference gives a title of just "@".
         getSupportActionBar().setTitle("@"+ Main.sharedPref.getString("uname",""));
         getSupportActionBar().setHomeButtonEnabled(true);
         getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.insta)));
     }

     // Same ad selection as the other screens: "1" AdMob banner or native, "2" StartApp, "3"
     // Facebook banner.
     if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
         try{
             Random rand = new Random();
             // n is 0 or 1, choosing the banner or the native-ad path with equal chance.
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
                         // The native ad is used only when the width in dp minus 70 is at least
                         // 280; for example, 360 dp gives 290, so native; 320 dp gives 250, so
                         // banner.
                         if(AppUtils.toDp(wid,this) - 70f >= 280f){
                             AdHelper.addNativeAd(this,(LinearLayout) findViewById(R.id.unitads),new AdSize(280,150));
                         }else{
                             AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
                         }
                     }else{
                         AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
                     }
                     break;
             }
         }catch (Exception e){
             try{
                 AdHelper.addBannerAd(this,(LinearLayout) findViewById(R.id.unitads));
             }catch (Exception e2){
                 e2.getStackTrace();
             }
         }
     }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
         try{
             StartAppSDK.init(this, StartAppIds.appId, true);
             ((LinearLayout) findViewById(R.id.unitads)).addView(new Banner(this));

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


     // This dialog cannot be cancelled by the user. It shows while the list loads, and
     // onPostExecute dismisses it only if it is showing.
     prgDialog = new ProgressDialog(this);
     prgDialog.setCancelable(false);
     prgDialog.show();

     // Must be assigned before loadUserList, because onPostExecute sets the adapter on this static
     // field.
     mRecyclerView = (RecyclerView) findViewById(R.id.userlist);
     mRecyclerView.setHasFixedSize(true);
     mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

     loadUserList();

    }

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_instastory, menu);
    return true;
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Settings closes this screen before opening IntroActivity, so back does not return here.
    if (id == R.id.action_settings) {
        finish();
        startActivity(new Intent(this, IntroActivity.class));
        return true;
    }else if(id == R.id.action_logout){
        // Logout blanks six stored keys, including the password and cookies, and clears the
        // in-memory user and session ids before opening the login page. This branch then falls
        // through to super.
        Main.sharedPref.edit().putString("user_id","").putString("sessionID","").putString("cookies","").putString("csrf","").putString("uname","").putString("passwd","").apply();
        instagram.setUserID("");
        instagram.setSessionID("");
        startActivity(new Intent(this, Login_Page.class));
        finish();
    }else if(id == android.R.id.home) {
        // Hides the soft keyboard only when some view has focus, then closes the screen.
        View view = getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
}

    /**
     * A static nested class, so it holds no implicit reference to the activity, only the weak one
     * passed in.
     */
    public static class userlistData extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;

        userlistData(WeakReference<Activity>context){
            this.mWeakContext = context;

        }

        @Override
        protected Boolean doInBackground(String... strings) {
           // The Boolean from getUserList decides which branch onPostExecute takes.
           return instagram.getUserList("https://i.instagram.com/api/v1/feed/reels_tray/");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the dialog is dismissed, but only if it is still showing, and the list is
            // bound.
            if (aBoolean){
                if(prgDialog != null){
                    if(prgDialog.isShowing()){
                        prgDialog.setMessage("Success");
                        prgDialog.dismiss();
                    }
                }
                // Binds the shared instagram.userList; the activity for the adapter comes from the
                // weak reference.
                RecyclerView.Adapter<userlista.ViewHolder> viewHolderAdapter = new userlista(mWeakContext.get(),instagram.userList);
                mRecyclerView.setAdapter(viewHolderAdapter);
                viewHolderAdapter.notifyDataSetChanged();
            }else{
                // On failure only the dialog is closed, and the list stays without an adapter.
                if(prgDialog != null){
                    if(prgDialog.isShowing()){
                        prgDialog.setMessage("fail");
                        prgDialog.dismiss();
                    }
                }
            }
        }
    }

}
