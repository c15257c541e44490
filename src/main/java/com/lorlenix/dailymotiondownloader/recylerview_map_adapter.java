/*
 * Holds one listed file: its absolute path, the title shown in its row and its modification time,
 * which getLastModifed returns as a boxed Long.
 */
package com.lorlenix.dailymotiondownloader;

/**
 * One file of the files list.
 */
public class recylerview_map_adapter {
    private final String path;
    private final String title;
    /**
     * Boxed from the long constructor argument, so it is never null.
     */
    private final Long lastModified;

    public recylerview_map_adapter(String path, String title, long lastModified) {
        this.path = path;
        this.title = title;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public Long getLastModifed() {
        return lastModified;
    }
}
