package com.zalvevel.realmadridnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** ActMain's lists: start, load more, menu, top, date, category, search, video, fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Before
    public void startSites() throws Exception {
        Sites.start();
    }

    static ActMain launch() throws InterruptedException {
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        Sites.waitFor(() -> act.adv != null);
        return act;
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((ModelNews) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    static ListView openMenu(ActMain act) {
        act.findViewById(R.id.btnMenu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.listView);
    }

    @Test
    public void startsWithNoSiteReachableAndOpensTheMenu() throws Exception {
        StandInSites.useData(Files.createTempDirectory("no-sites"));
        ActMain act = launch();
        ListView list = act.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, act.findViewById(R.id.progressBar2).getVisibility());

        ListView menu = openMenu(act);
        assertEquals(List.of("Latest news", "Top news", "Favorite", "Select date"), titles(menu.getAdapter()));
    }

    @Test
    public void startListsLatestNewsAndStoresTheConfig() throws Exception {
        ActMain act = launch();
        ListView list = act.findViewById(R.id.listView);
        List<String> titles = titles(list.getAdapter());
        assertEquals("Friday 11 December 2026", titles.get(0));
        assertEquals("Real Madrid win the derby with a late header", titles.get(1));
        assertEquals("Thursday 10 December 2026", titles.get(6));
        assertEquals(12, titles.size());
        TextView dateRow = list.getAdapter().getView(0, null, list).findViewById(R.id.lblTitle);
        TextView newsRow = list.getAdapter().getView(1, null, list).findViewById(R.id.lblTitle);
        assertEquals(Gravity.CENTER_HORIZONTAL, dateRow.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(act.getColor(R.color.colorClb), dateRow.getCurrentTextColor());
        assertEquals(Gravity.LEFT, newsRow.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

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
        Sites.waitFor(() -> list.getAdapter().getCount() > 12);
        List<String> titles = titles(list.getAdapter());
        assertEquals(17, titles.size());
        assertEquals("Wednesday 9 December 2026", titles.get(12));
        assertEquals("Stadium roof works finish ahead of schedule", titles.get(16));

        list.setSelection(16);
        Sites.waitFor(() -> !act.isMore);
        assertEquals(17, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyAnswerFallsBackToTheStoredLinksWithoutDuplicates() throws Exception {
        Path data = Sites.useDataCopy();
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
}
