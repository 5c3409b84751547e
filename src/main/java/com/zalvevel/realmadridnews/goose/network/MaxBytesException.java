package com.zalvevel.realmadridnews.goose.network;

/** The page's body is larger than the downloader takes. */
public class MaxBytesException extends Exception {
    /**
     * Checked, so every caller of getHtml has to handle it.
     */
    public MaxBytesException(String message) {
        super(message);
    }
}
