/*
 * Shared Robolectric helpers that start screens, follow the intent one screen starts into the
 * next, run the main looper and read dialogs and lists. A test begins with main(). It moves on
 * with next(), which waits for a started intent and builds its screen through launch(). It checks
 * screens it need not build with started(). Every wait goes through waitFor(), so one ten-second
 * limit and one assertion failure cover screens, adapters and dialogs alike.
 */
package com.lorlenix.dailymotiondownloader;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app's screens under Robolectric the way Android joins them. */
class Flow {
    /** Starts the app: Main, with the shared state of an earlier test cleared. */
    static Main main() {
        // Static fields outlive a single test, so the download list, the ad counter and the
        // instagram session are reset before Main is built.
        Main.downloadid.clear();
        Main.counter = 0;
        instagram.setCookiesManagers(null);
        instagram.setSessionID("");
        instagram.setUserID("");
        return launch(Main.class, new Intent());
    }

    /** Builds a screen from its intent; like Android, one that finishes in onCreate goes no further. */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().postResume().visible();
        }
        // Lets tasks posted during the lifecycle run before the caller looks at the screen.
        idle();
        return controller.get();
    }

    /** The intent of the screen started last, which must be the given one. */
    static Intent started(Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each start can be checked only
        // once. When nothing was started the assertion compares against null and fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Waits (10 s at most) for the screen to be started, then builds it. */
    static <T extends Activity> T next(Class<T> screen) {
        // peekNextStartedActivity leaves the intent queued for started() to take off.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launch(screen, started(screen));
    }

    static void idle() {
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
    }

    /** Runs the main looper, letting background work go on, until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // 100 rounds of idle plus a 100 ms real sleep give background threads about ten seconds
        // before the final assertion fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The message of the dialog shown last. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void waitForDialog(String message) {
        // A dismissed dialog stays the latest one but stops showing, so a second wait for the same
        // message needs a new dialog.
        waitFor(() -> message.equals(dialog()) && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    static void tap(Activity screen, int list, int row, int view) {
        RecyclerView recycler = screen.findViewById(list);
        // Without a measure and a layout the RecyclerView has no holders, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        // A view id of 0 clicks the whole row; any other id clicks the child view with that id.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(row);
        (view == 0 ? holder.itemView : holder.itemView.findViewById(view)).performClick();
        idle();
    }
}
