/*
 * Login screen that takes an Instagram username and password and signs in through two chained
 * background tasks. A click disables the inputs, shows a progress dialog and starts initInsta.
 * That task fetches cookies for the home page and stores them on instagram, then its onPostExecute
 * starts login, which posts the credentials with those cookies. On success login opens userlist;
 * otherwise it shows an alert, and both outcomes re-enable the inputs. The tasks reach the screen
 * through weak references, but they share the dialog and button through static fields set in
 * onCreate.
 */
package com.lorlenix.dailymotiondownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;

import java.lang.ref.WeakReference;

public class Login_Page extends AppCompatActivity {

    EditText editUsername;
    EditText editPassword;
    /**
     * Static so the static tasks can reset it; each onCreate replaces it with the current screen's
     * button.
     */
    static ActionProcessButton btnSignIn;
    /**
     * Shared with both tasks, which check for null and isShowing before touching it.
     */
    static ProgressDialog prgDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loginpage);

        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }


        prgDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until one of the tasks dismisses it.
        prgDialog.setCancelable(false);

        editUsername = findViewById(R.id.username);
        editPassword = findViewById(R.id.password);

        btnSignIn = findViewById(R.id.btnSignIn);
        // Progress mode lets the button show a fill level: 0 is idle, and the click handler sets
        // 70 while a login runs.
        btnSignIn.setMode(ActionProcessButton.Mode.PROGRESS);
        btnSignIn.setProgress(0);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prgDialog.setMessage("preparing ...");
                prgDialog.show();
                btnSignIn.setProgress(70);
                // Disabling the button and both fields prevents a second chain from starting and
                // keeps the credentials unchanged while the tasks read them.
                btnSignIn.setEnabled(false);
                editUsername.setEnabled(false);
                editPassword.setEnabled(false);

                // The screen and fields are passed as weak references so the running task does not
                // keep the activity alive.
                new initInsta(new WeakReference<Activity>(Login_Page.this), new WeakReference<EditText>(editUsername), new WeakReference<EditText>(editPassword)).execute();

            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * First stage: prepares cookies, then always hands over to login.
     */
    public static class initInsta extends AsyncTask<String, String, Boolean> {

        private WeakReference<Activity> mWeakContext;
        private WeakReference<EditText> editusers;
        private WeakReference<EditText> editpassw;

        initInsta(WeakReference<Activity> weakContext, WeakReference<EditText> username, WeakReference<EditText> password) {
            mWeakContext = weakContext;
            editusers = username;
            editpassw = password;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The result is always true. The cookie manager stored on instagram here is read back
            // by login.
            instagram.setCookiesManagers(instagram.initInstagramCookies("https://www.instagram.com/"));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isInitialized) {
            super.onPostExecute(isInitialized);


            if (prgDialog != null && prgDialog.isShowing()) {
                prgDialog.setMessage("Loading ...");
            }

            // New weak references wrap whatever the old ones still hold; a cleared field wraps
            // null, which makes login return false, and a cleared activity makes login stop in
            // onPostExecute.
            new login(new WeakReference<Activity>(mWeakContext.get()), new WeakReference<EditText>(editusers.get()), new WeakReference<EditText>(editpassw.get())).execute();
        }
    }

    /**
     * Second stage: sends the credentials in the background and updates the screen with the result
     * on the main thread.
     */
    public static class login extends AsyncTask<String, String, Boolean> {

        private final WeakReference<Activity> mWeakContext;
        private final WeakReference<EditText> editpassw;
        private final WeakReference<EditText> editusers;


        login(WeakReference<Activity> weakContext, WeakReference<EditText> username, WeakReference<EditText> password) {
            mWeakContext = weakContext;
            editusers = username;
            editpassw = password;
        }


        @Override
        protected Boolean doInBackground(String... params) {

            // If the fields are gone, or the username or password is empty, no request is made and
            // the result is false.
            EditText user = editusers.get(), password = editpassw.get();
            if (user != null && password != null && !user.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
                // Reuses the cookie manager set by initInsta, so this task must run after that one
                // completes.
                return instagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/", instagram.getCookiesManagers(), user.getText().toString(), password.getText().toString());
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A screen that is gone by now has nothing left to update.
            Activity activity = mWeakContext.get();
            if (activity == null) {
                return;
            }

            if (result) {

                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.setMessage("get user info ...");
                    // The message change is followed at once by dismiss, so the dialog is closed
                    // before userlist opens.
                    prgDialog.dismiss();
                }

                btnSignIn.setProgress(0);
                btnSignIn.setEnabled(true);
                editusers.get().setEnabled(true);
                editpassw.get().setEnabled(true);


                Intent intent = new Intent(activity, userlist.class);
                // The login screen is not finished here, so it remains behind userlist.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

            } else {

                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                // Any failure, including empty fields, returns the controls to their idle state so
                // the user can try again.
                btnSignIn.setProgress(0);
                btnSignIn.setEnabled(true);
                editusers.get().setEnabled(true);
                editpassw.get().setEnabled(true);

                // Because the alert is cancelable, it can be closed with OK or by cancelling it.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setCancelable(true);
                alert.setMessage("Please check your username & password.");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alert.show();

            }

        }

    }

}
