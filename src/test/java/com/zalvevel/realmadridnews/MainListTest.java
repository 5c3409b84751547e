package com.zalvevel.realmadridnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvevel.realmadridnews.standin.StandInSites;

import java.nio.file.Files;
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
}
