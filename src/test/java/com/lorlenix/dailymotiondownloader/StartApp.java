/*
 * Gives output only, with no assertions. The texts Main shows go to standard output in layout
 * order, and its pixels go into a PNG file. A local InstagramServer answers the app's requests for
 * the length of the run.
 */
package com.lorlenix.dailymotiondownloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.instagram.InstagramServer;

/**
 * The app's start (README): runs the Instagram stand-in server, launches Main under Robolectric
 * with the app pointed at that server, prints the texts of its screen and draws it into
 * target/main.png. Not one of the tests: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static void print(View view) {
        // Only TextViews that are shown count, so hidden views and views inside hidden parents are
        // left out.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Walks the children depth first, so the texts print in the order the layout holds them.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void start() throws IOException {
        // The shared data file is read as it is, since nothing in this run edits it.
        InstagramServer server = new InstagramServer(0, new File("stubs/instagram/data.txt"), new File("stubs/instagram/media"));
        System.setProperty("instagram.base", "http://127.0.0.1:" + server.port());
        View screen = Flow.main().getWindow().getDecorView();
        System.out.println("Main, with the Instagram stand-in on " + System.getProperty("instagram.base") + ":");
        print(screen);
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw()
        // render real pixels into it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen drawn into target/main.png");
        server.stop();
    }
}
