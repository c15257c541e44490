/*
 * Hands one download to the system DownloadManager, which runs it outside the app. The returned id
 * identifies the download in later DownloadManager queries.
 */
package a;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class Downloader {
    /**
     * Queues the URL on DownloadManager, to be saved at path and titled with the file's name.
     * Returns the download's id. When notify is true, the download shows a notification until it
     * completes.
     */
    public static long start(Activity activity, String url, String path, Boolean notify) {
        File file = new File(path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(file.getName())
                .setDestinationUri(Uri.fromFile(file));
        // notify is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed.
        if (notify) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // enqueue returns at once and the transfer goes on in the background.
        return ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
