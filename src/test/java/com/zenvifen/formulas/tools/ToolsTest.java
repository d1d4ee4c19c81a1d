/*
 * Robolectric tests of ToolActivity, the tools screen that holds the calculators. They cover
 * opening it from the main screen's drawer or its menu, its four expanded groups, the result each
 * calculator gives for sample input, the refusal of an empty field, and bringing back the last
 * tool shown. They also check that a tool's view comes back after the fragment is detached, and
 * that home and back return to the main screen. The IS_AT_TOOL preference is true while the tools
 * screen is open and false after leaving it, and a new MainActivity reads it to decide whether to
 * open tools straight away. MyFormulasTest reuses the package-private helpers openTools,
 * openToolsFromDrawer and pick.
 */
package com.zenvifen.formulas.tools;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvifen.formulas.AppTest;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolsTest extends AppTest {

    static ToolActivity openTools(Intent intent) {
        // Fails early if the main screen started some other activity, before it tries to build
        // ToolActivity from that intent.
        assertEquals(ToolActivity.class.getName(), intent.getComponent().getClassName());
        ToolActivity tools = Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
        settle();
        return tools;
    }

    static ToolActivity openToolsFromDrawer() {
        // Expanding group 8, "Tools", is what makes the main screen start ToolActivity; the
        // started intent is taken from the shadow rather than run by Android.
        MainActivity main = startMain();
        ((ExpandableListView) main.findViewById(R.id.left_menu_drawer_expand)).expandGroup(8);
        return openTools(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Clicks a child row as a user would; group and child are adapter indexes, not list positions.
     */
    static void pick(ToolActivity tools, int group, int child) {
        ExpandableListView list = tools.findViewById(R.id.left_menu_drawer_expand);
        View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        // performItemClick takes a flat position that counts group headers and the rows of
        // expanded groups. With all four groups expanded and seven tools in group 0, child (1, 0)
        // is at flat position 9: header 0, rows 1 to 7, header 8.
        list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        settle();
    }

    static View shown(ToolActivity tools) {
        // The root view of the fragment that currently fills the frame, which is the tool just
        // picked.
        return tools.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** Types the values into edt1, edt1a, edt2, edt3 (null leaves one out), presses btn1, returns tv1 | tv2. */
    private static String compute(ToolActivity tools, int group, int child, String... values) {
        pick(tools, group, child);
        View tool = shown(tools);
        // With four values the second one goes into edt1a; otherwise values fill edt1, edt2 and
        // edt3 in order. With fewer than three values, only the first fields are set and the rest
        // keep their text.
        int[] fields = values.length == 4 ? new int[]{R.id.edt1, R.id.edt1a, R.id.edt2, R.id.edt3}
                : new int[]{R.id.edt1, R.id.edt2, R.id.edt3};
        for (int i = 0; i < values.length; i++) {
            // A null value leaves its field untouched, while "" sets it empty; the tests use the
            // difference.
            if (values[i] != null) {
                ((EditText) tool.findViewById(fields[i])).setText(values[i]);
            }
        }
        tool.findViewById(R.id.btn1).performClick();
        TextView tv1 = tool.findViewById(R.id.tv1);
        TextView tv2 = tool.findViewById(R.id.tv2);
        // A missing tv1 or tv2 becomes an empty side, so "9.8|" means tv2 is empty or absent.
        return (tv1 == null ? "" : tv1.getText()) + "|" + (tv2 == null ? "" : tv2.getText());
    }

    @Test
    public void toolsGroupOpensTheCalculatorsInFourExpandedGroups() {
        ToolActivity tools = openToolsFromDrawer();
        ExpandableListView list = tools.findViewById(R.id.left_menu_drawer_expand);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Motion and forces", list.getExpandableListAdapter().getGroup(0));
        assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(3));
        for (int i = 0; i < 4; i++) {
            assertTrue(list.isGroupExpanded(i));
        }
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool01);
        assertEquals("Free fall", tools.getActionBar().getTitle().toString());
        // IS_AT_TOOL is true after opening; homeAndBack checks that it is cleared when leaving.
        assertTrue(Utils.getSharedPreferencesBoolean(tools, ToolActivity.IS_AT_TOOL, false));
    }

    @Test
    public void toolsMenuItemOpensToolActivity() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_tools);
        openTools(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void everyCalculatorComputesFromItsFields() {
        ToolActivity tools = openToolsFromDrawer();
        // Clears earlier toasts so the final assertNull proves that none of these inputs brought
        // up "Invalid data".
        ShadowToast.reset();
        assertEquals("2|19.6", compute(tools, 0, 0, "19.6"));
        assertEquals("19.6|2", compute(tools, 0, 1, "19.6"));
        assertEquals("5|20", compute(tools, 0, 2, "14", "45"));
        assertEquals("1|9.8", compute(tools, 0, 3, "4.9", "0"));
        assertEquals("9.8|", compute(tools, 0, 4, "90", "0.5"));
        assertEquals("|6.67E-11", compute(tools, 0, 5, "1", "1", "1"));
        // Same tool with a 0 in the last field: the result is "Infinity" and no toast appears.
        assertEquals("|Infinity", compute(tools, 0, 5, "1", "1", "0"));
        assertEquals("6|", compute(tools, 0, 6, "2", "4", "3", null));
        // The third field is set to "" and the fourth gets 3, yet a result comes back and no toast
        // appears, unlike the blank field in everyCalculatorRefusesAnEmptyField.
        assertEquals("1.5|", compute(tools, 0, 6, "2", "4", "", "3"));
        assertEquals("4|", compute(tools, 1, 0, "273", "2"));
        assertEquals("|24", compute(tools, 1, 1, "2", "3", "4"));
        assertEquals("|18", compute(tools, 1, 2, "1", "2", "3"));
        assertEquals("|100120", compute(tools, 1, 3, "1", "300", "0.0249"));
        assertEquals("14.4775|", compute(tools, 2, 0, "1", "2", "30", null));
        assertEquals("52.3813|37.3813", compute(tools, 2, 1, "60", "45", "1.5"));
        assertEquals("-10|2", compute(tools, 2, 2, "10", "5"));
        assertEquals("0.866025|", compute(tools, 3, 0, "1.5e8", "1"));
        assertEquals("1.1547|", compute(tools, 3, 1, "1.5e8", "1"));
        assertEquals("1.1547|", compute(tools, 3, 2, "1.5e8", "1"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void everyCalculatorRefusesAnEmptyField() {
        ToolActivity tools = openToolsFromDrawer();
        // Children per group, 17 tools in all; it must match the drawer or a pick goes to a wrong
        // row.
        int[] counts = {7, 4, 3, 3};
        for (int group = 0; group < counts.length; group++) {
            for (int child = 0; child < counts[group]; child++) {
                ShadowToast.reset();
                // One "" value empties only edt1, and each tool must refuse it; the message names
                // the tool that failed.
                compute(tools, group, child, "");
                assertEquals("tool " + group + "/" + child, "Invalid data", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void theLastToolComesBack() {
        ToolActivity tools = openToolsFromDrawer();
        pick(tools, 2, 1);
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool13);
        // Finishing and reopening must restore the tool last picked, not Tool01.
        tools.finish();

        ToolActivity again = openToolsFromDrawer();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool13);
        assertEquals("Prism deviation", again.getActionBar().getTitle().toString());

        // The app started while at Tools goes straight back there.
        MainActivity main = startMain();
        // A MainActivity started while IS_AT_TOOL is still true starts ToolActivity at once, and
        // the restored tool shows again.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(openTools(intent).getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool13);

        // The first tool of a later group comes back too.
        pick(again, 1, 0);
        again.finish();
        assertTrue(openToolsFromDrawer().getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Tool08);
    }

    @Test
    public void everyCalculatorsViewComesBackAfterItIsDetached() {
        ToolActivity tools = openToolsFromDrawer();
        FragmentManager manager = tools.getSupportFragmentManager();
        int[] counts = {7, 4, 3, 3};
        for (int group = 0; group < counts.length; group++) {
            for (int child = 0; child < counts[group]; child++) {
                pick(tools, group, child);
                Fragment tool = manager.findFragmentById(R.id.frame);
                // Detaching destroys the fragment's view, and attaching creates a new one; the
                // check is that the new view is put back into the frame.
                manager.beginTransaction().detach(tool).commitNow();
                manager.beginTransaction().attach(tool).commitNow();
                assertSame(tools.findViewById(R.id.frame), tool.getView().getParent());
            }
        }
    }

    @Test
    public void homeAndBackLeaveToolsForTheMainScreen() {
        ToolActivity tools = openToolsFromDrawer();
        shadowOf(tools).clickMenuItem(R.id.action_home);
        assertTrue(tools.isFinishing());
        // The default passed is true, so false proves the preference was written as false, not
        // merely missing.
        assertFalse(Utils.getSharedPreferencesBoolean(tools, ToolActivity.IS_AT_TOOL, true));

        tools = openToolsFromDrawer();
        tools.onBackPressed();
        assertTrue(tools.isFinishing());
        assertFalse(Utils.getSharedPreferencesBoolean(tools, ToolActivity.IS_AT_TOOL, true));
        // After leaving by back, a new main screen starts nothing, unlike theLastToolComesBack,
        // where it reopened tools.
        assertNull(shadowOf(startMain()).getNextStartedActivity());
    }
}
