/*
 * Gets a file name from a download URL.
 */
package a;

import android.net.Uri;

public class UrlUtils {
    /**
     * The last segment of the URL's path, without its query or fragment.
     */
    public static String fileNameFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
