/*
 * Robolectric tests of MainActivity's main screen: a drawer of ten groups, each group's page
 * loaded into the frame's WebView, and its chapters fetched from that page. At start, group 0 is
 * expanded and mechanics.html is loaded. After a page finishes, the activity sends it a translate
 * call, and the page answers with getChapters, whose list becomes the group's children. The chosen
 * group and chapter are kept across starts. Further tests check that chapter lists reach the
 * adapter only on the main thread, that the page comes back when its fragment is detached, that
 * search text is passed to the page, and that the About group opens its own fragment.
 */
package com.zenvifen.mathformulas;

import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenvifen.formulas.AboutFragment;
import com.zenvifen.formulas.AppTest;
import com.zenvifen.pf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private static ExpandableListView drawer(MainActivity activity) {
        return activity.findViewById(R.id.left_menu_drawer_expand);
    }

    private static View childView(MainActivity activity, int group, int child) {
        // Builds a child row straight from the adapter, so rows can be inspected and clicked
        // without a layout pass.
        return drawer(activity).getExpandableListAdapter().getChildView(group, child, false, null, drawer(activity));
    }

    @Test
    public void startShowsTheDrawerAndTheFirstGroupsPage() {
        MainActivity activity = startMain();

        ExpandableListAdapter groups = drawer(activity).getExpandableListAdapter();
        // Indexes 7 to 9 are fixed here, and ToolsTest depends on 8 being "Tools".
        assertEquals(10, groups.getGroupCount());
        assertEquals("Favourites", groups.getGroup(7));
        assertEquals("Tools", groups.getGroup(8));
        assertEquals("About", groups.getGroup(9));
        ImageView icon = groups.getGroupView(3, false, null, drawer(activity)).findViewById(R.id.img);
        assertEquals(R.drawable.menu_04, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // At start, group 0 is expanded and its page, mechanics.html, is loaded into the frame.
        assertTrue(drawer(activity).isGroupExpanded(0));
        assertEquals("file:///android_asset/Formulas/mechanics.html", lastUrl(activity));
        assertEquals("Mechanics", activity.getActionBar().getTitle().toString());
        // The menu can be made again.
        activity.invalidateOptionsMenu();
        settle();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
    }

    @Test
    public void chaptersOfAGroupComeFromItsPageAndTheChoiceComesBack() {
        MainActivity activity = startMain();
        drawer(activity).expandGroup(2);
        settle();
        assertEquals("file:///android_asset/Formulas/heat.html", lastUrl(activity));
        assertEquals("Heat", activity.getActionBar().getTitle().toString());

        WebView page = webView(activity);
        shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl(activity));
        // The last argument is the chapter to mark; it is 0 here and becomes 1 after the choice
        // below is remembered.
        assertEquals("javascript:translate('',getChapters,0)", lastUrl(activity));
        // The page's reply fills group 2 with three children, in the same order.
        page(activity, "getChapters", "[\"Heat and temperature\",\"Thermal expansion\",\"Gases\"]");
        ExpandableListAdapter menu = drawer(activity).getExpandableListAdapter();
        assertEquals(3, menu.getChildrenCount(2));
        assertEquals("Thermal expansion", menu.getChild(2, 1));

        ExpandableListView list = drawer(activity);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
        list.performItemClick(childView(activity, 2, 1), flat, 0);
        settle();
        // Clicking child 1 tells the page to go to that chapter index instead of loading another
        // file.
        assertEquals("javascript:goto(1)", lastUrl(activity));

        // The next start opens the same group, and its page is told the same chapter.
        activity.finish();
        MainActivity again = startMain();
        assertTrue(drawer(again).isGroupExpanded(2));
        assertEquals("file:///android_asset/Formulas/heat.html", lastUrl(again));
        page = webView(again);
        shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl(again));
        assertEquals("javascript:translate('',getChapters,1)", lastUrl(again));
        page(again, "getChapters", "[\"Heat and temperature\",\"Thermal expansion\",\"Gases\"]");
        // Only the remembered chapter shows the selected marker.
        assertEquals(View.VISIBLE, childView(again, 2, 1).findViewById(R.id.selected).getVisibility());
        assertEquals(View.INVISIBLE, childView(again, 2, 0).findViewById(R.id.selected).getVisibility());
    }

    @Test
    public void aGroupOpenedAgainShowsLoadingRowsAndTakesItsChaptersOnTheMainThread() throws Exception {
        MainActivity activity = startMain();
        page(activity, "getChapters", "[\"Motion\",\"Forces\",\"Energy\"]");
        ExpandableListView list = drawer(activity);
        // Expanding group 1 first makes the later expandGroup(0) an opening again, which is what
        // starts the background task.
        list.expandGroup(1);
        settle();
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Robolectric's paused AsyncTask runs its background part on this real single thread, so
        // the main thread's part stays queued until settle().
        ShadowPausedAsyncTask.overrideExecutor(background);
        list.expandGroup(0);
        // The task has run off the main thread; the rows stay until the main thread takes the list.
        background.submit(() -> { }).get();
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        // Measure and layout make the list create its row views, so getChildAt returns real rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Each of the three rows is a loading row of its own.
        assertNotSame(list.getChildAt(1), list.getChildAt(2));
        assertNotSame(list.getChildAt(2), list.getChildAt(3));
        settle();
        // Once the main thread takes the task's result, group 0 has no chapters until the page
        // sends them.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));

        // The chapters that the page sends back are also taken on the main thread.
        activity.RespondSubMenu(Arrays.asList("Motion", "Forces"));
        background.submit(() -> { }).get();
        // The list has not been applied yet, even with the background thread idle; it arrives only
        // when the main looper runs.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        settle();
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        background.shutdown();
    }

    @Test
    public void thePageComesBackAfterItsViewIsDetached() {
        MainActivity activity = startMain();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment page = manager.findFragmentById(R.id.frame);
        manager.beginTransaction().detach(page).commitNow();
        manager.beginTransaction().attach(page).commitNow();
        // The new view loads the group's page again instead of staying blank.
        assertEquals("file:///android_asset/Formulas/mechanics.html", lastUrl(activity));
    }

    @Test
    public void searchTextReachesThePage() {
        MainActivity activity = startMain();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("Newton's law", false);
        // The apostrophe is escaped with a backslash, so it cannot end the single-quoted
        // JavaScript string early.
        assertEquals("javascript:searchQuery('Newton\\'s law')", lastUrl(activity));
    }

    @Test
    public void aboutGroupShowsTheAboutScreen() {
        MainActivity activity = startMain();
        drawer(activity).expandGroup(9);
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof AboutFragment);
        assertEquals("About", activity.getActionBar().getTitle().toString());
        // Expanding About shows AboutFragment, and the group does not stay open.
        assertTrue(!drawer(activity).isGroupExpanded(9));
    }
}
