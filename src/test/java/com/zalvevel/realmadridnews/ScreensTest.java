/*
 * Robolectric tests that launch the app's screens against the sample data served through Sites and
 * then pump the main looper with Sites.waitFor until the expected view or dialog shows. When a
 * case needs different server answers, the test first edits a fresh copy of that data. Assertions
 * read only what the activities hand to Android: started intents through shadowOf(act), the URL or
 * HTML given to a WebView, and the latest dialog from ShadowDialog or ShadowAlertDialog. Any data
 * edit has to happen before the activity is built, because the app reads the served files during
 * setup.
 */
package com.zalvevel.realmadridnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The action dialog, results and table screens, update notices, web-data mode and ads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Sites.start switches the served data back to the default sample every time it runs. Without
     * this step, an edited copy from one test would still be served in the next.
     */
    @Before
    public void startSites() throws Exception {
        Sites.start();
    }

    @Test
    public void webDataModeShowsTheWebDataLinkOnTheMainScreen() throws Exception {
        // useDataCopy has already pointed the served data at the copy, so writing this file
        // changes what the app reads on its next launch.
        Path config = Sites.useDataCopy().resolve("api.example/RealMadridNews/VersionName.txt");
        // Two text swaps are made in the config: one field goes from 0 to 1, and the
        // La+Liga/Real+Madrid path becomes web.html. The second swap is why the loaded URL
        // asserted below ends in web.html.
        Files.writeString(config, Files.readString(config).replace("http:!///!rrrrrr!//!rrrrrr!///!http:!/!0!/!",
                "http:!///!rrrrrr!//!rrrrrr!///!http:!/!1!/!").replace("La+Liga/Real+Madrid!/!http:!//!", "web.html!/!http:!//!"));
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        WebView webView = act.findViewById(R.id.webView);
        // The WebView becomes visible only after the app's asynchronous answer, so the test polls
        // the looper instead of asserting right after setup.
        Sites.waitFor(() -> webView.getVisibility() == View.VISIBLE);
        assertEquals("http://www.newsnow.co.uk/h/Sport/Football/web.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, act.findViewById(R.id.listView).getVisibility());

        // no latest-news load ran, so no ad was loaded: a video still opens
        MainListTest.tapMenu(act, "Real Madrid TV");
        MainListTest.nextList(act);
        ListView list = act.findViewById(R.id.listView);
        // getView(0, ...) builds the first row straight from the adapter and clicks it, so no list
        // layout pass is needed.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("vnd.youtube:RMtv0000003", ArticleTest.nextStarted(act).getDataString());
    }

    /**
     * Makes the package manager answer a VIEW intent for exactly this url with a browser activity.
     * The url must therefore equal, character for character, the one the app builds.
     */
    static void resolveInBrowser(Activity act, String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    @Test
    public void actionDialogOpensResultsTableChannelShareAndRate() throws Exception {
        ActMain act = MainListTest.launch();
        act.findViewById(R.id.btnAction).performClick();
        // Every button is clicked on this one dialog without reopening it. getNextStartedActivity
        // pops the oldest unread start, so each assertion sees only the intent from the click just
        // before it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnResult).performClick();
        assertEquals(ActLich.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.btnTable).performClick();
        assertEquals(ActBangXepHang.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.btnShare).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.zalvevel.realmadridnews",
                shadowOf(act).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.btnYtb).performClick();
        Intent channel = shadowOf(act).getNextStartedActivity();
        // At this point no resolvers are registered, so the channel intent is pinned to the
        // YouTube package and the rate intent uses the market: scheme.
        assertEquals("com.google.android.youtube", channel.getPackage());
        assertEquals(act.getString(R.string.link_youtube_channel), channel.getDataString());
        dialog.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.zalvevel.realmadridnews", shadowOf(act).getNextStartedActivity().getDataString());

        // no YouTube app and no store app: the browser takes both
        resolveInBrowser(act, act.getString(R.string.link_youtube_channel));
        resolveInBrowser(act, "http://play.google.com/store/apps/details?id=com.zalvevel.realmadridnews");
        // With checkActivities(true), startActivity throws when no activity resolves an intent.
        // The package-less channel intent and the http store URL below show that the app then uses
        // the browser URLs registered above.
        shadowOf(act.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.btnYtb).performClick();
        channel = shadowOf(act).getNextStartedActivity();
        assertNull(channel.getPackage());
        assertEquals(act.getString(R.string.link_youtube_channel), channel.getDataString());
        dialog.findViewById(R.id.btnRate).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.zalvevel.realmadridnews",
                shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void resultsShowTheFixtureTableWithoutItsFourthColumnAndOpenLinksInTheBrowser() throws Exception {
        ActLich act = Robolectric.buildActivity(ActLich.class).setup().get();
        WebView webView = act.findViewById(R.id.webView);
        // The banner slot turning visible is the signal that loading has finished; the progress
        // bar is then expected to be INVISIBLE rather than GONE.
        Sites.waitFor(() -> act.findViewById(R.id.viewAdv).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, act.findViewById(R.id.progressBar).getVisibility());
        // The HTML the activity built should turn row links into javascript:openDetail calls and
        // keep the competition text. The sample page's "form won" text must be absent, which the
        // test name ties to dropping the fourth column.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("javascript:openDetail('/match/real-madrid-sevilla/');"));
        assertTrue(html.contains("La Liga"));
        assertFalse(html.contains("form won"));

        ((ActLich.WebViewJavaScriptInterface) shadowOf(webView).getJavascriptInterface("app"))
                .openDetail("/match/real-madrid-sevilla/");
        assertEquals("http://www.tablesleague.com/match/real-madrid-sevilla/", shadowOf(act).getNextStartedActivity().getDataString());

        // a page with no #results table shows nothing
        Files.writeString(Sites.useDataCopy().resolve("www.tablesleague.com/real_madrid/results.html"),
                "<html><body>Down for maintenance</body></html>");
        ActLich noResults = Robolectric.buildActivity(ActLich.class).setup().get();
        Sites.waitFor(() -> noResults.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertNull(shadowOf((WebView) noResults.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void tableShowsTheConfigTableAtTheScreenWidth() throws Exception {
        // Before ActMain has run in this test, the table screen loads only the fallback message.
        // After MainListTest.launch, the same screen loads the table.
        ActBangXepHang before = Robolectric.buildActivity(ActBangXepHang.class).setup().get();
        assertEquals("Please come back later!",
                shadowOf((WebView) before.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        MainListTest.launch();
        ActBangXepHang act = Robolectric.buildActivity(ActBangXepHang.class).setup().get();
        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        String html = shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The expected width is the screen width in dp, computed as widthPixels / density and
        // rounded: for example, 480 px at density 1.5 gives width="320".
        assertTrue(html.contains("width=\"" + Math.round(metrics.widthPixels / metrics.density) + "\""));
        assertTrue(html.contains("<td>Real Madrid</td>"));
        Sites.waitFor(() -> act.findViewById(R.id.viewAdv).getVisibility() == View.VISIBLE);
    }

    /** Starts ActMain against an Api.aspx answer and gives the prompt it shows. */
    static AlertDialog promptFor(String apiAnswer) throws Exception {
        // Each call writes its answer into a fresh copy of the sample data, so no earlier answer
        // carries over.
        Files.writeString(Sites.useDataCopy().resolve("api.example/Api.aspx"), apiAnswer);
        // Clearing the previous dialog matters: without it, the wait below would end at once on
        // the last call's prompt instead of the one this launch shows.
        ShadowAlertDialog.reset();
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        Sites.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads the started intent from ActMain.Instance, because the caller holds only the dialog and
     * not the activity.
     */
    static String storeOpenedBy(AlertDialog prompt, int button) throws InterruptedException {
        prompt.getButton(button).performClick();
        return ArticleTest.nextStarted(ActMain.Instance).getDataString();
    }

    @Test
    public void apiNoticesPromptAndOpenTheStore() throws Exception {
        // The part of a package field before !d! is what the store opens. With com.other.app!d!x,
        // the message switches to the "Please install it!" wording and the negative button is the
        // one that opens the store.
        AlertDialog prompt = promptFor("[{\"CodeVersion\":1,\"PackageNew\":\"com.other.app!d!x\",\"PackageAds\":\"\"}]");
        assertEquals("We developed a new app better than this app. Please install it!", shadowOf(prompt).getMessage());
        assertEquals("market://details?id=com.other.app", storeOpenedBy(prompt, DialogInterface.BUTTON_NEGATIVE));

        prompt = promptFor("[{\"CodeVersion\":1,\"PackageNew\":\"com.other.app\",\"PackageAds\":\"\"}]");
        assertEquals("We developed a new app better than this app. Do you want to install?", shadowOf(prompt).getMessage());
        assertEquals("market://details?id=com.other.app", storeOpenedBy(prompt, DialogInterface.BUTTON_POSITIVE));

        // For PackageAds, the text after !d! becomes the prompt message itself.
        prompt = promptFor("[{\"CodeVersion\":1,\"PackageNew\":\"\",\"PackageAds\":\"com.ads.app!d!Try our game\"}]");
        assertEquals("Try our game", shadowOf(prompt).getMessage());
        assertEquals("market://details?id=com.ads.app", storeOpenedBy(prompt, DialogInterface.BUTTON_POSITIVE));

        // A CodeVersion of 2 with both package fields empty gives the update prompt, which points
        // at this app's own store page.
        prompt = promptFor("[{\"CodeVersion\":2,\"PackageNew\":\"\",\"PackageAds\":\"\"}]");
        assertEquals("This app has a new version. Do you want to update?", shadowOf(prompt).getMessage());
        assertEquals("market://details?id=com.zalvevel.realmadridnews", storeOpenedBy(prompt, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aNewerConfigVersionOpensTheStoreAndMissingDateDataShowsTheUpdatingNotice() throws Exception {
        Path data = Sites.useDataCopy();
        Path config = data.resolve("api.example/RealMadridNews/VersionName.txt");
        // Bumps the version at the very start of the config from 1.0 to 1.5; the ^ anchor keeps
        // any later 1.0 untouched.
        Files.writeString(config, Files.readString(config).replaceFirst("^1\\.0", "1.5"));
        // DateData.txt is replaced as well; together with the newer version, this launch must both
        // show the updating notice and start the store intent without any tap.
        Files.writeString(data.resolve("api.example/RealMadridNews/DateData.txt"), "20250101gggggggggga.hll");
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        Sites.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This app is updating! please wait!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("market://details?id=com.zalvevel.realmadridnews", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerFillsViewAdvAndTheInterstitialGateOpensEachArticle() throws Exception {
        ActMain act = MainListTest.launch();
        ViewGroup viewAdv = act.findViewById(R.id.viewAdv);
        assertEquals(View.VISIBLE, viewAdv.getVisibility());
        assertTrue(viewAdv.getChildAt(0) instanceof AdView);
        ListView list = act.findViewById(R.id.listView);
        // The loop checks that the interstitial gate lets every tap through, not just the first
        // one. Row 1's view is rebuilt and its title clicked on each pass.
        for (int i = 0; i < 3; i++) {
            list.getAdapter().getView(1, null, list).findViewById(R.id.lblTitle).performClick();
            assertEquals(ActChiTiet.class.getName(), ArticleTest.nextStarted(act).getComponent().getClassName());
        }
    }

    @Test
    public void nativeAdsShowTheAppInstallLayoutThenTheContentLayout() {
        // ActMain is built here only to provide a context; ModelAdv loads native ads into a bare
        // frame.
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        RelativeLayout frame = new RelativeLayout(act);
        ModelAdv adv = new ModelAdv();
        adv.loadNativeAd(act, "native", frame);
        // The native ad answer is posted to the main looper, so idle() must run before the frame
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test app ad", ((TextView) frame.findViewById(R.id.appinstall_headline)).getText().toString());
        // The second load gets the other kind of native ad, and the app-install layout is
        // replaced, so its headline id no longer resolves.
        adv.loadNativeAd(act, "native", frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(frame.findViewById(R.id.appinstall_headline));
        assertEquals("Test content ad", ((TextView) frame.findViewById(R.id.contentad_headline)).getText().toString());
        assertEquals("Test advertiser", ((TextView) frame.findViewById(R.id.contentad_advertiser)).getText().toString());
    }
}
