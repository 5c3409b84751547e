package com.zalvevel.realmadridnews.goose;

/** What the extractor found on a page: its title and the text of its main text block. */
public class Article {
    private final String title;
    private final String cleanedArticleText;

    /**
     * Package-private, so only the extractor builds one. The text may be empty, never null.
     */
    Article(String title, String cleanedArticleText) {
        this.title = title;
        this.cleanedArticleText = cleanedArticleText;
    }

    public String getTitle() {
        return title;
    }

    public String getCleanedArticleText() {
        return cleanedArticleText;
    }
}
