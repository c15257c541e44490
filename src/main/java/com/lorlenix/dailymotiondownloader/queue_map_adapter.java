/*
 * Holds one queue entry as either an id, url and title or a url, title and original url; each
 * constructor fills only its own three fields, so the others stay 0 or null.
 */
package com.lorlenix.dailymotiondownloader;

public class queue_map_adapter {
    private int id;
    private String url,title,original_url;

    public queue_map_adapter(int id,String url,String title)
    {
        this.id=id;
        this.url=url;
        this.title=title;
    }

    public queue_map_adapter(String url,String title,String original_url)
    {
        this.url=url;
        this.title=title;
        this.original_url=original_url;
    }

    public String getOriginal_url() {
        return original_url;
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
