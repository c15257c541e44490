/*
 * Shows a three-slide intro in full-screen mode. When the user finishes or skips it, the activity
 * stores the "intro" flag as true in Main.sharedPref, closes itself and opens getaway. Both
 * buttons lead to the same result, so skipping also marks the intro as seen. Main.sharedPref must
 * already be set before either button is pressed, because both handlers call it directly.
 */
package com.lorlenix.dailymotiondownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen is best-effort: any exception here is swallowed, and slide setup continues.
        try {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Slides appear in the order they are added here, and all three share the same background
        // color.
        addSlide(AppIntroFragment.newInstance("Login to Instagram", "use your username and password", R.drawable.g1, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Choose User to display story ", "click on any user to show story", R.drawable.g2, ContextCompat.getColor(this, android.R.color.holo_purple)));
        addSlide(AppIntroFragment.newInstance("Download ", "click download button to start downloading", R.drawable.g3, ContextCompat.getColor(this, android.R.color.holo_purple)));

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // The flag is written with apply, which returns before the write reaches storage, so
        // finish and the next screen do not wait for it.
        Main.sharedPref.edit().putBoolean("intro", true).apply();
        finish();
        startActivity(new Intent(this, getaway.class));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Has the same effect as onDonePressed.
        Main.sharedPref.edit().putBoolean("intro", true).apply();
        finish();
        startActivity(new Intent(this, getaway.class));
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
