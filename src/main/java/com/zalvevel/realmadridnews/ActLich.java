/*
 * Shows a fixture table. The page at R.string.link_fixture is fetched through ModelHtml, its
 * #results block is cut out with Jsoup, and the rebuilt HTML is loaded into a WebView. Each link
 * in that block is rewritten to call openDetail, which the page forwards to the Java bridge
 * registered as "app", and the bridge opens the link in another app. The progress bar hides when
 * the response arrives, and the ad banner loads only after a table has been shown.
 */
package com.zalvevel.realmadridnews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActLich extends Activity {
    WebView webView;
    ModelAdv adv;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chitiet_thongtin);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        ModelHtml.newInstance().getHtmlString(getString(R.string.link_fixture), new ModelHtml.TVDHtmlResponse() {
            @Override
            public void responseString(String responseString) {
                progressBar.setVisibility(View.INVISIBLE);

                // An empty response, or a page without #results, leaves the view blank and loads
                // no ad.
                if (responseString == null || responseString.length() <= 0)
                    return;

                Document doc = Jsoup.parse(responseString);
                Element elDiv = doc.select("#results").first();
                if (elDiv == null)
                    return;

                // route link clicks through the JavaScript bridge
                Elements elsATag = elDiv.select("a");
                for (Element elATag : elsATag){
                    // The href is escaped before it goes inside the single-quoted JavaScript
                    // string, so quotes in it cannot end the string early.
                    elATag.attr("href","javascript:openDetail('" + escapeJsString(elATag.attr("href")) + "');");
                }

                // Drops the fourth cell of every row, removing that column from the table.
                Elements elTrTd = elDiv.select("tr td:nth-child(4)");
                elTrTd.remove();

                String htmlString = "<html>" +
                        "<head>" +
                        "<style>" +
                        "a{color:#1399bf;}" +
                        ".form{width:15px;height:14px;color:white;font-size: 7pt;font-weight: bold;text-align: center; border-radius:2px;cursor:pointer;line-height:14px;}" +
                        ".form.draw {background: #c6b203;}" +
                        ".form.lost {background: #eb1b1b;} " +
                        ".form.won{background: #1ec229;}" +
                        "</style>" +
                        "<script>" +
                        "function openDetail(link){" +
                        "app.openDetail(link);" +
                        "}" +
                        "</script>" +
                        "</head>" +
                        "<body>" +
                        "<table border='1' width='100%' cellspacing='0' style='font-size:11px;border:1px #E3E3E3 solid;text-align:center;'>" +
                        elDiv.html()+
                        "</table>" +
                        "</body>" +
                        "</html>";

                webView.loadDataWithBaseURL(null,htmlString, "text/html", "UTF-8", null);


                // JavaScript and the bridge are enabled only on API 17 and later; below that
                // JavaScript stays at its default of off, so the rewritten links do nothing.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.addJavascriptInterface(new WebViewJavaScriptInterface(), "app");
                }

                adv = new ModelAdv();
                adv.loadAdsBanner(ActLich.this, findViewById(R.id.viewAdv), getString(R.string.banner_ad_unit_id));
            }
        });

    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "/.:-_?=&#~,".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public class WebViewJavaScriptInterface{
        @JavascriptInterface
        public void openDetail(String link){
            // Relative links get the site prefix, e.g. "/team/1" becomes the prefix plus
            // "/team/1"; a link that already contains the prefix anywhere is used as it is.
            if (!link.contains("http://www.tablesleague.com"))
                link = "http://www.tablesleague.com" + link;
            Log.v("fffffff",link);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }
}
