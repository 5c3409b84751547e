package com.zalvevel.realmadridnews.goose;

import com.zalvevel.realmadridnews.goose.images.Image;
import com.zalvevel.realmadridnews.goose.network.GooseDownloader;
import com.zalvevel.realmadridnews.goose.network.MaxBytesException;
import com.zalvevel.realmadridnews.goose.network.NotHtmlException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Finds an article's main text block: the element whose own paragraphs hold the most text.
 */
public class ContentExtractor {
    private final Configuration configuration;
    /**
     * Reset at the start of every extraction, so a failed one never leaves the previous page's
     * picture.
     */
    private Image bestImage;

    public ContentExtractor(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * rawHtml is the page when the caller already has it; null downloads url. With skipImages
     * no best image is looked for. Answers null when the page can't be had.
     */
    public Article extractContent(String url, String rawHtml, boolean skipImages) {
        bestImage = null;
        String html = rawHtml;
        // Relative addresses resolve against the page's own address, after any redirects.
        StringBuilder baseUrl = new StringBuilder(rawHtml == null ? "" : url);
        if (html == null) {
            // baseUrl is empty here, and getHtml appends the final address to it after redirects.
            try {
                html = GooseDownloader.getHtml(url, true, baseUrl);
            } catch (IOException | MaxBytesException | NotHtmlException e) {
                // A failed download, an oversize answer or a non-HTML answer all give null, never
                // an empty Article.
                return null;
            }
        }
        Document doc = Jsoup.parse(html, baseUrl.toString());
        Element topNode = findTopNode(doc);
        StringBuilder text = new StringBuilder();
        if (topNode != null) {
            // Only direct p children count, the same ones findTopNode scored. Blank paragraphs are
            // dropped, and lines join with no trailing newline.
            for (Element p : topNode.children()) {
                if (p.tagName().equals("p") && p.text().trim().length() > 0) {
                    if (text.length() > 0) {
                        text.append("\n");
                    }
                    text.append(p.text().trim());
                }
            }
        }
        if (!skipImages) {
            bestImage = findBestImage(doc, topNode);
        }
        return new Article(doc.title(), text.toString());
    }

    /** The picture for the last extracted page, or null. */
    public Image getBestImage() {
        return bestImage;
    }

    /**
     * Scores each parent by the trimmed text length of its p children. For example, a div with
     * paragraphs of 40 and 30 characters (70) beats a div with one of 60. On a tie the element
     * that reached the score first is kept. Returns null when no paragraph has text.
     */
    private static Element findTopNode(Document doc) {
        Map<Element, Integer> scores = new HashMap<>();
        Element topNode = null;
        int topScore = 0;
        for (Element p : doc.select("p")) {
            Element parent = p.parent();
            if (parent == null) {
                continue;
            }
            Integer old = scores.get(parent);
            int score = (old == null ? 0 : old) + p.text().trim().length();
            scores.put(parent, score);
            if (score > topScore) {
                topScore = score;
                topNode = parent;
            }
        }
        return topNode;
    }

    /**
     * og:image wins. Otherwise the first img in the top node is taken, then the first in its
     * parent. Returns null when there is none.
     */
    private static Image findBestImage(Document doc, Element topNode) {
        Element meta = doc.selectFirst("meta[property=og:image]");
        if (meta != null && meta.absUrl("content").length() > 0) {
            return new Image(meta.absUrl("content"));
        }
        Element img = topNode == null ? null : topNode.selectFirst("img[src]");
        if (img == null && topNode != null && topNode.parent() != null) {
            img = topNode.parent().selectFirst("img[src]");
        }
        return img == null ? null : new Image(img.absUrl("src"));
    }
}
