/*
 * Shows an HTML string cached in default shared preferences under "kHTMLBXH" in a WebView, after
 * swapping the "widthwidthwidth" token for the screen width in density-independent pixels, then
 * loads a banner ad below it.
 */
package com.zalvevel.realmadridnews;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

public class ActBangXepHang extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chitiet_thongtin);
        WebView webView = findViewById(R.id.webView);

        DisplayMetrics metrics= getResources().getDisplayMetrics();

        // This is the width in dp, e.g. 1080 px at density 2.625 gives 411; the fallback text has
        // no token, so it shows unchanged.
        int width= Math.round(metrics.widthPixels / metrics.density);

        String htmlString = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("kHTMLBXH", "Please come back later!")
                .replace("widthwidthwidth",width + "");

        webView.loadDataWithBaseURL(null,htmlString, "text/html", "utf-8", null);

        ModelAdv adv = new ModelAdv();
        adv.loadAdsBanner(this, findViewById(R.id.viewAdv), getString(R.string.banner_ad_unit_id));
    }

}
