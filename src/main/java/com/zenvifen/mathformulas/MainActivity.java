/*
 * Runs the main screen of a formula reader. A side ExpandableListView of menu groups decides what
 * fills the content frame: most groups load a WVFragment over mFormulaUrls, group 8 opens
 * ToolActivity and group 9 shows AboutFragment. The chosen group and child index are stored in
 * shared preferences, so reloadApp can reopen the last group on the next start. The favorites
 * screen swaps the toolbar actions for editing ones and hands photo and note capture to
 * CameraFragmentActivity through a chain of startActivityForResult calls. A background task copies
 * favorite.html into app storage and points the last formula URL at it.
 */
package com.zenvifen.mathformulas;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zenvifen.formulas.AboutFragment;
import com.zenvifen.formulas.BaseFragmentActivity;
import com.zenvifen.formulas.CameraFragmentActivity;
import com.zenvifen.formulas.ExpandableListAdapter;
import com.zenvifen.formulas.WVFragment;
import com.zenvifen.formulas.tools.ToolActivity;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.OptionExpandList;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseFragmentActivity implements SearchView.OnQueryTextListener, WVFragment.WVEvent {

    /**
     * Preference key for the selected child index inside the current group; it is reset to 0
     * whenever a different group gets expanded.
     */
    public static final String MAIN_POSITION_C = "main_position_c";
    /**
     * Preference key for the last expanded group; reloadApp reads it to reopen that group.
     */
    private static final String MAIN_POSITION_G = "main_position_g";
    /**
     * Assigned only in updateData's default branch, so it stays null until a formula group has
     * been shown; the search handlers check for that.
     */
    private WVFragment mFragment;

    /**
     * One URL per formula screen, passed whole to each new WVFragment; CopyFunContent replaces the
     * last entry with a file URL.
     */
    private String[] mFormulaUrls;

    /**
     * Request codes that onActivityResult uses to tell the returning activities apart.
     */
    private static final int ACTION_TAKE_PHOTO = 1;
    private static final int ACTION_SEND_PHOTO_ACTIVITY = 2;
    private static final int ACTION_PICK_PHOTO = 3;
    private static final int ACTION_ADD_NOTE = 4;

    /**
     * Image path handed to CameraFragmentActivity; it is filled from a picked or returned image
     * URI.
     */
    private String mCurrentPhotoPath;

    /**
     * Language code currently applied; setLocal updates it and reloadApp compares it against
     * Constant.LanguageCode.
     */
    public static String mLanguageCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onResume relaunches mCurrentActivity.getClass(), so this must point at the activity
        // before anything else runs.
        mCurrentActivity = this;
        // -1 means the device type has not been checked yet, so the check runs once per process
        // and stores 1 for a tablet or 0 otherwise.
        if (Constant.IsTablet == -1) {
            if (Utils.isTablet(getApplicationContext()))
                Constant.IsTablet = 1;
            else
                Constant.IsTablet = 0;
        }
        // The string "null" is the default for a missing preference, so it serves as the
        // no-choice-saved marker.
        Constant.LanguageCode = Utils.getSharedPreferencesString(this, Constant.LANGUAGE_CODE, "null");
        if ("null".equals(Constant.LanguageCode)) {
            String local = Locale.getDefault().getLanguage();
            // English maps to the empty code, so a device set to "fr" yields "fr" while "en"
            // yields "".
            Constant.LanguageCode = "en".equals(local) ? "" : local;
            isInitLanguage = true;
        }
        // Both values are equal after this, so reloadApp calls setLocal only if something changes
        // either one before it runs.
        MainActivity.mLanguageCode = Constant.LanguageCode;

        super.onCreate(savedInstanceState);
        // Static hook through which WVFragment reaches this activity, for example to call
        // RespondSubMenu.
        WVFragment.OnClickMenu = this;

        // reloadApp uses expandListView and _listDataHeader, so it must run after super.onCreate.
        reloadApp();
        if (Constant.IS_SHOW_RATE_APP)
            initRateApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the restart; otherwise every resume would relaunch the
        // activity again.
        if (Utils.getSharedPreferencesBoolean(this, Constant.IS_CHANGED_LANGUAGE, false)) {
            Utils.setSharedPreferencesBoolean(this, Constant.IS_CHANGED_LANGUAGE, false);
            Intent intent = new Intent(this, mCurrentActivity.getClass());
            // With CLEAR_TOP, any activities above the target are finished and it comes back
            // reloaded with the new language.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Display a rate app dialog
     */
    private void initRateApp() {
        // The dialog shows when no date is stored, when compareWithCurrentDate returns >= 0, or
        // when the launch counter reaches RATE_APP_OPTION2_VALUE. Example: a stored 999 becomes
        // 1000, the dialog shows, and the counter is saved as 0 with the next date
        // RATE_APP_OPTION1_VALUE (400) days on.
        if (!Utils.getSharedPreferencesBoolean(this, Constant.SHOW_RATE_APP, false)) {

            // None of this runs once SHOW_RATE_APP is stored as true.
            String date = Utils.getSharedPreferencesString(this, Constant.RATE_APP_OPTION1, "");
            boolean isShow = false;
            // An empty stored date means the dialog has never been scheduled, which counts as due.
            if ("".equals(date) || Utils.compareWithCurrentDate(date) >= 0) {
                isShow = true;
            }
            int current = Utils.getSharedPreferencesInt(this, Constant.RATE_APP_OPTION2, 0);
            current = current + 1;
            // The date and the launch counter are separate triggers, and either one is enough.
            isShow = isShow || current == Constant.RATE_APP_OPTION2_VALUE;
            if (isShow) {
                timeRateApp();
                date = Utils.formatDate(Utils.addDateToCurrentDate(Constant.RATE_APP_OPTION1_VALUE));
                Utils.setSharedPreferencesString(this, Constant.RATE_APP_OPTION1, date);
                current = 0;
            }
            // The counter is saved on every call, including calls where the dialog does not show.
            Utils.setSharedPreferencesInt(this, Constant.RATE_APP_OPTION2, current);
        }
    }

    private void reloadApp() {
        // When IS_AT_TOOL is set, updateData(8) sends the user straight back to ToolActivity.
        if (Utils.getSharedPreferencesBoolean(this, ToolActivity.IS_AT_TOOL, false)) {
            try {
                updateData(8);
            } catch (Exception ex) {
                Log.e(Constant.LogTag, "MainActivity/onResume/goto toolActivity:\n" + ex);
            }
        } else {
            if (!mLanguageCode.equals(Constant.LanguageCode)) {
                setLocal(Constant.LanguageCode, true);
            }
            // Clamps a position past the end of the header list to 0, so getGroup is never asked
            // for a missing index.
            if (mPosition >= _listDataHeader.size())
                mPosition = 0;

            setTitleActionBar(mPosition);
            // Group 8 (Tools) is kept closed; only the saved group is reopened.
            expandListView.collapseGroup(8);
            int positionG = Utils.getSharedPreferencesInt(this, MAIN_POSITION_G, 0);
            // Expanding the saved group loads its content when the expansion is reported to
            // onGroupExpand, which calls expandGroupHandler and updateData.
            expandListView.expandGroup(positionG);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.main);
        // mFormulaUrls must be loaded before CopyFunContent starts, because the task overwrites
        // its last entry.
        mFormulaUrls = getResources().getStringArray(R.array.path_image_formulas);
        // The parameter is ignored by doInBackground.
        new CopyFunContent().execute("");
        super.initView();
    }

    @Override
    protected void initListView() {
        int i;
        expandListView.setVisibility(View.VISIBLE);
        expandListView.setGroupIndicator(null);

        Resources resources = getResources();
        // Holds icon resource ids in menu order; an entry that is not a resource gives 0. The
        // array is recycled once it has been read.
        TypedArray a = resources.obtainTypedArray(R.array.menu_icons);
        _listIconHeader = new int[a.length()];
        for (i = 0; i < a.length(); ++i) {
            _listIconHeader[i] = a.getResourceId(i, 0);
        }
        a.recycle();

        // The order of these titles sets the group positions that updateData checks (8 for Tools,
        // 9 for About).
        String[] titles = resources.getStringArray(R.array.menu_items);
        _listDataHeader = new ArrayList<String>();
        for (String st : titles) {
            _listDataHeader.add(st);
        }

        OptionExpandList op = new OptionExpandList(true, false);
        // Child data starts as null; children are filled in later through setDataChild.
        expandAdapter = new ExpandableListAdapter(this, _listDataHeader,
                _listIconHeader, null, null, op, R.layout.menu_list_group, R.layout.menu_list_item);
        super.initListView();
    }

    private MenuItem _searchItem;

    @Override
    protected void initOptionMenu(Menu menu) {
        _searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(_searchItem);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);

        // showAddEditFavorite does nothing while actionAdd or actionEdit is null.
        showAddEditFavorite();
        super.initOptionMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the current page on every keystroke; both handlers return true to mark the query
        // as handled.
        if (mFragment != null) {
            mFragment.searchWebview(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (mFragment != null) {
            mFragment.searchWebview(query);
        }
        return true;
    }

    private class CopyFunContent extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // A null path means no storage folder is available, and the copy is skipped.
            String path = Utils.createDirIfNotExists("");
            if (path != null && path != "") {
                try {
                    File file = new File(path, "favorite.html");

                    // Stored globally so other code can open the favorites page file.
                    Constant.FavoriteFile = file.getAbsoluteFile().getPath();
                    mFormulaUrls[mFormulaUrls.length - 1] = "file://" + Constant.FavoriteFile;
                    // The asset is copied only when the file is missing, so an existing favorites
                    // page with the user's changes is kept.
                    if (!file.exists()) {
                        Utils.copyAsset(getAssets(), "Fun/index.html", file.getPath());
                        Log.e(Constant.LogTag, "Copy Fun folder complete");
                    }

                } catch (IOException e) {
                    Log.e(Constant.LogTag, "MainAcitity/CopyFunContent " + e);
                }
            }
            // The result is not used.
            return "";
        }
    }

    /**
     * Shows the screen for the selected menu position
     *
     * @param position
     */
    @Override
    protected void updateData(int position) {
        mPosition = position;
        super.updateData(position);
        setTitleActionBar(position);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        boolean visible = false;
        switch (position) {
            // Positions 8 and 9 do not get a WVFragment: Tools starts a separate activity, and
            // About uses a fixed fragment.
            case 8: //Tools
            case 9: //About
                if (position == 8) {
                    // The return skips commit, so the empty transaction is dropped; mPosition goes
                    // back to 0 because this screen is left.
                    mPosition = 0;
                    Intent intent = new Intent(this, ToolActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                } else {
                    // No group stays open while About is shown.
                    collapseExpandListView();
                    fragmentTransaction.replace(R.id.frame, new AboutFragment());
                }
                break;
            default: {
                visible = true;
                // Each formula position gets a new fragment, and mFragment is kept pointing at the
                // one now shown.
                fragmentTransaction.replace(R.id.frame, mFragment = WVFragment.newInstance(this,
                        position, mFormulaUrls));
            }
            break;
        }
        fragmentTransaction.commit();
        // Search stays hidden on Tools or About and shows on formula pages. On the favorites
        // position it is left untouched here, and showAddEditFavorite sets it instead. Example:
        // position 9 gives visible false, which hides search.
        int favoritePosition = getLastPosition();
        if (_searchItem != null && position != favoritePosition)
            _searchItem.setVisible(visible);

        showAddEditFavorite();
    }

    private void setTitleActionBar(int position) {
        // The action bar title is the group's menu title.
        String text = (String) expandAdapter.getGroup(position);
        setTitleActionBar(text);
    }

    @Override
    protected void setLocal(String languageCode, boolean active) {
        // Keeps the static code in step with the language applied, so reloadApp's comparison stays
        // correct.
        mLanguageCode = languageCode;
        super.setLocal(languageCode, active);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    private void collapseExpandListView() {
        for (int i = 0; i < expandAdapter.getGroupCount(); ++i)
            expandListView.collapseGroup(i);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // An IllegalStateException is only logged; any other failure falls back to expanding group
        // 0. The super call runs in both cases.
        try {
            expandGroupHandler(groupPosition);
        } catch (IllegalStateException ex) {
            Log.e(Constant.LogTag, "MainActivity/expandGroupHandler (IllegalStateException)\n" + ex);
        } catch (Exception ex) {
            Log.e(Constant.LogTag, "MainActivity/expandGroupHandler\n" + ex);
            expandListView.expandGroup(0);
        }
        super.onGroupExpand(groupPosition);
    }

    private void expandGroupHandler(int groupPosition) {
        // Closes the previously open group, so at most one group stays expanded.
        if (mPosition != groupPosition)
            expandListView.collapseGroup(mPosition);
        mPosition = groupPosition;
        updateData(groupPosition);

        // Tools and About are not saved as the last group, so a restart never reopens them.
        if (groupPosition != 8 && groupPosition != 9) {
            int lastGroupPosition = Utils.getSharedPreferencesInt(this, MAIN_POSITION_G, 0);
            // Switching groups resets the saved child. Example: group 2 with child 3 saved, then
            // expanding group 4, stores child 0.
            if (lastGroupPosition != groupPosition)
                Utils.setSharedPreferencesInt(this, MAIN_POSITION_C, 0);

            Utils.setSharedPreferencesInt(this, MAIN_POSITION_G, groupPosition);
            // Passes no child list here; the sub-items come later through RespondSubMenu.
            expandAdapter.setDataChild(groupPosition, null, true);
        } else {
            super.onGroupExpand(groupPosition);
            // Tools and About show no children, so they close again right away.
            expandListView.collapseGroup(groupPosition);
        }
    }

    @Override
    public void RespondSubMenu(List<String> listSubChild) {
        // WVFragment calls this with the current page's sub-items; the saved child index marks
        // which one is selected.
        int groupPosition = expandAdapter.getGroupPosition();
        int childPosition = Utils.getSharedPreferencesInt(this, MAIN_POSITION_C, 0);
        expandAdapter.setDataChild(groupPosition, childPosition, listSubChild, false);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Both indexes are saved so reloadApp and RespondSubMenu can restore this selection.
        Utils.setSharedPreferencesInt(this, MAIN_POSITION_G, groupPosition);
        Utils.setSharedPreferencesInt(this, MAIN_POSITION_C, childPosition);
        mPosition = groupPosition;
        showAddEditFavorite();

        // Tells the current fragment to show the chosen child of the group.
        mFragment.updateData(groupPosition, childPosition);

        expandAdapter.setSelectedChildView(v.getTag(), groupPosition, childPosition);
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    private void showAddEditFavorite() {
        boolean isFavorite = isFavoriteScreenPosition();
        // Editor actions always start hidden. On favorites, add and edit show while language and
        // search hide; elsewhere it is the other way round.
        if (actionAdd != null && actionEdit != null) {
            visibleActionEditor(false);
            visibleMainAction(isFavorite);
            visibleNotfavorite(!isFavorite);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit: {
                // Whether actionDone is visible tells the two taps apart: the first enters move
                // mode, and the second fetches the content to edit.
                if (!actionDone.isVisible()) {
                    visibleActionFavorite(true);
                    mFragment.setupMovingFavorite();
                } else {
                    mFragment.getContentToEdit();
                }
                break;
            }
            case R.id.action_upFavorite:
                mFragment.upFavorite();
                break;
            case R.id.action_downFavorite:
                mFragment.downFavorite();
                break;
            case R.id.action_delete:
                mFragment.removeFavorite();
                break;

            case R.id.popup_menu_add_camera: {

                Intent intent = new Intent(this, CameraFragmentActivity.class);
                // Passes whatever path mCurrentPhotoPath holds at that moment, which can still be
                // null.
                intent.putExtra(Constant.IMAGE_PATH_SEND_INTENT, mCurrentPhotoPath);
                intent.putExtra(Constant.TYPE_GET_PHOTO, Constant.TYPE_GET_PHOTO_CAMERA);
                startActivityForResult(intent, ACTION_SEND_PHOTO_ACTIVITY);
                break;
            }
            case R.id.popup_menu_add_photo: {
                // Opens the system gallery picker; its result arrives under ACTION_PICK_PHOTO.
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, ACTION_PICK_PHOTO);

                break;
            }

            case R.id.popup_menu_add_note: {
                Intent note = new Intent(this, CameraFragmentActivity.class);
                note.putExtra(Constant.TYPE_GET_PHOTO, Constant.TYPE_ADD_NOTE);
                startActivityForResult(note, ACTION_ADD_NOTE);

                break;
            }
            case R.id.action_add:
                // Returns at once without calling super.
                return true;
            case R.id.popup_menu_save: {
                // Save keeps the moved order; discard instead reloads the favorites page at child
                // 0 and drops the changes.
                mFragment.doneMovingFavorite();
                visibleActionFavorite(false);
                actionEdit.setVisible(true);
                break;
            }
            case R.id.popup_menu_discard: {
                visibleActionFavorite(false);
                actionEdit.setVisible(true);
                mFragment.refreshData(mPosition, 0);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void visibleActionFavorite(boolean b) {
        visibleActionEditor(b);
        visibleMainAction(!b);
        // Runs after visibleMainAction, so in editing mode the edit item stays visible even though
        // the other main actions are hidden.
        actionEdit.setVisible(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTION_ADD_NOTE:
            // A note and a photo both come back as a finished favorite edit, and the favorites
            // page is refreshed only if it is the screen showing.
            case ACTION_SEND_PHOTO_ACTIVITY: {
                boolean isFavorite = isFavoriteScreenPosition();
                if (isFavorite) {
                    visibleMainAction(isFavorite);
                    visibleActionEditor(!isFavorite);
                    mFragment.refreshData(mPosition, 0);
                }
            }
            break;

            case ACTION_TAKE_PHOTO: {
                if (resultCode == RESULT_OK) {
                    // When no path was set beforehand, the path is taken from the URI in the
                    // result, if there is one.
                    if (mCurrentPhotoPath == null) {
                        if (data != null) {
                            mCurrentPhotoPath = Utils.getImagePathUri(this, data.getData());
                        }
                    }
                    if (mCurrentPhotoPath != null) {
                        Log.i(Constant.LogTag, "#####MainActivity/onActivityResult/ACTION_TAKE_PHOTO");
                        Intent intent = new Intent(this, CameraFragmentActivity.class);
                        intent.putExtra(Constant.IMAGE_PATH_SEND_INTENT, mCurrentPhotoPath);
                        intent.putExtra(Constant.TYPE_GET_PHOTO, Constant.TYPE_GET_PHOTO_CAMERA);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, ACTION_SEND_PHOTO_ACTIVITY);
                    } else {
                        // Shows a message when no image path could be found.
                        Utils.makeText(this, getString(R.string.can_not_get_image));
                    }
                }
            }
            break;

            case ACTION_PICK_PHOTO: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A URI that cannot be turned into a path gives null, and nothing further
                        // happens.
                        mCurrentPhotoPath = Utils.getImagePathUri(this, data.getData());
                        if (mCurrentPhotoPath != null) {
                            Intent intent = new Intent(this, CameraFragmentActivity.class);
                            intent.putExtra(Constant.IMAGE_PATH_SEND_INTENT, mCurrentPhotoPath);
                            intent.putExtra(Constant.TYPE_GET_PHOTO, Constant.TYPE_GET_PHOTO_LIBRARY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, ACTION_SEND_PHOTO_ACTIVITY);
                        }
                    }
                }
            }
            break;
        }
        // The base class always sees the result as well, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void visibleActionEditor(boolean visible) {
        // The move, done and delete items are used only while editing favorites.
        actionUp.setVisible(visible);
        actionDown.setVisible(visible);
        actionDone.setVisible(visible);
        actionDelete.setVisible(visible);
    }

    private void visibleMainAction(boolean visible) {
        // Add and edit are the main actions on the favorites screen.
        actionAdd.setVisible(visible);
        actionEdit.setVisible(visible);
    }

    private void visibleNotfavorite(boolean visible) {
        // Language and search are offered only outside the favorites screen.
        actionLanguage.setVisible(visible);
        _searchItem.setVisible(visible);
    }

}
