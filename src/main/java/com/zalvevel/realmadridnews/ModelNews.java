package com.zalvevel.realmadridnews;

/**
 * One row of a list: a news item (link, title, time), a saved favourite (link, title) or a date
 * divider (title only, no link). Menu rows and videos reuse the same fields.
 */
public class ModelNews {
    private String link;
    private String title;
    private String time;

    // date row
    public ModelNews(String title) {
        this.title = title;
    }

    /**
     * Used for favourites; time stays null.
     */
    public ModelNews(String link, String title) {
        this.link = link;
        this.title = title;
    }

    public ModelNews(String link, String title, String time) {
        this.link = link;
        this.title = title;
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
