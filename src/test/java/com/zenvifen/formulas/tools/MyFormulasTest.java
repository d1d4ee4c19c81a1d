/*
 * Robolectric tests of the user's own formulas on the tools screen: adding one in the tool.html
 * editor, storing it, listing it first in the drawer, opening it in template.html, editing,
 * deleting, discarding and refusing one without a title. The test makes the page's replies itself
 * through page(activity, "saveFormula", json), and it checks what the app sends the page through
 * lastUrl. The stored list is read back with Utils.loadFormulas. Opening the tools screen and
 * choosing a drawer entry go through ToolsTest's openToolsFromDrawer and pick, so the drawer
 * positions here follow the same flat-list rules.
 */
package com.zenvifen.formulas.tools;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenvifen.formulas.AppTest;
import com.zenvifen.formulas.FormulaFragment;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.zenvifen.formulas.tools.ToolsTest.openToolsFromDrawer;
import static com.zenvifen.formulas.tools.ToolsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFormulasTest extends AppTest {
    /**
     * The reply the editor gives to saveFormula: a title plus the formula percent-encoded, here "v
     * = s / t" with %20, %3D and %2F for space, '=' and '/'.
     */
    private static final String SPEED = "{\"title\":\"Speed\",\"data\":\"v%20%3D%20s%20%2F%20t\"}";

    /** The URL the formula page loads, and what the app asks of it once it has loaded. */
    private static String loaded(ToolActivity tools) {
        WebView page = webView(tools);
        String url = lastUrl(tools);
        // The shadow WebView runs no page, so onPageFinished is fired by hand; the fragment reacts
        // by loading its javascript: call, which lastUrl then returns.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return url + " " + lastUrl(tools);
    }

    private static ExpandableListAdapter menu(ToolActivity tools) {
        // The drawer's adapter; once a formula exists, group 0 is "My formulas" and every built-in
        // group sits one index further on.
        return ((ExpandableListView) tools.findViewById(R.id.left_menu_drawer_expand)).getExpandableListAdapter();
    }

    /**
     * Leaves exactly one stored formula, "Speed", shown as child 0 of group 0; tests start from it
     * to pick, edit or delete.
     */
    private static ToolActivity toolsWithSpeed() {
        ToolActivity tools = openToolsFromDrawer();
        shadowOf(tools).clickMenuItem(R.id.action_add);
        settle();
        page(tools, "saveFormula", SPEED);
        return tools;
    }

    @Test
    public void addedFormulaIsStoredAndShownFirstUnderMyFormulas() {
        ToolActivity tools = openToolsFromDrawer();
        shadowOf(tools).clickMenuItem(R.id.action_add);
        settle();
        // The Add screen opens tool.html and calls editFormula with empty data, meaning a blank
        // editor.
        assertEquals("file:///android_asset/Customized/tool.html? "
                + "javascript:customized.fullMode = true; customized.editFormula('')", loaded(tools));
        assertEquals("Add a formula", tools.getActionBar().getTitle().toString());
        // Save does not store anything itself: it asks the page to run customized.saveFormula(),
        // and storing waits for the page's reply on the next step.
        shadowOf(tools).clickMenuItem(R.id.popup_menu_save);
        assertEquals("javascript: customized.saveFormula()", lastUrl(tools));

        page(tools, "saveFormula", SPEED);
        assertEquals("Formula saved", ShadowToast.getTextOfLatestToast());
        List<FormulaFragment.MenuItem> saved = Utils.loadFormulas();
        assertEquals(1, saved.size());
        assertEquals("Speed", saved.get(0).title);
        // The new group goes in front, which pushes "Motion and forces" from group 0 to group 1.
        assertEquals("My formulas", menu(tools).getGroup(0));
        assertEquals("Speed", menu(tools).getChild(0, 0));
        assertEquals("Motion and forces", menu(tools).getGroup(1));
    }

    @Test
    public void pickedFormulaOpensInTheTemplateWithItsData() {
        ToolActivity tools = toolsWithSpeed();
        pick(tools, 0, 0);
        // The stored data reaches loadFormula unchanged, still percent-encoded, inside single
        // quotes.
        assertEquals("file:///android_asset/Customized/template.html? "
                + "javascript:customized.fullMode = true; customized.loadFormula('v%20%3D%20s%20%2F%20t')", loaded(tools));
        assertEquals("Speed", tools.getActionBar().getTitle().toString());
        // The built-in tools follow, one place further on.
        pick(tools, 1, 0);
        // With one formula stored, Tool01 is at group 1, child 0, instead of group 0.
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool01);
    }

    @Test
    public void theMainScreenKeepsItsOwnPagesOnceAFormulaIsShown() {
        MainActivity main = startMain();
        // Gives the main screen two chapters for group 0, so that child 1 of that group exists to
        // click later.
        page(main, "getChapters", "[\"Motion\",\"Forces\"]");
        pick(toolsWithSpeed(), 0, 0);
        ExpandableListView list = main.findViewById(R.id.left_menu_drawer_expand);
        View chapter = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
        list.performItemClick(chapter, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        // Showing a custom formula in the tools screen has not replaced the main screen's page:
        // its WebView's last URL is still mechanics.html.
        assertEquals("file:///android_asset/Formulas/mechanics.html", lastUrl(main));
    }

    @Test
    public void editedFormulaChangesInPlace() {
        ToolActivity tools = toolsWithSpeed();
        pick(tools, 0, 0);
        shadowOf(tools).clickMenuItem(R.id.action_edit);
        settle();
        // Edit reopens the editor with the formula's stored data, so the same page serves both
        // adding and editing.
        assertEquals("file:///android_asset/Customized/tool.html? "
                + "javascript:customized.fullMode = true; customized.editFormula('v%20%3D%20s%20%2F%20t')", loaded(tools));
        page(tools, "saveFormula", "{\"title\":\"Velocity\",\"data\":\"v%20%3D%20d%20%2F%20t\"}");
        List<FormulaFragment.MenuItem> saved = Utils.loadFormulas();
        // Still one entry: the edited formula replaced "Speed" at its place instead of being added
        // beside it.
        assertEquals(1, saved.size());
        assertEquals("Velocity", saved.get(0).title);
        assertEquals("v%20%3D%20d%20%2F%20t", saved.get(0).data);
        assertEquals("Velocity", menu(tools).getChild(0, 0));
    }

    @Test
    public void deletedFormulaLeavesTheFileAndTheMenuOnceConfirmed() {
        ToolActivity tools = toolsWithSpeed();
        pick(tools, 0, 0);
        shadowOf(tools).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so the stored list keeps its one formula.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, Utils.loadFormulas().size());

        shadowOf(tools).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, Utils.loadFormulas().size());
        // Group 0 stays in the menu with no children, and the frame falls back to the first
        // built-in tool, Tool01.
        assertEquals(0, menu(tools).getChildrenCount(0));
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool01);
    }

    @Test
    public void discardedAddGoesBackToTheToolShownBefore() {
        ToolActivity tools = openToolsFromDrawer();
        // With no formulas stored, group 1, child 0 is Tool08; after Discard the frame must show
        // it again, not the first tool.
        pick(tools, 1, 0);
        shadowOf(tools).clickMenuItem(R.id.action_add);
        settle();
        shadowOf(tools).clickMenuItem(R.id.popup_menu_discard);
        settle();
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool08);
    }

    @Test
    public void formulaWithoutTitleIsRefused() {
        ToolActivity tools = openToolsFromDrawer();
        shadowOf(tools).clickMenuItem(R.id.action_add);
        settle();
        // The title is empty, so the save is refused with a toast.
        page(tools, "saveFormula", "{\"title\":\"\",\"data\":\"v%20%3D%20s\"}");
        assertEquals("The formula could not be saved: give it a title and a formula", ShadowToast.getTextOfLatestToast());
        // null, not an empty list: nothing was ever stored, whereas deleting the last formula
        // leaves a list of size 0.
        assertNull(Utils.loadFormulas());
    }
}
