/*
 * Robolectric tests that open ActChiTiet with link and title extras and check what it shows and
 * what it starts. They cover the extracted article and its picture, the fallbacks when extraction
 * gives no text, the source and share intents, and how favourites are saved, listed and removed.
 * The last test calls ContentExtractor and GooseDownloader directly to check their failure
 * signals. Tests that need different pages write into the directory returned by Sites.useDataCopy
 * before opening the activity.
 */
package com.zalvevel.realmadridnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.realmadridnews.goose.Configuration;
import com.zalvevel.realmadridnews.goose.ContentExtractor;
import com.zalvevel.realmadridnews.goose.network.GooseDownloader;
import com.zalvevel.realmadridnews.goose.network.MaxBytesException;
import com.zalvevel.realmadridnews.goose.network.NotHtmlException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** ActChiTiet: reading an article, its fallback, source and share, favourites; goose's errors. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Before
    public void startSites() throws Exception {
        Sites.start();
    }

    static ActChiTiet open(String link, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActChiTiet.class)
                .putExtra("link", link).putExtra("title", title);
        // setup() takes the activity through create, start and resume, so it is resumed when open
        // returns.
        return Robolectric.buildActivity(ActChiTiet.class, intent).setup().get();
    }

    @Test
    public void aSavedLinkThatContainsAnotherDoesNotMakeItAFavourite() throws Exception {
        ModelDuLieu duLieu = new ModelDuLieu(RuntimeEnvironment.getApplication());
        // The saved link has the opened link as its prefix. The button must still be unselected,
        // so a favourite matches the whole link, not part of it.
        duLieu.addFavo("http://x/a/12", "Twelve", RuntimeEnvironment.getApplication());
        ActChiTiet act = open("http://x/a/1", "One");
        assertFalse(act.findViewById(R.id.btnFavo).isSelected());

        act.findViewById(R.id.btnFavo).performClick();
        assertTrue(act.findViewById(R.id.btnFavo).isSelected());
        // Two entries show the click added a row without replacing the earlier one. The new link
        // at index 0 shows the newest comes first.
        assertEquals(2, duLieu.getAllFavo(RuntimeEnvironment.getApplication()).size());
        assertEquals("http://x/a/1", duLieu.getAllFavo(RuntimeEnvironment.getApplication()).get(0).getLink());
    }

    static Intent nextStarted(Activity act) throws InterruptedException {
        // peek waits without taking the intent and get then takes it, so the next call sees the
        // following one.
        Sites.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void tappingANewsRowOpensTheExtractedArticle() throws Exception {
        ActMain main = MainListTest.launch();
        ListView list = main.findViewById(R.id.listView);
        // Row 0 is a date divider, so row 1 is the first news item. The click goes to its title
        // view.
        list.getAdapter().getView(1, null, list).findViewById(R.id.lblTitle).performClick();
        Intent intent = nextStarted(main);
        assertEquals(ActChiTiet.class.getName(), intent.getComponent().getClassName());
        // The extras carry the link as listed, without a scheme. The share link checked below is
        // the rewritten form the activity builds from it.
        assertEquals("//c.newsnow.co.uk/A/1", intent.getStringExtra("link"));
        assertEquals("Real Madrid win the derby with a late header", intent.getStringExtra("title"));

        ActChiTiet act = Robolectric.buildActivity(ActChiTiet.class, intent).setup().get();
        // The ad view becoming visible is the signal that the article has been shown.
        Sites.waitFor(() -> act.findViewById(R.id.viewAdv).getVisibility() == View.VISIBLE);
        assertEquals("http://c.newsnow.co.uk/A/2/1", act.link_share);
        // The paragraphs are split over two views. The first holds two paragraphs joined by a
        // newline with none after. The second holds each remaining paragraph followed by a
        // newline.
        assertEquals("Real Madrid won the city derby on Saturday night thanks to a header in the last minute of added time.\n"
                + "The hosts had most of the ball in the first half but found the visiting goalkeeper in fine form.",
                ((TextView) act.findViewById(R.id.lblDetail1)).getText().toString());
        assertEquals("After the break the coach brought on two fresh wingers, and the pressure finally told late on.\n"
                + "The win keeps Madrid top of the table, three points clear with a game in hand.\n",
                ((TextView) act.findViewById(R.id.lblDetail2)).getText().toString());
        ImageView thumb = act.findViewById(R.id.thumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The picture is scaled to the screen width minus 20 pixels.
        assertEquals(act.getResources().getDisplayMetrics().widthPixels - 20,
                ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anArticleWithNoTextFallsBackToMercuryOrTheBrowser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActChiTiet.class)
                .putExtra("link", "//c.newsnow.co.uk/A/3").putExtra("title", "Madrid watch a young Brazilian winger");
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the test decides when each background
        // step runs and can leave one waiting.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ActChiTiet> controller = Robolectric.buildActivity(ActChiTiet.class, intent).setup();
        ActChiTiet act = controller.get();
        WebView webView = act.findViewById(R.id.webView);
        held.remove(0).run(); // the extraction finds no text and asks Mercury, whose request is held
        // Idling the main looper delivers the extraction's result. Exactly one held task then
        // shows that the next request was queued but not run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, held.size());
        // leaving while the Mercury page loads closes the dialog; coming back loads the page again
        controller.pause().stop();
        assertFalse(act.progressdialog.isShowing());
        // Restores normal execution so the reload after restart runs. The held request is never
        // run.
        ShadowPausedAsyncTask.reset();
        controller.restart().resume();
        Sites.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The fallback page is loaded into the WebView as data, so the check reads that data for a
        // sentence of the article.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Madrid have won four of the last six"));

        Path article = Sites.useDataCopy().resolve("www.liga-report.example/live/clasico-build-up.html");
        // The replacement page has text but no p element, so findTopNode finds no text block and
        // the extracted text is empty.
        Files.writeString(article, "<html><body><div>Live coverage starts soon.</div></body></html>");
        ActChiTiet shortPage = open("//c.newsnow.co.uk/A/3", "Madrid watch a young Brazilian winger");
        // With this page the activity starts a view of the rewritten link instead of showing the
        // article.
        assertEquals("http://c.newsnow.co.uk/A/2/3", nextStarted(shortPage).getDataString());

        ActChiTiet missing = open("//c.newsnow.co.uk/A/99", "Gone");
        // An item with no page at all ends the same way, with the rewritten link opened.
        assertEquals("http://c.newsnow.co.uk/A/2/99", nextStarted(missing).getDataString());
    }

    @Test
    public void sourceOpensAndShareSendsTheRewrittenLink() throws Exception {
        ActChiTiet act = open("//c.newsnow.co.uk/A/2", "Coach praises the midfield after derby win");
        act.findViewById(R.id.btnSource).performClick();
        // The click starts its intent at once, so no wait is needed before taking it.
        Intent source = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        assertEquals("http://c.newsnow.co.uk/A/2/2", source.getDataString());

        act.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Share sends the same rewritten link as plain text, not the link from the extras.
        assertEquals("http://c.newsnow.co.uk/A/2/2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesAreSavedListedNewestFirstDeletedAndRefreshedOnResume() throws Exception {
        // The controller is kept so the main screen can be paused and resumed later in the test.
        ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
        ActMain main = controller.get();
        // Waits as MainListTest.launch does. launch cannot be used here because it does not return
        // the controller.
        Sites.waitFor(() -> main.adv.advBanner != null);
        ActChiTiet first = open("//c.newsnow.co.uk/A/1", "First");
        first.findViewById(R.id.btnFavo).performClick();
        open("//c.newsnow.co.uk/A/2", "Second").findViewById(R.id.btnFavo).performClick();
        ActChiTiet again = open("//c.newsnow.co.uk/A/1", "First");
        // A fresh activity for a saved link starts with the button selected.
        assertTrue(again.findViewById(R.id.btnFavo).isSelected());

        MainListTest.tapMenu(main, "Favorite");
        ListView list = main.findViewById(R.id.listView);
        // Second was saved last, so it is listed first.
        assertEquals(List.of("Second", "First"), MainListTest.titles(list.getAdapter()));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnXoa).getVisibility());
        row.findViewById(R.id.btnXoa).performClick();
        // The delete button removes the row from the list on screen at once.
        assertEquals(List.of("First"), MainListTest.titles(list.getAdapter()));

        controller.pause();
        again.findViewById(R.id.btnFavo).performClick();
        assertFalse(again.findViewById(R.id.btnFavo).isSelected());
        controller.resume();
        // Resuming reloads the list from storage, so the favourite removed while paused is gone.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void gooseAnswersNullOrTheRightErrorForPagesItCannotRead() throws Exception {
        // A missing page gives null from extractContent rather than an exception.
        assertNull(new ContentExtractor(new Configuration("cache"))
                .extractContent("http://www.madrid-daily.example/missing.html", null, false));
        // The text file is refused with NotHtmlException, the error getHtml raises for a non-HTML
        // type or an empty body.
        assertThrows(NotHtmlException.class, () -> GooseDownloader.getHtml("http://api.example/RealMadridNews/DateData.txt", true));
        Path big = Sites.useDataCopy().resolve("www.madrid-daily.example/big.html");
        // MAX_BYTES + 1 bytes is the smallest body that getHtml refuses for size.
        Files.write(big, new byte[GooseDownloader.MAX_BYTES + 1]);
        assertThrows(MaxBytesException.class, () -> GooseDownloader.getHtml("http://www.madrid-daily.example/big.html", true));
    }
}
