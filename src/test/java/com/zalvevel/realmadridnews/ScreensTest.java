package com.zalvevel.realmadridnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The action dialog, results and table screens, update notices, web-data mode and ads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void startSites() throws Exception {
        Sites.start();
    }

    @Test
    public void webDataModeShowsTheWebDataLinkOnTheMainScreen() throws Exception {
        Path config = Sites.useDataCopy().resolve("api.example/RealMadridNews/VersionName.txt");
        Files.writeString(config, Files.readString(config).replace("http:!///!rrrrrr!//!rrrrrr!///!http:!/!0!/!",
                "http:!///!rrrrrr!//!rrrrrr!///!http:!/!1!/!").replace("La+Liga/Real+Madrid!/!http:!//!", "web.html!/!http:!//!"));
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        WebView webView = act.findViewById(R.id.webView);
        Sites.waitFor(() -> webView.getVisibility() == View.VISIBLE);
        assertEquals("http://www.newsnow.co.uk/h/Sport/Football/web.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, act.findViewById(R.id.listView).getVisibility());
    }
}
