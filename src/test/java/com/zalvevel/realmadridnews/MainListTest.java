/*
 * Robolectric tests for ActMain's news list and menu dialog. launch builds the activity and waits
 * for the banner. openMenu and tapMenu drive the menu dialog through its title views, titles reads
 * every adapter row as a ModelNews, and nextList waits for the list to get a new, non-empty
 * adapter. Several tests change the site data through Sites.useDataCopy before launch, to steer
 * which configuration, pages or fallbacks the activity meets. Each test then compares row titles,
 * date dividers included, with the expected lists.
 */
package com.zalvevel.realmadridnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.realmadridnews.standin.StandInSites;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ActMain's lists: start, load more, menu, top, date, category, search, video, fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Before
    public void startSites() throws Exception {
        Sites.start();
    }

    static ActMain launch() throws InterruptedException {
        // setup() runs create, start and resume before the wait.
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        Sites.waitFor(() -> act.adv.advBanner != null); // the latest-news answer loads the banner
        return act;
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is cast to ModelNews, so this works for news, menu and video lists alike.
            titles.add(((ModelNews) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    static ListView openMenu(ActMain act) {
        act.findViewById(R.id.btnMenu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the menu button opened a dialog before its list is used.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.listView);
    }

    static void tapMenu(ActMain act, String title) {
        ListView menu = openMenu(act);
        int position = titles(menu.getAdapter()).indexOf(title);
        // Taps the row's lblTitle view, not the ListView item click.
        menu.getAdapter().getView(position, null, menu).findViewById(R.id.lblTitle).performClick();
    }

    /** Waits for the list that replaces the current one and gives its titles. */
    static List<String> nextList(ActMain act) throws InterruptedException {
        ListView list = act.findViewById(R.id.listView);
        ListAdapter before = list.getAdapter();
        // The wait compares adapters by identity, so it relies on the activity setting a new
        // adapter for each list. The count check skips a new adapter that is still empty.
        Sites.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() > 0);
        return titles(list.getAdapter());
    }

    @Test
    public void startsWithNoSiteReachableAndOpensTheMenu() throws Exception {
        // An empty data directory leaves every site unreachable.
        StandInSites.useData(Files.createTempDirectory("no-sites"));
        ActMain act = launch();
        ListView list = act.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, act.findViewById(R.id.progressBar2).getVisibility());

        ListView menu = openMenu(act);
        // With no configuration only the four fixed rows appear. The menu test shows the rows a
        // configuration adds.
        assertEquals(List.of("Latest news", "Top news", "Favorite", "Select date"), titles(menu.getAdapter()));
    }

    @Test
    public void startListsLatestNewsAndStoresTheConfig() throws Exception {
        ActMain act = launch();
        ListView list = act.findViewById(R.id.listView);
        List<String> titles = titles(list.getAdapter());
        assertEquals("Friday 11 December 2026", titles.get(0));
        assertEquals("Real Madrid win the derby with a late header", titles.get(1));
        // Date dividers sit at rows 0 and 6 between the news rows, 12 rows in all.
        assertEquals("Thursday 10 December 2026", titles.get(6));
        assertEquals(12, titles.size());
        TextView dateRow = list.getAdapter().getView(0, null, list).findViewById(R.id.lblTitle);
        TextView newsRow = list.getAdapter().getView(1, null, list).findViewById(R.id.lblTitle);
        // The mask keeps only the horizontal part, since getGravity also holds vertical bits.
        assertEquals(Gravity.CENTER_HORIZONTAL, dateRow.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(act.getColor(R.color.colorClb), dateRow.getCurrentTextColor());
        assertEquals(Gravity.LEFT, newsRow.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // The configuration read at start is kept in the default SharedPreferences under these
        // keys.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        assertEquals("http://www.newsnow.co.uk/h/Sport/Football/La+Liga/Real+Madrid", prefs.getString("kKeySourceLink", null));
        assertTrue(prefs.getString("kHTMLBXH", "").contains("widthwidthwidth"));
        assertEquals("UCstandinRMTV!///!Real Madrid TV", prefs.getString("kYtbChannels", null));
        assertEquals("http://www.newsnow.co.uk", prefs.getString("kGhepCate", null));
        assertTrue(prefs.getString("kReplaceLink", "").startsWith("http:!//!"));
        assertFalse(prefs.getBoolean("kKeyIsWebData", true));
        assertEquals("a.hll", prefs.getString("kKeyGetAllLink_App", null));
        assertEquals(View.VISIBLE, act.findViewById(R.id.viewAdv).getVisibility());
    }

    @Test
    public void scrollingToTheLastRowAppendsOlderNewsUntilAPageIsEmpty() throws Exception {
        Path data = Sites.useDataCopy();
        Path config = data.resolve("api.example/RealMadridNews/VersionName.txt");
        // no fallback list: an empty page answers an empty list
        Files.writeString(config, Files.readString(config).replace("Real+Madrid?type=ln", "nothing-here"));
        ActMain act = launch();
        ListView list = act.findViewById(R.id.listView);
        list.setSelection(list.getAdapter().getCount() - 1);
        list.getAdapter().getView(11, null, list); // the last row is drawn again while its page loads
        Sites.waitFor(() -> list.getAdapter().getCount() > 12);
        List<String> titles = titles(list.getAdapter());
        // 12 + 5: the next page adds one date divider and four news items.
        assertEquals(17, titles.size());
        assertEquals("Wednesday 9 December 2026", titles.get(12));
        assertEquals("Stadium roof works finish ahead of schedule", titles.get(16));

        list.setSelection(16);
        // Scrolling to the last row again loads the empty page. isMore turning false ends the
        // wait, and the count stays 17.
        Sites.waitFor(() -> !act.isMore);
        assertEquals(17, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyAnswerFallsBackToTheStoredLinksWithoutDuplicates() throws Exception {
        Path data = Sites.useDataCopy();
        // The stored news file is gone and latest news points at the backup page. That page's
        // a.hll anchors, matching the kKeyGetAllLink_App value checked in the start test, become
        // the list.
        Files.delete(data.resolve("news.tsv"));
        Path config = data.resolve("api.example/RealMadridNews/VersionName.txt");
        Files.writeString(config, Files.readString(config).replace(
                "http://www.newsnow.co.uk/h/Sport/Football/La+Liga/Real+Madrid?type=ln", "http://api.example/backup.html"));
        Files.writeString(data.resolve("api.example/backup.html"), "<a class='hll' href='http://x/1'>One</a>"
                + "<a class='hll' href='http://x/2'>Two</a><a class='hll' href='http://x/1'>One again</a>");
        ActMain act = launch();
        ListView list = act.findViewById(R.id.listView);
        assertEquals(List.of("One", "Two"), titles(list.getAdapter()));
    }

    @Test
    public void menuListsTheChannelAndTheSiteSections() throws Exception {
        ActMain act = launch();
        assertEquals(List.of("Latest news", "Top news", "Favorite", "Select date", "Real Madrid TV", "Real Madrid",
                "Transfer News"), titles(openMenu(act).getAdapter()));

        // an empty channel entry before the channel, and a version that is no number
        Path config = Sites.useDataCopy().resolve("api.example/RealMadridNews/VersionName.txt");
        Files.writeString(config, Files.readString(config).replace("!/!UCstandinRMTV", "!/!!//!UCstandinRMTV")
                .replaceFirst("^1\\.0", "1.0.1"));
        // Clearing the saved settings makes the second launch run without the values stored by the
        // first.
        PreferenceManager.getDefaultSharedPreferences(act).edit().clear().commit();
        act = launch();
        ListView menu = openMenu(act);
        // The empty channel entry adds no row, and the changed version string changes nothing in
        // the menu.
        assertEquals(List.of("Latest news", "Top news", "Favorite", "Select date", "Real Madrid TV", "Real Madrid",
                "Transfer News"), titles(menu.getAdapter()));
        // Row 4 is the channel. Tapping it replaces the list with its videos.
        menu.getAdapter().getView(4, null, menu).findViewById(R.id.lblTitle).performClick();
        assertEquals("Derby highlights", nextList(act).get(0));
    }

    @Test
    public void topNewsListsTheTopItems() throws Exception {
        ActMain act = launch();
        tapMenu(act, "Top news");
        // The top items come grouped under date dividers, as in the latest list.
        assertEquals(List.of("Friday 11 December 2026", "Real Madrid win the derby with a late header",
                "Madrid watch a young Brazilian winger", "Thursday 10 December 2026", "Captain signs a new two-year contract",
                "Wednesday 9 December 2026", "Women's team top the league after away win"), nextList(act));
    }

    @Test
    public void selectDateListsNewsFromThatDay() throws Exception {
        ActMain act = launch();
        tapMenu(act, "Select date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, 10);
        // Confirming the picker replaces the list with that day's news, without the newest day's
        // divider.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> titles = nextList(act);
        assertFalse(titles.contains("Friday 11 December 2026"));
        assertTrue(titles.contains("Clasico build-up: what the numbers say"));
    }

    @Test
    public void aSectionRowListsThatSection() throws Exception {
        ActMain act = launch();
        tapMenu(act, "Transfer News");
        assertEquals(List.of("Friday 11 December 2026", "Madrid watch a young Brazilian winger", "Thursday 10 December 2026",
                "January window: Madrid rule out a striker move", "Wednesday 9 December 2026",
                "Scouts attend the under-21 friendly"), nextList(act));
    }

    @Test
    public void searchListsMatchingItemsAndRefusesShortText() throws Exception {
        ActMain act = launch();
        ListView list = act.findViewById(R.id.listView);
        ListAdapter latest = list.getAdapter();
        openMenu(act);
        Dialog menu = ShadowDialog.getLatestDialog();
        ((EditText) menu.findViewById(R.id.txtSearch)).setText(" Mad ");
        menu.findViewById(R.id.btnSearch).performClick();
        assertEquals("Text search must be greater than 2 characters!", ShadowToast.getTextOfLatestToast());
        // A refused search leaves the dialog open and keeps the very same adapter, so nothing was
        // reloaded.
        assertTrue(menu.isShowing());
        assertSame(latest, list.getAdapter());

        ((EditText) menu.findViewById(R.id.txtSearch)).setText("derby");
        menu.findViewById(R.id.btnSearch).performClick();
        // Matches are grouped under date dividers, like the latest list.
        assertEquals(List.of("Friday 11 December 2026", "Real Madrid win the derby with a late header",
                "Coach praises the midfield after derby win", "Derby line-ups: two changes for the hosts",
                "Ticket demand soars for Sunday's derby"), nextList(act));
    }

    @Test
    public void aPageWithNoRowsFallsBackToItsOwnLinks() throws Exception {
        Files.writeString(Sites.useDataCopy().resolve("api.example/RealMadridNews/DateData.txt"), "20260801gggggggggg#hmenu a");
        ActMain act = launch();
        // The wait shows that kKeyGetAllLink is stored from the rewritten file's value.
        Sites.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(act).getString("kKeyGetAllLink", "").equals("#hmenu a"));
        act.findViewById(R.id.btnMenu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((EditText) menu.findViewById(R.id.txtSearch)).setText("no such words");
        menu.findViewById(R.id.btnSearch).performClick();
        // A search that finds nothing lists the page's links picked by that stored selector, here
        // the two site sections that are also in the menu.
        assertEquals(List.of("Real Madrid", "Transfer News"), nextList(act));
    }

    @Test
    public void videoChannelListsItsVideosAndATapOpensOne() throws Exception {
        ActMain act = launch();
        tapMenu(act, "Real Madrid TV");
        // The video list has no date dividers.
        assertEquals(List.of("Derby highlights", "Inside training: full squad session", "Press conference before the derby"),
                nextList(act));
        ListView list = act.findViewById(R.id.listView);
        // The thumbnail counts as loaded once its drawable is not square.
        Sites.waitFor(() -> {
            Drawable thumb = ((ImageView) list.getChildAt(0).findViewById(R.id.thumb)).getDrawable();
            return thumb.getIntrinsicWidth() != thumb.getIntrinsicHeight();
        });

        list.getChildAt(0).performClick();
        Sites.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        // A tap on the first row starts an app address for a video, not a web page.
        assertEquals("vnd.youtube:RMtv0000003", shadowOf(act).getNextStartedActivity().getDataString());

        ScreensTest.resolveInBrowser(act, "http://www.youtube.com/watch?v=RMtv0000002");
        // Only the web address resolves and activity checks are on, so the second row's tap is
        // expected to start that web address.
        shadowOf(act.getApplication()).checkActivities(true);
        list.getChildAt(1).performClick();
        Sites.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals("http://www.youtube.com/watch?v=RMtv0000002", shadowOf(act).getNextStartedActivity().getDataString());
    }
}
