/*
 * Robolectric tests for Main: its three buttons, the download queue it lists from DownloadManager,
 * and the ad counter kept in a static field. queue() adds a download the way the app does, by
 * tapping a dimageview's download button. It then sets the status and sizes that the
 * DownloadManager shadow reports, so the tests can drive progress, completion and failure by hand.
 * Main is launched again after queuing, and the checks wait for its list to catch up.
 */
package com.lorlenix.dailymotiondownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /** Queues a story picture through its viewer's Download button; returns the DownloadManager shadow's request. */
    static ShadowDownloadManager.ShadowRequest queue(String url, int status, long done, long total) {
        dimageview viewer = Flow.launch(dimageview.class, new Intent().putExtra("src", url));
        viewer.findViewById(R.id.download).performClick();
        DownloadManager manager = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        // The newest download is the last ID in Main.downloadid, which the click has just
        // appended.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(Main.downloadid.get(Main.downloadid.size() - 1)));
        // Later DownloadManager queries for this ID return the status and sizes set here.
        request.setStatus(status);
        request.setBytesSoFar(done);
        request.setTotalSize(total);
        return request;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mainOpensItsThreeScreensAndShowsAQueuedDownload() {
        Main main = Flow.main();
        main.findViewById(R.id.instagram).performClick();
        Flow.started(getaway.class);
        main.findViewById(R.id.whatsapp).performClick();
        Flow.started(whatsappapi.class);
        main.findViewById(R.id.files).performClick();
        Flow.started(recyclerview.class);

        // 5 << 20 of 10 << 20 bytes is 5 MiB of 10 MiB, which shows as 50% and 5.00/10.00 MB.
        ShadowDownloadManager.ShadowRequest sunny = queue("http://127.0.0.1:1/media/sunny_story.png?x=1", DownloadManager.STATUS_RUNNING, 5 << 20, 10 << 20);
        queue("http://127.0.0.1:1/b.png", DownloadManager.STATUS_RUNNING, 1, 4);
        RecyclerView list = Flow.launch(Main.class, new Intent()).findViewById(R.id.queue);
        // The queue fills in the background, so the wait covers both the row count and the first
        // progress text.
        Flow.waitFor(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.percentage).equals("50%"));
        View row = list.getChildAt(0);
        assertEquals("5.00/10.00 MB", text(row, R.id.megabyte));
        assertEquals(19, text(row, R.id.title).length());
        // The saved name is the title's first 13 characters, then an underscore and the URL's file
        // name, without the ?x=1 query, inside a StorySaver folder.
        assertTrue(text(row, R.id.path).endsWith("/StorySaver/" + text(row, R.id.title).substring(0, 13) + "_sunny_story.png"));

        // Bound again to the second download, the row shows only that one's progress.
        ((queue_Adapter) list.getAdapter()).bindViewHolder((queue_Adapter.ViewHolder) list.getChildViewHolder(row), 1);
        // At 1 MiB of 10, sunny's row would read 10%. The row, now bound to b.png at 1 of 4 bytes,
        // must never show that figure.
        sunny.setBytesSoFar(1 << 20);
        List<String> shown = new CopyOnWriteArrayList<>();
        ((TextView) row.findViewById(R.id.percentage)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // Four text changes let the row's progress update run several times before the check.
        Flow.waitFor(() -> shown.size() >= 4);
        assertFalse(shown.toString(), shown.contains("10%"));
    }

    @Test
    public void finishedAndFailedDownloadsLeaveTheQueueAndRemoveCancels() {
        Flow.main();
        ShadowDownloadManager.ShadowRequest done = queue("http://127.0.0.1:1/a.png", DownloadManager.STATUS_RUNNING, 1, 4);
        ShadowDownloadManager.ShadowRequest failed = queue("http://127.0.0.1:1/b.png", DownloadManager.STATUS_RUNNING, 1, 4);
        queue("http://127.0.0.1:1/c.png", DownloadManager.STATUS_RUNNING, 1, 4);
        // The third download is the one expected to stay in the queue.
        long kept = Main.downloadid.get(2);
        Main main = Flow.launch(Main.class, new Intent());
        RecyclerView list = main.findViewById(R.id.queue);

        // One download marked successful and one marked failed must both drop out of the list and
        // out of Main.downloadid.
        done.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        failed.setStatus(DownloadManager.STATUS_FAILED);
        Flow.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(kept, (long) Main.downloadid.get(0));

        // Tapping remover on the row that is left empties the list and Main.downloadid and takes
        // the download out of DownloadManager, whose query then finds nothing.
        Flow.tap(main, R.id.queue, 0, R.id.remover);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Main.downloadid.isEmpty());
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, manager.query(new DownloadManager.Query().setFilterById(kept)).getCount());
    }

    @Test
    public void bannersGoIntoUnitadsAndEveryFourthScreenAsksForAnInterstitial() {
        Flow.main();
        LinearLayout ads = Flow.launch(imageview.class, new Intent()).findViewById(R.id.unitads);
        // imageview puts an AdView first inside its unitads layout.
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        for (int open = 1; open <= 4; open++) {
            Flow.launch(whatsappapi.class, new Intent());
            // Main.counter rises by one for each whatsappapi screen until it reaches
            // Main.adsInterDisplay, then holds there.
            assertEquals(Math.min(open, Main.adsInterDisplay), Main.counter);
        }
    }
}
