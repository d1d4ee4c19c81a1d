/*
 * The intent extras choose the work. A camera type with no image path starts a capture into a new
 * file. Any other photo type shows the given picture, and the note types show the text field
 * instead. On save, new photos and notes are built as HTML entries and appended through
 * Utils.addFavorite. Edits rewrite the favourites file by finding the old entry's exact text, so
 * entries must be built the same way each time, escaping included.
 */
package com.zenvifen.formulas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds a camera photo, a gallery picture or a note to the favourites, or edits a photo's title or
 * a note (the extra type_get_photo, Constant.TYPE_*). Photos are kept in the photo folder inside
 * the favourites folder, and entries name them relative to it.
 */
public class CameraFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private static final int ACTION_TAKE_PHOTO = 1;

	private int mType;
	private String mImagePath;
	private String mTitle;
	private String mContent;
	private EditText mTitleText;
	private EditText mContentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		Intent intent = getIntent();
		// With no type extra the screen adds a note.
		mType = intent.getIntExtra(Constant.TYPE_GET_PHOTO, Constant.TYPE_ADD_NOTE);
		mImagePath = intent.getStringExtra(Constant.IMAGE_PATH_SEND_INTENT);
		mTitle = intent.getStringExtra(Constant.TITLE_SEND_INTENT);
		mContent = intent.getStringExtra(Constant.CONTENT_SEND_INTENT);
		mTitleText = findViewById(R.id.edt_title);
		mContentText = findViewById(R.id.edt_content);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mTitleText.setText(mTitle);
		mContentText.setVisibility(isNote() ? View.VISIBLE : View.GONE);
		findViewById(R.id.photo).setVisibility(isNote() ? View.GONE : View.VISIBLE);
		mContentText.setText(mContent);

		// Only the first creation launches the camera. When the activity is rebuilt while the
		// camera runs, the file path already handed to the camera comes back from the saved state,
		// and onActivityResult later shows that same file.
		if (mType == Constant.TYPE_GET_PHOTO_CAMERA && mImagePath == null) {
			if (savedInstanceState == null) {
				takePhoto();
			} else {
				mImagePath = savedInstanceState.getString(Constant.IMAGE_PATH_SEND_INTENT);
			}
		} else if (!isNote()) {
			showPhoto();
		}
	}

	private boolean isNote() {
		return mType == Constant.TYPE_ADD_NOTE || mType == Constant.TYPE_EDIT_NOTE;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture file's path across recreation; without it a rebuilt screen would lose
		// the file the camera writes to.
		outState.putString(Constant.IMAGE_PATH_SEND_INTENT, mImagePath);
	}

	/**
	 * Asks the camera for a photo into a new file of the photo folder.
	 */
	private void takePhoto() {
		File photo = newPhoto();
		mImagePath = photo.getPath();
		// FileProvider.getUriForFile throws IllegalArgumentException unless the authority matches
		// a declared provider that covers the photo folder.
		Uri uri = FileProvider.getUriForFile(this, "com.zenvifen.pf.provider", photo);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(camera, ACTION_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				showPhoto();
			} else {
				// A cancelled or failed capture leaves the empty file made for it, so the file is
				// deleted and the screen closes with nothing saved.
				new File(mImagePath).delete();
				finish();
			}
		}
	}

	private void showPhoto() {
		Bitmap bitmap = null;
		try {
			// Asset pictures are read by their name inside the assets folder; other paths go
			// through getBitmapUrl, where a relative path lies in the app's folder. On an
			// IOException the bitmap stays null, so the image view is cleared.
			if (mImagePath.startsWith("file:///android_asset/")) {
				bitmap = Utils.getBitmapFromAsset(this, mImagePath.substring("file:///android_asset/".length()));
			} else {
				bitmap = Utils.getBitmapUrl(this, mImagePath);
			}
		} catch (IOException e) {
			Log.e(Constant.LogTag, "CameraFragmentActivity/showPhoto " + e);
		}
		((ImageView) findViewById(R.id.photo)).setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			save();
		} else {
			finish();
		}
	}

	private void save() {
		String title = mTitleText.getText().toString().trim();
		String content = mContentText.getText().toString().trim();
		// Notes need both a title and a text; a photo may be saved with an empty title.
		if (isNote() && (title.isEmpty() || content.isEmpty())) {
			Utils.makeText(this, getString(R.string.note_needs_title_and_text));
			return;
		}
		try {
			switch (mType) {
				case Constant.TYPE_GET_PHOTO_CAMERA:
				case Constant.TYPE_GET_PHOTO_LIBRARY:
					// keepPhoto runs first, so a failed copy throws before anything is added to
					// the favourites file.
					Utils.addFavorite(photoEntry(title, keepPhoto()));
					break;
				case Constant.TYPE_ADD_NOTE:
					Utils.addFavorite(noteEntry(title, content));
					break;
				case Constant.TYPE_EDIT_PHOTO:
					editPhotoTitle(title);
					break;
				case Constant.TYPE_EDIT_NOTE:
					// The old entry is rebuilt from the title and content the screen was opened
					// with. It must match the saved text exactly, or replaceInFavorites throws and
					// the error toast shows.
					replaceInFavorites(noteEntry(mTitle, mContent), noteEntry(title, content));
					break;
			}
			Utils.makeText(this, getString(R.string.save_favorite_success));
			setResult(RESULT_OK);
			finish();
		} catch (IOException e) {
			Log.e(Constant.LogTag, "CameraFragmentActivity/save " + e);
			Utils.makeText(this, getString(R.string.error_when_add_favorite));
		}
	}

	/**
	 * The photo's path relative to the favourites folder, after copying a picture from elsewhere
	 * into the photo folder.
	 */
	private String keepPhoto() throws IOException {
		File photo = new File(mImagePath);
		// A camera photo already in the photo folder is used as it is. A picture from elsewhere is
		// copied into the folder under a new name.
		if (!Utils.createDirIfNotExists(Constant.PHOTO_STORAGE_NAME).equals(photo.getParent())) {
			photo = newPhoto();
			try (InputStream in = new FileInputStream(mImagePath)) {
				Utils.copy(in, photo.getPath());
			}
		}
		// Example: photo_123.jpg in the photo folder gives PHOTO_STORAGE_NAME + "/photo_123.jpg",
		// the form photoEntry puts in src.
		return Constant.PHOTO_STORAGE_NAME + "/" + photo.getName();
	}

	private static File newPhoto() {
		return new File(Utils.createDirIfNotExists(Constant.PHOTO_STORAGE_NAME),
				"photo_" + System.currentTimeMillis() + ".jpg");
	}

	private void editPhotoTitle(String title) throws IOException {
		String page = Utils.readFile(Constant.FavoriteFile);
		int src = page.indexOf("src=\"" + mImagePath + "\"");
		// Finds the img tag with this path, then the nearest h3 before it. If src is -1,
		// lastIndexOf with a negative start also returns -1, so the one check covers both.
		int start = page.lastIndexOf("<h3>", src);
		if (src < 0 || start < 0) {
			throw new IOException("No favourite with " + mImagePath);
		}
		// Only the heading text changes. For example, <h3>Old</h3><img src="p"> becomes
		// <h3>New</h3><img src="p">.
		Utils.writeFile(Constant.FavoriteFile, page.substring(0, start) + "<h3>" + escape(title)
				+ page.substring(page.indexOf("</h3>", start)));
	}

	private void replaceInFavorites(String oldEntry, String newEntry) throws IOException {
		String page = Utils.readFile(Constant.FavoriteFile);
		if (!page.contains(oldEntry)) {
			throw new IOException("No favourite " + oldEntry);
		}
		// String.replace changes every copy, so two identical notes are both edited.
		Utils.writeFile(Constant.FavoriteFile, page.replace(oldEntry, newEntry));
	}

	private static String photoEntry(String title, String path) {
		return "<div class=\"fav\"><h3>" + escape(title) + "</h3><img src=\"" + path + "\"></div>";
	}

	private static String noteEntry(String title, String content) {
		return "<div class=\"fav\"><h3>" + escape(title) + "</h3><p>" + escape(content) + "</p></div>";
	}

	/**
	 * Escapes text as the page itself writes it back through getAllHTML, so entries still match.
	 */
	private static String escape(String text) {
		// The & is replaced first; otherwise the & in each &lt; or &gt; just written would be
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
