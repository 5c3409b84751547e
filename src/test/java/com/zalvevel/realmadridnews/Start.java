package com.zalvevel.realmadridnews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: `mvn -q test -Dtest=Start` brings up the stand-in sites, launches ActMain under
 * Robolectric, waits for the first list, prints the screen's visible texts and saves
 * target/start.png. Surefire's default includes skip this class, so plain `mvn test` doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        Sites.start();
        ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
        ListView list = act.findViewById(R.id.listView);
        // Waits for laid-out rows too, since the dump and screenshot need drawn children, not just
        // adapter items.
        Sites.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        View decor = act.getWindow().getDecorView();
        System.out.println("=== visible texts ===");
        dump(decor);
        // Real pixels come only because the class runs in NATIVE graphics mode.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // FileOutputStream does not create folders, so target must already exist.
        File out = new File("target", "start.png");
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v) {
        // isShown is false when this view or an ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
