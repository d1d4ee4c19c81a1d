/*
 * Runs MainActivity's start once under Robolectric and reports on it, with no assertions, so it
 * fails only if something throws. Native graphics mode lets the window's view tree draw into a
 * real Bitmap, which is then written out as a PNG file.
 */
package com.zenvifen.mathformulas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.zenvifen.pf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as README shows it: launches MainActivity as Android would, prints the title,
 * the drawer's groups and the page's URL, and saves the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view can be measured and drawn later; idling
        // the main looper then runs the work posted during start-up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        ExpandableListView drawer = activity.findViewById(R.id.left_menu_drawer_expand);
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            System.out.println("Group " + i + ": " + drawer.getExpandableListAdapter().getGroup(i));
        }
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        System.out.println("Page: " + shadowOf(page).getLastLoadedUrl());

        View screen = activity.getWindow().getDecorView();
        // Exact specs force a 1080×1920 layout that matches the bitmap's size, so the draw fills
        // it with nothing cut off.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws; try-with-resources
        // closes the file. PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}
