/*
 * Checks how MainActivity handles long presses on images and the page's answers through the
 * HtmlViewer bridge, along with the editing menu of the favourites page. Long-press menu items
 * either start an intent or load a javascript: URL. The page's reply comes back through the bridge
 * and ends up in a copy of the bundled favourites page in the app folder, which tests read
 * straight from disk. Entries sit between the <!--FAVORITES--> and <!--/FAVORITES--> markers, and
 * every change is expected to leave the rest of the file, including its script, untouched.
 */
package com.zenvifen.formulas;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTest {
    /**
     * Asset URL of a bundled formula image; the share test reads the same asset by its relative
     * path to compare pixels.
     */
    private static final String FORMULA_IMAGE = "file:///android_asset/Formulas/img/mechanics-4.png";

    /** Long-presses an image of the page and picks the context menu's item at that position. */
    private static void longPressImage(MainActivity activity, String src, int item) {
        // Setting the hit-test result makes the context-menu code see an image with the given
        // source; createContextMenu fills a real menu builder, and the item at the given position
        // is run as a user tap would run it.
        WebView page = webView(activity);
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, src));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        page.createContextMenu(menu);
        menu.performItemAction(menu.getItem(item), 0);
        settle();
    }

    /**
     * Expanding drawer group 7 loads the favourites page, as the copied-page test checks, and
     * settle lets that load finish.
     */
    private static MainActivity openFavorites() {
        MainActivity activity = startMain();
        ((android.widget.ExpandableListView) activity.findViewById(R.id.left_menu_drawer_expand)).expandGroup(7);
        settle();
        return activity;
    }

    private static String favorites() throws Exception {
        return Utils.readFile(Constant.FavoriteFile);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAWatermarkedJpegThroughTheFileProvider() throws Exception {
        // Item 0 of an image's menu on a formula page is share.
        MainActivity activity = startMain();
        longPressImage(activity, FORMULA_IMAGE, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zenvifen.pf.provider", uri.getAuthority());
        File file = new File(Utils.createDirIfNotExists(""), "MathsFormulas_share.jpg");
        // The shared URI's path ends with the file's path, so the provider serves the JPEG written
        // to the app folder.
        assertTrue(uri.getPath().endsWith(file.getPath()));
        Bitmap shared;
        try (FileInputStream in = new FileInputStream(file)) {
            shared = BitmapFactory.decodeStream(in);
        }
        Bitmap original = Utils.getBitmapFromAsset(activity, "Formulas/img/mechanics-4.png");
        // The shared image keeps the asset's width, so the watermark is drawn onto it without
        // scaling.
        assertEquals(original.getWidth(), shared.getWidth());
        int corner = shared.getPixel(shared.getWidth() - 1, shared.getHeight() - 1);
        // A clearly blue bottom-right pixel (blue more than 40 above red) shows the watermark
        // there.
        assertTrue("watermark in the corner", Color.blue(corner) > Color.red(corner) + 40);
        // JPEG is lossy, so the top-left red channel only has to match within 8.
        assertEquals(Color.red(original.getPixel(0, 0)), Color.red(shared.getPixel(0, 0)), 8);
    }

    @Test
    public void addFavouriteStoresTheImagesFormulaInTheFavouritesFile() throws Exception {
        MainActivity activity = startMain();
        // On a formula page item 1 adds a favourite by asking the page for the image's surrounding
        // HTML; the page answers through getHTML.
        longPressImage(activity, FORMULA_IMAGE, 1);
        assertEquals("javascript:getHtmlParentImage('" + FORMULA_IMAGE + "')", lastUrl(activity));

        String formula = "<div class=\"formula\"><h3>Friction</h3><img src=\"" + FORMULA_IMAGE + "\"><p>F = μ·N</p></div>";
        page(activity, "getHTML", formula);
        // The answer is wrapped in a div and placed just before the end marker, followed by a
        // toast.
        assertTrue(favorites().contains("<div>" + formula + "</div>\n<!--/FAVORITES-->"));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrUndefinedAnswersOfThePageAreIgnored() throws Exception {
        MainActivity activity = openFavorites();
        String before = favorites();
        // The page may send an empty string or the text undefined; both bridge methods ignore each
        // of them without touching the file and without showing any toast.
        page(activity, "getHTML", "");
        page(activity, "getHTML", "undefined");
        page(activity, "getAllHTML", "undefined");
        page(activity, "getAllHTML", "");
        assertEquals(before, favorites());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void favouritesGroupShowsTheCopiedPageAndStoresAReorderedList() throws Exception {
        MainActivity activity = openFavorites();
        File copy = new File(Utils.createDirIfNotExists(""), "favorite.html");
        // The favourites page is a copy named favorite.html in the app folder, and
        // Constant.FavoriteFile points at it.
        assertEquals(copy.getPath(), Constant.FavoriteFile);
        assertEquals("file://" + copy.getPath(), lastUrl(activity));
        assertTrue(favorites().contains("Rest energy"));

        // Edit, down and save each only load a javascript: call on the page; the page's script
        // does the moving.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals("javascript:setupMovingFavorite()", lastUrl(activity));
        shadowOf(activity).clickMenuItem(R.id.action_downFavorite);
        assertEquals("javascript:downFavorive()", lastUrl(activity));
        shadowOf(activity).clickMenuItem(R.id.popup_menu_save);
        assertEquals("javascript:doneMovingFavorite()", lastUrl(activity));

        // The page answers save with the whole reordered list, called without settle so the main
        // thread has not yet run.
        callPage(activity, "getAllHTML", "\n<div>B</div>\n<div>A</div>\n");
        // The page is reloaded on the main thread, not on the bridge's.
        assertEquals("javascript:doneMovingFavorite()", lastUrl(activity));
        // After the reload runs, the list between the markers is replaced as a whole while the
        // page's script stays.
        settle();
        String page = favorites();
        assertTrue(page.contains("<!--FAVORITES-->\n<div>B</div>\n<div>A</div>\n<!--/FAVORITES-->"));
        assertFalse(page.contains("Rest energy"));
        assertTrue(page.contains("function doneMovingFavorite()"));
        assertEquals("file://" + copy.getPath(), lastUrl(activity));
        // The next start keeps the stored list.
        startMain();
        // A new start does not copy the bundled page over the stored one.
        assertEquals(page, favorites());
    }

    @Test
    public void aFavouritesFileWithoutItsListReportsTheError() throws Exception {
        MainActivity activity = openFavorites();
        // Without the list markers neither an add nor a save can place its HTML; each shows its
        // own toast and leaves the file unchanged.
        Utils.writeFile(Constant.FavoriteFile, "<html></html>");
        page(activity, "getHTML", "<div class=\"formula\">F = m·a</div>");
        assertEquals("Could not add the favourite", ShadowToast.getTextOfLatestToast());
        page(activity, "getAllHTML", "<div>A</div>");
        assertEquals("Could not save the favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("<html></html>", favorites());
    }

    @Test
    public void removingAPhotoNamesItRelativeToTheFavouritesFolder() {
        MainActivity activity = openFavorites();
        String photo = "file://" + Utils.createDirIfNotExists("PhyStorage") + "/photo_1.jpg";
        longPressImage(activity, photo, 1);
        assertEquals("javascript:removeFavorite('PhyStorage/photo_1.jpg')", lastUrl(activity));
        longPressImage(activity, photo, 2);
        assertEquals("javascript:editFavorite('PhyStorage/photo_1.jpg')", lastUrl(activity));
    }

    @Test
    public void editWhileMovingOpensTheEntryInCameraFragmentActivity() {
        MainActivity activity = openFavorites();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // The first edit starts moving mode; a second one asks the page which entry to edit.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals("javascript:getContentToEdit()", lastUrl(activity));

        // A NOTE answer opens the camera screen as a note edit, with title and text passed as
        // extras.
        page(activity, "getContentEditFavorite", "[\"Units\",\"1 N = 1 kg·m/s²\",\"NOTE\"]");
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraFragmentActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(Constant.TYPE_EDIT_NOTE, note.getIntExtra(Constant.TYPE_GET_PHOTO, 0));
        assertEquals("Units", note.getStringExtra(Constant.TITLE_SEND_INTENT));
        assertEquals("1 N = 1 kg·m/s²", note.getStringExtra(Constant.CONTENT_SEND_INTENT));

        // An IMAGE answer opens it as a photo edit, with the relative path as its extra.
        page(activity, "getContentEditFavorite", "[\"Board\",\"PhyStorage/photo_1.jpg\",\"IMAGE\"]");
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constant.TYPE_EDIT_PHOTO, photo.getIntExtra(Constant.TYPE_GET_PHOTO, 0));
        assertEquals("PhyStorage/photo_1.jpg", photo.getStringExtra(Constant.IMAGE_PATH_SEND_INTENT));

        // A note needs a title and a text; other kinds and other shapes open nothing.
        page(activity, "getContentEditFavorite", "[\"\",\"text\",\"NOTE\"]");
        page(activity, "getContentEditFavorite", "[\"Board\",\"x\",\"VIDEO\"]");
        page(activity, "getContentEditFavorite", "[\"Board\",\"NOTE\"]");
        // Each check takes the next started intent, so null here means none of the three rejected
        // answers started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reloadRestoresTheBundledFavourites() throws Exception {
        MainActivity activity = openFavorites();
        page(activity, "getAllHTML", "<div>Mine</div>");
        shadowOf(activity).clickMenuItem(R.id.action_reload_fun);
        // Reloading only happens after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(favorites().contains("Mine"));
        // The user's list is replaced by the bundled one and the page is shown again.
        assertTrue(favorites().contains("Rest energy"));
        assertEquals("file://" + Constant.FavoriteFile, lastUrl(activity));
    }
}
