package com.zalvevel.realmadridnews.goose;

/** Settings of one extraction: where the app keeps its cache. */
public class Configuration {
    private final String cacheDirectory;

    /**
     * The directory is kept exactly as given; nothing checks it.
     */
    public Configuration(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }
}
