/*
 * Decides where the app goes at launch. When the stored "intro" flag is false it opens
 * IntroActivity. Otherwise, with a network, it restores the saved session and user ids into
 * instagram and runs checkLogin in the background, or opens Login_Page when either id is empty.
 * checkLogin opens userlist for a valid session; on failure giveATry logs in again with the saved
 * user name and password, opening userlist on success, or else clearing both and opening
 * Login_Page. Both tasks hold the activity by weak reference and share the static prgDialog.
 */
package com.lorlenix.dailymotiondownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class getaway extends AppCompatActivity {
    /**
     * Static so both background tasks can reach the dialog after the activity that made it is
     * gone.
     */
    static ProgressDialog prgDialog;
    /** Set once a login check starts, so that the resume after onCreate starts no second one. */
    boolean checking;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gataway);
        // "intro" defaults to true here, so a missing key skips the intro; only an explicitly
        // stored false opens IntroActivity.
        if (!Main.sharedPref.getBoolean("intro", true)) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        } else {
            prgDialog = new ProgressDialog(this);
            prgDialog.setCancelable(false);
            if (instagram.isNetworkConnected(getApplicationContext())) {
                prgDialog.setMessage("Loading...");
                prgDialog.show();
                // Both ids must be non-empty; if either is missing, no check runs and the user
                // goes straight to the login page.
                if (!Main.sharedPref.getString("user_id", "").isEmpty() && !Main.sharedPref.getString("sessionID", "").isEmpty()) {
                    instagram.setSessionID(Main.sharedPref.getString("sessionID", ""));
                    instagram.setUserID(Main.sharedPref.getString("user_id", ""));
                    checking = true;
                    new checkLogin(new WeakReference<>(this)).execute();
                } else {
                    startActivity(new Intent(this, Login_Page.class));
                    finish();
                }
            } else {
                // With no network the non-cancelable dialog stays up. A later resume can start the
                // check, but only when "intro" is stored as true.
                prgDialog.setMessage("NO CONNEXTION SERVICE");
                prgDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Here "intro" defaults to false, so a missing key blocks this path, whereas onCreate
        // treats a missing key as intro done.
        if (!checking && instagram.isNetworkConnected(getApplicationContext()) && Main.sharedPref.getBoolean("intro", false)) {
            prgDialog.setMessage("Loading...");
            if (prgDialog!=null && !prgDialog.isShowing()) {
                prgDialog.show();
            }
            Log.e("sf","op");
            checking = true;
            new checkLogin(new WeakReference<>(this)).execute();
        }
    }

    /**
     * The fallback login, started only after checkLogin reports that the saved session is not
     * valid.
     */
    static class giveATry extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakActivity;

        giveATry(WeakReference<Activity> getActivityAndContext) {
            this.mWeakActivity = getActivityAndContext;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The && short-circuits: with an empty saved user name or password no request is made
            // and the result is false, which clears both and leads to Login_Page.
            return (!Main.sharedPref.getString("uname", "").isEmpty() && !Main.sharedPref.getString("passwd", "").isEmpty()) &&
                    instagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/", instagram.getCookiesManagers(), Main.sharedPref.getString("uname", "")
                            , Main.sharedPref.getString("passwd", ""));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A screen that is gone by now leads nowhere.
            Activity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }

            if (result) {
                Intent intent = new Intent(activity, userlist.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // Clearing the saved credentials means a later start will not retry them; the two
                // keys are written in separate edits, each applied on its own.
                Main.sharedPref.edit().putString("uname", "").apply();
                Main.sharedPref.edit().putString("passwd", "").apply();
                Intent intent = new Intent(activity, Login_Page.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    static class checkLogin extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;

        checkLogin(WeakReference<Activity> context) {
            this.mWeakContext = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on the background thread; onCreate has set the session and user ids on
            // instagram before this task starts.
            return instagram.checkLoginUserSessionID();
        }

        @Override
        protected void onPostExecute(Boolean loggedIn) {
            super.onPostExecute(loggedIn);
            // A screen that is gone by now leads nowhere.
            Activity activity = mWeakContext.get();
            if (activity == null) {
                return;
            }
            if (loggedIn) {
                if (prgDialog!=null && prgDialog.isShowing()) {
                    prgDialog.setMessage("Success");
                    prgDialog.dismiss();
                }
                Intent intent = new Intent(activity, userlist.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            } else {
                if (prgDialog!=null && prgDialog.isShowing()) {
                    // The dialog is closed before giveATry starts, so the second attempt runs with
                    // no loading dialog on screen.
                    prgDialog.dismiss();
                }
                new giveATry(new WeakReference<Activity>(activity)).execute();
            }

        }
    }


}
