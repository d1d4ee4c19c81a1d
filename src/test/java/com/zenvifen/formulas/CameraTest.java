/*
 * Drives the add and edit flows of the favourites group from end to end, checking each result in
 * the stored favourites file. Each test opens MainActivity, triggers an action, and builds the
 * CameraFragmentActivity that MainActivity requested from that same intent. The test then fills
 * and saves that screen and passes its result code back to MainActivity by hand, since Robolectric
 * starts nothing on its own. The field main links these steps: openFavorites sets it, and save
 * delivers the result to it.
 */
package com.zenvifen.formulas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos, pictures and notes added to the favourites or edited, from the favourites group. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {
    /**
     * Set by openFavorites; save needs it to hand the camera screen's result back, so
     * openFavorites must run first in every test.
     */
    private MainActivity main;

    /**
     * Expanding drawer group 7 makes MainActivity load the favourites page, as save's URL check
     * confirms; settle lets that load and its background work finish before the test goes on.
     */
    private void openFavorites() {
        main = startMain();
        ((ExpandableListView) main.findViewById(R.id.left_menu_drawer_expand)).expandGroup(7);
        settle();
    }

    /** Starts the CameraFragmentActivity that MainActivity asked for. */
    private CameraFragmentActivity camera(ShadowActivity.IntentForResult request) {
        // Checks that the request targets the camera screen, then builds the screen from that very
        // intent so its extras (kind of entry, title, content, image path) reach it.
        assertEquals(CameraFragmentActivity.class.getName(), request.intent.getComponent().getClassName());
        CameraFragmentActivity camera = Robolectric.buildActivity(CameraFragmentActivity.class, request.intent).setup().get();
        settle();
        return camera;
    }

    /** Fills the screen, saves, and hands its result back to MainActivity, as Android would. */
    private void save(CameraFragmentActivity camera, ShadowActivity.IntentForResult request, String title, String text) {
        ((EditText) camera.findViewById(R.id.edt_title)).setText(title);
        ((EditText) camera.findViewById(R.id.edt_content)).setText(text);
        // Saving on a valid screen finishes it; settle runs the background work the click starts
        // before the finishing check.
        camera.findViewById(R.id.btn_save).performClick();
        settle();
        assertTrue(camera.isFinishing());
        // Robolectric does not route results between activities, so the camera's result code is
        // delivered to MainActivity with the original request intent, which lets MainActivity
        // match it; no data intent is passed.
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).getResultCode(), null);
        // The favourites page is loaded again.
        assertEquals("file://" + Constant.FavoriteFile, lastUrl(main));
        // Lets the reload that the result triggered run, so later steps see a settled page.
        settle();
    }

    /**
     * An 8×8 ARGB bitmap encoded as PNG gives real image bytes, used both as the captured photo
     * and as the picked picture.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads the file on disk rather than the WebView, so checks see what was actually stored.
     */
    private static String favorites() throws Exception {
        return Utils.readFile(Constant.FavoriteFile);
    }

    @Test
    public void cameraPhotoIsKeptInThePhotoFolderAndAdded() throws Exception {
        openFavorites();
        shadowOf(main).clickMenuItem(R.id.popup_menu_add_camera);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CameraFragmentActivity camera = camera(request);

        // On setup the camera screen at once starts the capture intent for a result; its
        // EXTRA_OUTPUT is the content URI the photo must be written to.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zenvifen.pf.provider", output.getAuthority());
        // Dropping the leading "/app" segment of the provider path gives the file-system path,
        // which the next check places in the photo folder.
        File photo = new File(output.getPath().substring("/app".length()));
        assertEquals(Utils.createDirIfNotExists(Constant.PHOTO_STORAGE_NAME), photo.getParent());
        // Writes the image where a camera app would, before reporting success.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        save(camera, request, "Board", "");
        // With an empty text the entry holds only the heading and an image whose source is
        // relative: PhyStorage/ followed by the photo's file name.
        assertTrue(favorites().contains("<div class=\"fav\"><h3>Board</h3><img src=\"PhyStorage/" + photo.getName() + "\"></div>"));
    }

    @Test
    public void cancelledCaptureClosesTheScreen() {
        openFavorites();
        shadowOf(main).clickMenuItem(R.id.popup_menu_add_camera);
        CameraFragmentActivity camera = camera(shadowOf(main).getNextStartedActivityForResult());
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        // A cancelled capture leaves the photo folder empty, so no file is left behind.
        assertEquals(0, new File(Utils.createDirIfNotExists(Constant.PHOTO_STORAGE_NAME)).list().length);
    }

    @Test
    public void pickedPictureIsCopiedIntoThePhotoFolderAndAdded() throws Exception {
        openFavorites();
        shadowOf(main).clickMenuItem(R.id.popup_menu_add_photo);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Any content URI works here; registering a stream makes the shadow content resolver serve
        // the PNG bytes for it.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // Only after the pick does MainActivity open the camera screen, marked as a library photo.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constant.TYPE_GET_PHOTO_LIBRARY, request.intent.getIntExtra(Constant.TYPE_GET_PHOTO, 0));
        save(camera(request), request, "Notes from class", "");
        // The copy's name is not known in advance, so it is read back from the folder, which must
        // hold exactly one file.
        String[] photos = new File(Utils.createDirIfNotExists(Constant.PHOTO_STORAGE_NAME)).list();
        assertEquals(1, photos.length);
        assertTrue(favorites().contains("<h3>Notes from class</h3><img src=\"PhyStorage/" + photos[0] + "\">"));
    }

    @Test
    public void noteIsAdded() throws Exception {
        openFavorites();
        shadowOf(main).clickMenuItem(R.id.popup_menu_add_note);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        save(camera(request), request, "Exam", "Learn F = m·a & p = m·v");
        // The & in the note's text is stored escaped as &amp;, and a note becomes a paragraph
        // under its heading.
        assertTrue(favorites().contains("<div class=\"fav\"><h3>Exam</h3><p>Learn F = m·a &amp; p = m·v</p></div>"));
    }

    @Test
    public void noteWithoutTitleIsNotSaved() throws Exception {
        openFavorites();
        // Taken after the page has settled, so any change made by the failed save would show.
        String before = favorites();
        shadowOf(main).clickMenuItem(R.id.popup_menu_add_note);
        CameraFragmentActivity camera = camera(shadowOf(main).getNextStartedActivityForResult());
        ((EditText) camera.findViewById(R.id.edt_content)).setText("Some text");
        camera.findViewById(R.id.btn_save).performClick();
        settle();
        // A note with text but no title keeps the screen open and shows a toast instead.
        assertFalse(camera.isFinishing());
        assertEquals("A note needs a title and a text", ShadowToast.getTextOfLatestToast());
        assertEquals(before, favorites());
    }

    @Test
    public void editedPhotoTitleChangesInPlace() throws Exception {
        openFavorites();
        // addFavorite appends the entry at the end of the list, just before the end marker.
        Utils.addFavorite("<div class=\"fav\"><h3>Old</h3><img src=\"PhyStorage/photo_1.jpg\"></div>");
        // The page answers an edit with a JSON array of title, content and kind; for IMAGE the
        // content is the relative image path.
        page(main, "getContentEditFavorite", "[\"Old\",\"PhyStorage/photo_1.jpg\",\"IMAGE\"]");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        save(camera(request), request, "New", "");
        String page = favorites();
        // The renamed entry is still the last one before the end marker, so it was replaced where
        // it stood and not appended again.
        assertTrue(page.contains("<div class=\"fav\"><h3>New</h3><img src=\"PhyStorage/photo_1.jpg\"></div>\n<!--/FAVORITES-->"));
        assertFalse(page.contains("Old"));
    }

    @Test
    public void editedNoteChangesInPlace() throws Exception {
        openFavorites();
        Utils.addFavorite("<div class=\"fav\"><h3>Exam</h3><p>Monday</p></div>");
        page(main, "getContentEditFavorite", "[\"Exam\",\"Monday\",\"NOTE\"]");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CameraFragmentActivity camera = camera(request);
        // The camera screen opens prefilled with the note's current text.
        assertEquals("Monday", ((EditText) camera.findViewById(R.id.edt_content)).getText().toString());
        save(camera, request, "Exam", "Tuesday");
        String page = favorites();
        assertTrue(page.contains("<div class=\"fav\"><h3>Exam</h3><p>Tuesday</p></div>"));
        assertFalse(page.contains("Monday"));
    }
}
