/*
 * Static helpers that the screens share: unit conversion, unique file-name prefixes, file kind
 * from the extension, download size text, file move or copy, media-store scans and starting other
 * apps. All the is* checks go through mimeType, so a file's kind depends only on its extension and
 * never on its content. whatsapp_Adapter uses moveOrCopy to copy a file and then passes the copy
 * to scanMedia.
 */
package a;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AppUtils {
    /**
     * Last value that timestamp handed out; only read and written inside the synchronized
     * timestamp, under the class lock.
     */
    private static long lastTimestamp;

    /**
     * Divides by the screen density: 300 px at density 2.0 gives 150.0.
     */
    public static float toDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * A file-name prefix made of the current time in milliseconds, never the same twice.
     */
    public static synchronized String timestamp() {
        // Taking the larger of last+1 and the clock keeps values strictly increasing, even for two
        // calls in the same millisecond or when the clock goes back: with last 1000 and clock 1000
        // the result is 1001.
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        return lastTimestamp + "_";
    }

    /**
     * The MIME type that the file's extension gives, or "" when it gives none.
     */
    public static String mimeType(String path) {
        String name = new File(path).getName();
        // Looks up the text after the last dot, lowercased with a fixed locale so the device
        // language can't change the letters; with no dot, lastIndexOf gives -1 and the whole name
        // is looked up.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        return type == null ? "" : type;
    }

    public static boolean isVideo(String path) {
        return mimeType(path).startsWith("video/");
    }

    public static boolean isImage(String path) {
        // GIFs are their own kind here, so a GIF path answers true only to isGif.
        return mimeType(path).startsWith("image/") && !isGif(path);
    }

    public static boolean isGif(String path) {
        return mimeType(path).equals("image/gif");
    }

    public static boolean isAudio(String path) {
        return mimeType(path).startsWith("audio/");
    }

    /**
     * Downloaded / total size of a download in MB, from its percentage and its total bytes.
     */
    public static String sizeText(int progress, long total) {
        // The product is in long before the float division, so it can't overflow int: total
        // 10485760 at progress 50 gives 524288000, then /100 /1048576 gives "5.00/10.00 MB".
        return String.format(Locale.US, "%.2f/%.2f MB", total * progress / 100f / 1048576f, total / 1048576f);
    }

    /**
     * Moves (move true) or copies the file into the folder, under the same name. Returns the new
     * file.
     */
    public static File moveOrCopy(File file, File folder, boolean move) throws IOException {
        File target = new File(folder, file.getName());
        // renameTo can fail, for example across file systems; the method then falls back to copy
        // and delete.
        if (move && file.renameTo(target)) {
            return target;
        }
        // On the copy path, FileOutputStream overwrites a file of the same name already in the
        // folder.
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                // read gives -1 at end of file, which the > 0 test also stops on.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The nested try/finally blocks close the output and then the input even when a
                // read or write throws; a partial target can be left behind.
                out.close();
            }
        } finally {
            in.close();
        }
        // The source is deleted only after the copy completed; if the delete fails, both files
        // remain and the call throws.
        if (move && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        return target;
    }

    /**
     * Tells the media store that the file came or went: scanning a missing file drops its entry.
     */
    public static void scanMedia(File file, Context context) {
        // With null MIME types and a null callback, the scanner works out the type itself and
        // reports nothing back.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Opens the path (a URL, a file URI or a file path) in another app. Local files go through the
     * app's FileProvider.
     */
    public static void openExternal(String path, Context context) {
        Uri uri = Uri.parse(path);
        // A plain path has no scheme and a file URI has "file"; both become content URIs that the
        // other app reads through FLAG_GRANT_READ_URI_PERMISSION. Other schemes, such as http,
        // pass through unchanged.
        if (uri.getScheme() == null || uri.getScheme().equals("file")) {
            // The authority "<package>.provider" has to match a FileProvider declared in the
            // manifest, otherwise getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(uri.getPath()));
        }
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that isn't an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType(uri.getPath()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * Starts the installed app of that package, or says that it isn't installed.
     */
    public static void openApp(String packageName, Context context) {
        // getLaunchIntentForPackage returns null when the package isn't installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, "The app is not installed.", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
