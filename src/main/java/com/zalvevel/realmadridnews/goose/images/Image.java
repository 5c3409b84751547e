package com.zalvevel.realmadridnews.goose.images;

/** The picture chosen for an article, by its absolute URL. */
public class Image {
    private final String imageSrc;

    /**
     * imageSrc may be empty when jsoup cannot make the src absolute.
     */
    public Image(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getImageSrc() {
        return imageSrc;
    }
}
