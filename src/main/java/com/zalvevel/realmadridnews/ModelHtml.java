/*
 * Each call to getHtmlString starts its own thread, which runs download and then posts the result
 * through a Handler on the main looper. The callback therefore runs on the main thread, whichever
 * thread made the call. download follows redirects and waits up to 15 seconds to connect and 15 to
 * read. It reads the whole body into memory and turns any IOException or RuntimeException into a
 * logged "".
 */
package com.zalvevel.realmadridnews;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a page on a background thread and answers on the main thread with its body, or with
 * "" when the download fails.
 */
public class ModelHtml {
    public interface TVDHtmlResponse {
        void responseString(String html);
    }

    public static ModelHtml newInstance() {
        return new ModelHtml();
    }

    public void getHtmlString(final String url, final TVDHtmlResponse res) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String html = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        res.responseString(html);
                    }
                });
            }
        }).start();
    }

    private static String download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            Log.v("ModelHtml", "download failed: " + url + " " + e);
            // An empty body also yields "", so a caller cannot tell it apart from a failure.
            return "";
        } finally {
            if (connection != null) {
                // Runs on both paths, after the try-with-resources has closed the stream.
                connection.disconnect();
            }
        }
    }
}
