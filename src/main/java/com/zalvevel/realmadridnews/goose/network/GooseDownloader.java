/*
 * getHtml refuses three kinds of answer, each with its own exception: a Content-Type without
 * "html", a body over MAX_BYTES and an empty body. It then decodes the bytes with the charset the
 * Content-Type names. getPhoto decodes an image into a Bitmap and turns an IOException into null
 * instead of throwing. Both open their connection through open, which sets the redirect choice and
 * 15-second connect and read timeouts, and both disconnect when done.
 */
package com.zalvevel.realmadridnews.goose.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

/** Fetches article pages and their pictures. */
public final class GooseDownloader {
    /** Pages larger than this are refused. */
    public static final int MAX_BYTES = 1024 * 1024;

    private GooseDownloader() {
    }

    public static String getHtml(String url, boolean followRedirects)
            throws IOException, MaxBytesException, NotHtmlException {
        // Passes null, so the final address is not reported.
        return getHtml(url, followRedirects, null);
    }

    /** As getHtml; servedFrom, when given, gets the address the page came from after redirects. */
    public static String getHtml(String url, boolean followRedirects, StringBuilder servedFrom)
            throws IOException, MaxBytesException, NotHtmlException {
        HttpURLConnection connection = open(url, followRedirects);
        try {
            String contentType = connection.getContentType();
            // Checked before the body is read, so a non-HTML answer is never downloaded. A missing
            // header counts as non-HTML.
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).contains("html")) {
                throw new NotHtmlException(url + " is " + contentType);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                    // Checked after each chunk, so a body of exactly MAX_BYTES passes and one of
                    // MAX_BYTES + 1 throws.
                    if (body.size() > MAX_BYTES) {
                        throw new MaxBytesException(url + " is over " + MAX_BYTES + " bytes");
                    }
                }
            }
            if (body.size() == 0) {
                throw new NotHtmlException(url + " is empty");
            }
            if (servedFrom != null) {
                // getURL, read after the body, is the address that actually answered, which
                // differs from url when redirects were followed. The builder is appended to, never
                // cleared.
                servedFrom.append(connection.getURL());
            }
            return new String(body.toByteArray(), charsetOf(contentType));
        } finally {
            connection.disconnect();
        }
    }

    public static Bitmap getPhoto(String url, boolean followRedirects) {
        try {
            HttpURLConnection connection = open(url, followRedirects);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data it cannot decode, so a null result here means
                // either that or an IOException.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static HttpURLConnection open(String url, boolean followRedirects) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(followRedirects);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    private static Charset charsetOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                try {
                    // substring(8) drops "charset=" and the quotes are stripped, so 'text/html;
                    // charset="ISO-8859-1"' yields ISO-8859-1.
                    return Charset.forName(part.substring(8).replace("\"", ""));
                } catch (IllegalArgumentException e) {
                    // An unknown or malformed name ends the search and falls through to UTF-8.
                    break;
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
