/*
 * Hosts the tool screens: a side list whose first group, when there are saved formulas, holds
 * them, followed by groups of built-in tools, and a frame showing the fragment for the selected
 * entry. Each selection is reduced to one flat position, mPosition, counting formulas first;
 * positions below formulaItems.size() open a FormulaFragment, and later ones are shifted down by
 * that count and mapped to a tool fragment. The last group and child are saved in shared
 * preferences and restored in onCreate, and the options menu drives adding, editing, deleting and
 * saving formulas, with formulaEvent refreshing the list after a save.
 */
package com.zenvifen.formulas.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenvifen.formulas.BaseFragmentActivity;
import com.zenvifen.formulas.ExpandableListAdapter;
import com.zenvifen.formulas.FormulaFragment;
import com.zenvifen.formulas.util.Constant;
import com.zenvifen.formulas.util.OptionExpandList;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.pf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ToolActivity extends BaseFragmentActivity {

    /**
     * Shared-preferences flag set while this screen is open and cleared by the home, up and back
     * handlers.
     */
    public static final String IS_AT_TOOL = "is_at_tool";
    /**
     * Preference keys for the last selected group and child, written by updateData(int, int).
     */
    private static final String TOOL_POSITION_G = "tool_position_g";
    private static final String TOOL_POSITION_C = "tool_position_c";

    /**
     * Built-in tool titles; initListView splits them into groups by fixed index ranges.
     */
    private String[] mTexts;
    /**
     * Icons handed to user formulas in turn; after the eighth formula the cycle starts again.
     */
    private int[] _iconCustomizeds;
    /**
     * Most recently created formula fragment, which the save, delete and discard handlers act on.
     */
    private FormulaFragment mFormulaFragment;
    private ArrayList<FormulaFragment.MenuItem> formulaItems;
    /**
     * Icon list before any formula icons were added, kept so refreshFormulaMenu rebuilds from it
     * instead of adding onto an already extended list.
     */
    protected int[] oldListIconChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The flag is set before restoring, so it holds even if the restore fails.
            Utils.setSharedPreferencesBoolean(this, IS_AT_TOOL, true);
            int groupPosition = Utils.getSharedPreferencesInt(this, TOOL_POSITION_G, 0);
            int childPosition = Utils.getSharedPreferencesInt(this, TOOL_POSITION_C, 0);
            // The last selection is restored, the first child of any group included.
            updateData(groupPosition, childPosition);
        } catch (Exception e) {
            Log.e(Constant.LogTag, "ToolActivity/goto last step\n" + e);
            // Falls back to flat position 0; the single-argument updateData does not overwrite the
            // stored group and child.
            updateData(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action buttons
        if (Constant.IsTablet == 1 && item.getItemId() == android.R.id.home) {
            // On tablets the up arrow leaves the screen the same way action_home does.
            Utils.setSharedPreferencesBoolean(this, IS_AT_TOOL, false);
            finish();
            return false;
        }
        switch (item.getItemId()) {
            case R.id.action_home:
                Utils.setSharedPreferencesBoolean(this, IS_AT_TOOL, false);
                finish();
                return false;
            case R.id.action_add:
                // Switches the bar to editing mode: add hidden, done shown.
                visibleActionBar(false);
                actionDelete.setVisible(false);
                // set add formula
                updateDataFormula(0, -1);
                // Paired with the decrement under popup_menu_discard.
                mPosition++;
                setTitleActionBar(getString(R.string.add_formula));
                break;
            case R.id.action_edit:
                // The flat position is also the formula's index in formulaItems, because formulas
                // come first.
                visibleActionBar(false);
                // set edit formula
                updateDataFormula(0, mPosition);
                break;
            case R.id.action_delete:
                // The dialog is only built when the current position is a formula.
                if (mFormulaFragment != null
                        && formulaItems != null
                        && formulaItems.size() > mPosition) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(R.string.alert); // add title alert

                    // delete formula
                    alertDialog.setMessage(getString(R.string.confirm_delete));

                    // don't delete formula
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // delete formula
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Re-checked on confirm, since mPosition and formulaItems are
                                    // fields read only when the button is pressed.
                                    if (mPosition < formulaItems.size()) {
                                        mFormulaFragment.deleteFormula(mPosition);
                                        // Steps back one entry, clamped at 0: deleting at 3 shows
                                        // 2, deleting at 0 stays at 0.
                                        mPosition = mPosition - 1 < 0 ? 0 : mPosition - 1;
                                        // The list is reloaded before updateData so formulaItems
                                        // reflects the deletion when the position is classified.
                                        refreshFormulaMenu();
                                        updateData(mPosition);
                                    } else {
                                        Utils.makeText(ToolActivity.this, getString(R.string.deleted_invalid));
                                    }
                                }
                            });
                    alertDialog.show();
                }
                break;
            case R.id.popup_menu_save:
                // The outcome arrives later through formulaEvent.onFormulaSaved.
                if (mFormulaFragment != null) mFormulaFragment.saveFormula();
                break;
            case R.id.popup_menu_discard:
                // A discarded add gives back the place that it moved the position on.
                if (mFormulaFragment != null && mFormulaFragment.getFormulaPosition() < 0) mPosition--;
                // Replaces the editing fragment with the one for the restored position.
                updateData(mPosition);
                visibleActionBar(true);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see com.zenvifen.formulas.BaseFragmentActivity#initView()
     */
    @Override
    protected void initView() {
        mCurrentActivity = this;
        setContentView(R.layout.main);
        // initListView indexes into mTexts, so it must be filled before the list is built.
        mTexts = getResources().getStringArray(R.array.tool_menu);
        super.initView();
        // Reads expandAdapter, so the adapter must exist by this point.
        setTitleActionBar(0, 0);
    }

    /*
     * (non-Javadoc)
     * @see com.zenvifen.formulas.BaseFragmentActivity#initListView()
     */
    @Override
    protected void initListView() {
        expandListView.setVisibility(View.VISIBLE);
        int count = 0;
        Resources res = getResources();
        TypedArray ar = res.obtainTypedArray(R.array.tool_icons);
        _listIconChild = new int[ar.length()];

        // load icons
        for (int i = 0; i < ar.length(); i++) {
            // An entry without a resource id becomes 0.
            _listIconChild[i] = ar.getResourceId(i, 0);
        }

        // load icon customize
        _iconCustomizeds = new int[] {
                R.drawable.icon_cus_01, R.drawable.icon_cus_02,
                R.drawable.icon_cus_03, R.drawable.icon_cus_04,
                R.drawable.icon_cus_05, R.drawable.icon_cus_06,
                R.drawable.icon_cus_07, R.drawable.icon_cus_08
        };
        // The TypedArray is recycled once its ids are copied and must not be read afterwards.
        ar.recycle();

        // Adding child data
        _listDataHeader = new ArrayList<String>();
        _listDataChild = new HashMap<String, List<String>>();
        ArrayList<FormulaFragment.MenuItem> dataFormula = new ArrayList<FormulaFragment.MenuItem>();

        // loading user menu formula
        loadMenuFormulas();

        // count is the index of the next header to add: 1 when loadMenuFormulas put the formula
        // group at index 0, otherwise 0.
        if (_listDataHeader.size() > 0) count = 1;

        // Adding group 1 list
        List<String> group_1 = new ArrayList<String>();
        int i, k, j;
        // The tools split at fixed indices 0–6, 7–10, 11–13, then 14 to the end, with k, i and j
        // carrying each boundary into the next loop; mTexts needs at least 14 entries or these
        // loops throw.
        for (k = 0; k < 7; k++)
            group_1.add(mTexts[k]);
        if (group_1.size() > 0) {
            _listDataHeader.add(res.getString(R.string.header_1));
            _listDataChild.put(_listDataHeader.get(count), group_1);
            count++;
        }

        // Adding group 2 list
        List<String> group_2 = new ArrayList<String>();
        for (i = k; i < 11; i++)
            group_2.add(mTexts[i]);
        if (group_2.size() > 0) {
            _listDataHeader.add(res.getString(R.string.header_2));
            _listDataChild.put(_listDataHeader.get(count), group_2);
            count++;
        }

        // Adding group 3 list
        List<String> group_3 = new ArrayList<String>();
        for (j = i; j < 14; j++)
            group_3.add(mTexts[j]);
        if (group_3.size() > 0) {
            _listDataHeader.add(res.getString(R.string.header_3));
            _listDataChild.put(_listDataHeader.get(count), group_3);
            count++;
        }

        // Adding group 4 list
        List<String> group_4 = new ArrayList<String>();
        for (; j < mTexts.length; j++)
            group_4.add(mTexts[j]);
        // Only this last group can be empty, when mTexts has exactly 14 entries.
        if (group_4.size() > 0) {
            _listDataHeader.add(res.getString(R.string.header_4));
            _listDataChild.put(_listDataHeader.get(count), group_4);
        }

        OptionExpandList optionExpandList = new OptionExpandList(false, true);
        expandAdapter = new ExpandableListAdapter(this, _listDataHeader, null,
                _listDataChild, _listIconChild, optionExpandList,
                R.layout.tool_list_group, R.layout.tool_list_item);
        super.initListView();
        // Every group starts expanded.
        for (j = 0; j < expandAdapter.getGroupCount(); j++)
            expandListView.expandGroup(j);
    }

    private void loadMenuFormulas() {
        oldListIconChild = _listIconChild.clone();
        formulaItems = Utils.loadFormulas();
        if (formulaItems != null && formulaItems.size() > 0) {
            List<String> listFormula = new ArrayList<String>();
            int[] icon = new int[formulaItems.size()];
            int iconIndex = 0;
            int iconMax = _iconCustomizeds.length;

            for (int i = 0; i < formulaItems.size(); i++) {
                listFormula.add(formulaItems.get(i).title);
                // Cycles through the eight custom icons: with ten formulas, the ninth and tenth
                // get icon_cus_01 and icon_cus_02 again.
                icon[i] = _iconCustomizeds[iconIndex++];
                if (iconIndex == iconMax) iconIndex = 0;
            }
            _listDataHeader.add(getString(R.string.header_6));
            // Index 0 is the formula header because initListView calls this right after creating
            // an empty header list.
            _listDataChild.put(_listDataHeader.get(0), listFormula);
            _listIconChild = Utils.insertFirstRange(icon, _listIconChild);
        }
    }

    /**
     * Reloads the formulas and hands the adapter new headers, icons and group 0 children without
     * recreating it.
     */
    private void refreshFormulaMenu() {
        formulaItems = Utils.loadFormulas();
        if (formulaItems != null && formulaItems.size() > 0) {
            List<String> listFormula = new ArrayList<String>();
            int[] icon = new int[formulaItems.size()];
            int iconIndex = 0;
            int iconMax = _iconCustomizeds.length;

            for (int i = 0; i < formulaItems.size(); i++) {
                listFormula.add(formulaItems.get(i).title);
                icon[i] = _iconCustomizeds[iconIndex++];
                if (iconIndex == iconMax) iconIndex = 0;
            }

            // The formula header is inserted only when absent, which is the case when there were
            // no formulas when the list was first built.
            if (!_listDataHeader.get(0).equals(getString(R.string.header_6)))
                _listDataHeader.add(0, getString(R.string.header_6));

            // Starting from oldListIconChild keeps repeated refreshes from stacking formula icons.
            _listIconChild = Utils.insertFirstRange(icon, oldListIconChild);
            expandAdapter.setListDataHeader(_listDataHeader);
            expandAdapter.setListIconChild(_listIconChild);
            expandAdapter.setDataChild(0, 0, listFormula, false);
        } else {
            // Even with no formulas left, group 0 stays as an empty formula group rather than
            // being removed.
            if (!_listDataHeader.get(0).equals(getString(R.string.header_6)))
                _listDataHeader.add(0, getString(R.string.header_6));
            _listIconChild = oldListIconChild.clone();
            expandAdapter.setListDataHeader(_listDataHeader);
            expandAdapter.setListIconChild(_listIconChild);
            expandAdapter.setDataChild(0, 0, new ArrayList<String>(), false);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        super.onGroupExpand(groupPosition);
    }

    /**
     * The flat position, title and stored preferences are all updated before the base class
     * handles the click.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // save the position that the user choose.
        updateData(groupPosition, childPosition);
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    /*
     * (non-Javadoc)
     * @see com.zenvifen.formulas.BaseFragmentActivity#initActionBar()
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Enabling Up / Back navigation
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setTitleActionBar(int groupPosition, int childPosition) {
        // The title is the adapter's child text at that group and child.
        setTitleActionBar((String) expandAdapter.getChild(groupPosition, childPosition));
    }

    private void updateData(int groupPosition, int childPosition) {
        int count = 0;
        // Example: with two formulas in group 0 and seven tools in group 1, group 2 child 1 gives
        // 2 + 7 + 1 = 10, which updateData(int) shifts to tool index 8.
        if (groupPosition > 0) {
            for (int i = 0; i < groupPosition; i++) {
                count += _listDataChild.get(_listDataHeader.get(i)).size();
            }
        }
        mPosition = count + childPosition;
        updateData(mPosition);

        setTitleActionBar(groupPosition, childPosition);

        // Written only after the fragment switch, so a failure above leaves the previous selection
        // stored.
        Utils.setSharedPreferencesInt(this, TOOL_POSITION_G, groupPosition);
        Utils.setSharedPreferencesInt(this, TOOL_POSITION_C, childPosition);
    }

    /*
     * (non-Javadoc)
     * @see com.zenvifen.formulas.BaseFragmentActivity#updateData(int)
     */
    @Override
    protected void updateData(int pos) {
        super.updateData(pos);
        mPosition = pos;
        // Edit and delete stay visible only when a formula fragment is shown.
        Boolean isVisibleMenu = false;

        Fragment newFragment = null;

        // check if fragment is formula
        if (formulaItems != null && formulaItems.size() > 0 && mPosition < formulaItems.size()) {
            // The flat position is used directly as the formula's index.
            mFormulaFragment = FormulaFragment.newInstance(1, pos);
            mFormulaFragment.setMenuItems(formulaItems);
            mFormulaFragment.setFormulaEvent(formulaEvent);
            newFragment = mFormulaFragment;
            isVisibleMenu = true;
        }

        if (newFragment == null) {
            // Formulas occupy the first flat positions, so their count is removed to get the tool
            // index; a negative result is clamped to 0.
            if (formulaItems != null && formulaItems.size() > 0)
                pos -= formulaItems.size();
            if (pos < 0)
                pos = 0;
            // A null result beyond index 16 leaves the frame unchanged.
            newFragment = fragmentFromPos(pos);
        }

        // actionEdit is null until the menu items are assigned, so the bar is only updated after
        // that.
        if (actionEdit != null) {
            visibleActionBar(true);
            actionEdit.setVisible(isVisibleMenu);
            actionDelete.setVisible(isVisibleMenu);
        }

        if (newFragment != null) {
            FragmentTransaction trans = getSupportFragmentManager()
                    .beginTransaction();
            trans.replace(R.id.frame, newFragment);
            trans.commit();

            // Closes the drawer when the layout has one.
            if (mDrawerLayout != null) mDrawerLayout.closeDrawer(expandListView);
        }

    }

    /**
     * Opens a FormulaFragment for add (pos -1) or edit (pos = mPosition) with the same items and
     * callback as updateData(int), without changing mPosition.
     */
    private void updateDataFormula(int type, int pos) {
        mFormulaFragment = FormulaFragment.newInstance(type, pos);
        if (mFormulaFragment != null) {
            mFormulaFragment.setMenuItems(formulaItems);
            mFormulaFragment.setFormulaEvent(formulaEvent);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.frame, mFormulaFragment);
            trans.commit();

            if (mDrawerLayout != null) mDrawerLayout.closeDrawer(expandListView);
        }
    }

    /**
     * Maps a tool index, taken after the formula positions are removed, to a new fragment
     * instance; 0–6, 7–10 and 11–13 match the first three tool groups, and anything past 16 gives
     * null.
     */
    private Fragment fragmentFromPos(int pos) {
        switch (pos) {
            case 0:
                return new Tool01();
            case 1:
                return new Tool02();
            case 2:
                return new Tool03();
            case 3:
                return new Tool04();
            case 4:
                return new Tool05();
            case 5:
                return new Tool06();
            case 6:
                return new Tool07();
            case 7:
                return new Tool08();
            case 8:
                return new Tool09();
            case 9:
                return new Tool10();
            case 10:
                return new Tool11();
            case 11:
                return new Tool12();
            case 12:
                return new Tool13();
            case 13:
                return new Tool14();
            case 14:
                return new Tool15();
            case 15:
                return new Tool16();
            case 16:
                return new Tool17();
            default:
                return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zenvifen.formulas.BaseFragmentActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back resets the flat position and clears the open flag before the base class handles it;
        // the stored group and child remain.
        mPosition = 0;
        Utils.setSharedPreferencesBoolean(this, IS_AT_TOOL, false);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see com.zenvifen.formulas.BaseFragmentActivity#initOptionMenu
     * (android.view.Menu)
     */
    @Override
    protected void initOptionMenu(Menu menu) {
        super.initOptionMenu(menu);
        menu.findItem(R.id.action_search).setVisible(false);
        visibleActionBar(true);
        actionLanguage.setVisible(false);
        actionAdd.getSubMenu().clear();//clear add submenu
        // When mPosition lies past the formulas, edit and delete are hidden; with formulaItems
        // null they keep what visibleActionBar set.
        if (formulaItems != null && formulaItems.size() <= mPosition) {
            actionEdit.setVisible(false);
            actionDelete.setVisible(false);
        }
    }

    /**
     * true is browsing mode with add shown and done hidden, false is editing mode; in either mode
     * edit and delete follow whether mPosition is a formula position.
     */
    private void visibleActionBar(boolean isVisible) {
        actionAdd.setVisible(isVisible);
        actionDone.setVisible(!isVisible);

        if (formulaItems != null) {
            actionEdit.setVisible(mPosition < formulaItems.size());
            actionDelete.setVisible(mPosition < formulaItems.size());
        } else {
            actionDelete.setVisible(false);
            actionEdit.setVisible(false);
        }
    }

    /**
     * Callback given to each FormulaFragment this activity creates, reporting whether a save
     * succeeded.
     */
    private FormulaFragment.FormulaEvent formulaEvent = new FormulaFragment.FormulaEvent() {
        @Override
        public void onFormulaSaved(Boolean isSuccess) {
            try {
                if (isSuccess) {
                    // update adapter
                    // make toast
                    refreshFormulaMenu();
                    Utils.makeText(ToolActivity.this,
                            getString(R.string.save_formula_success));
                } else {
                    Utils.makeText(ToolActivity.this,
                            getString(R.string.save_formula_fail),
                            Toast.LENGTH_LONG);
                }
                // The bar returns to browsing mode after either outcome.
                visibleActionBar(true);
            } catch (Exception e) {
                Log.e(Constant.LogTag, "ToolActivity/onFormulaSaved: " + e);
            } finally {
                // Runs even if refreshing or the toast throws, so the frame is always rebuilt from
                // the current mPosition and the reloaded formulaItems.
                updateData(mPosition);
            }
        }
    };
}
