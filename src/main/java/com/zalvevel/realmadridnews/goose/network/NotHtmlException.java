package com.zalvevel.realmadridnews.goose.network;

/** The answer is empty or is not an HTML page. */
public class NotHtmlException extends Exception {
    /**
     * Checked, so every caller of getHtml has to handle it.
     */
    public NotHtmlException(String message) {
        super(message);
    }
}
