package com.zalvevel.realmadridnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        return Robolectric.buildActivity(ActChiTiet.class, intent).setup().get();
    }

    @Test
    public void aSavedLinkThatContainsAnotherDoesNotMakeItAFavourite() throws Exception {
        ModelDuLieu duLieu = new ModelDuLieu(RuntimeEnvironment.getApplication());
        duLieu.addFavo("http://x/a/12", "Twelve", RuntimeEnvironment.getApplication());
        ActChiTiet act = open("http://x/a/1", "One");
        assertFalse(act.findViewById(R.id.btnFavo).isSelected());

        act.findViewById(R.id.btnFavo).performClick();
        assertTrue(act.findViewById(R.id.btnFavo).isSelected());
        assertEquals(2, duLieu.getAllFavo(RuntimeEnvironment.getApplication()).size());
        assertEquals("http://x/a/1", duLieu.getAllFavo(RuntimeEnvironment.getApplication()).get(0).getLink());
    }
}
