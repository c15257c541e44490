/*
 * Holds one download entry, either as an id, URL and title or as a URL, title and original URL;
 * each constructor leaves the fields it does not take at their defaults, so id becomes 0 or
 * original_url stays null.
 */
package com.lorlenix.dailymotiondownloader;

public class downloadinfo {
    private int id;
    private String url;
    private String title;
    private String original_url;

    public String getOriginal_url() {
        return original_url;
    }

    public downloadinfo(int id, String url, String title) {
        this.id = id;
        this.url = url;
        this.title = title;
    }

    public downloadinfo(String url, String title, String original_url) {
        this.url = url;
        this.title = title;
        this.original_url = original_url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }


}
