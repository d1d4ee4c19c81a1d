/*
 * Checks the language dialog that MainActivity and ToolActivity open, and the restart that follows
 * a choice. Choosing a row saves its code in shared preferences under language_code and starts the
 * same activity again with FLAG_ACTIVITY_CLEAR_TOP. Because Robolectric starts nothing itself,
 * each test builds the restarted activity from that intent. Its texts, drawer, and the page's
 * translate call then show the new language.
 */
package com.zenvifen.formulas;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.zenvifen.formulas.tools.ToolActivity;
import com.zenvifen.formulas.util.Utils;
import com.zenvifen.mathformulas.MainActivity;
import com.zenvifen.pf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanguageTest extends AppTest {

    /**
     * settle lets the dialog fragment show; populateItems makes the ListView create its rows, so
     * getChildAt and item clicks find them.
     */
    private static ListView openDialog(BaseFragmentActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        settle();
        ListView list = activity.mLanguageDialog.getDialog().findViewById(R.id.language_listview);
        shadowOf(list).populateItems();
        return list;
    }

    private static boolean checked(ListView list, int position) {
        return ((RadioButton) list.getChildAt(position).findViewById(R.id.rdo)).isChecked();
    }

    /** Picks a language and returns the activity that the app restarts into. */
    private static <T extends FragmentActivity> T choose(BaseFragmentActivity activity, int item, int position, Class<T> type) {
        ListView list = openDialog(activity, item);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The restart intent is built into a real activity here, since the shadow only records it.
        T next = Robolectric.buildActivity(type, restart).setup().get();
        settle();
        return next;
    }

    private static String group(MainActivity activity, int position) {
        ExpandableListView drawer = activity.findViewById(R.id.left_menu_drawer_expand);
        return (String) drawer.getExpandableListAdapter().getGroup(position);
    }

    @Test
    public void frenchIsSavedAppliedAndToldToThePage() {
        MainActivity main = startMain();
        ListView list = openDialog(main, R.id.action_language);
        // With nothing chosen, the English row at position 0 is checked.
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 4));
        // Dismissing lets the next choose open a fresh dialog.
        main.mLanguageDialog.dismiss();

        MainActivity french = choose(main, R.id.action_language, 4, MainActivity.class);
        assertEquals("fr", Utils.getSharedPreferencesString(french, "language_code", ""));
        assertEquals("Mécanique", group(french, 0));
        assertEquals("Mécanique", french.getActionBar().getTitle().toString());
        WebView page = webView(french);
        // The shadow WebView never finishes loading, so onPageFinished is called by hand; the
        // activity then asks the page to translate itself into the saved code.
        shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl(french));
        assertEquals("javascript:translate('fr',getChapters,0)", lastUrl(french));
        assertTrue(checked(openDialog(french, R.id.action_language_menu), 4));
        french.mLanguageDialog.dismiss();

        MainActivity english = choose(french, R.id.action_language, 0, MainActivity.class);
        // Choosing English saves an empty code rather than removing the key, which the non-empty
        // default proves.
        assertEquals("", Utils.getSharedPreferencesString(english, "language_code", "null"));
        assertEquals("Mechanics", group(english, 0));
    }

    @Test
    public void languageChosenInToolsComesBackToTools() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_tools);
        ToolActivity tools = Robolectric.buildActivity(ToolActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        // A choice made in ToolActivity restarts ToolActivity, not the main screen.
        ToolActivity german = choose(tools, R.id.action_language_menu, 5, ToolActivity.class);
        ExpandableListView list = german.findViewById(R.id.left_menu_drawer_expand);
        assertEquals("Bewegung und Kräfte", list.getExpandableListAdapter().getGroup(0));

        // The main screen below restarts in the new language when it comes back.
        shadowOf(main).clearNextStartedActivities();
        // onResume is called directly; MainActivity sees the language changed under it and
        // restarts itself.
        main.onResume();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelChangesNothing() {
        MainActivity main = startMain();
        openDialog(main, R.id.action_language);
        View cancel = main.mLanguageDialog.getDialog().findViewById(R.id.btn_cancel);
        cancel.performClick();
        settle();
        assertNull(main.mLanguageDialog.getDialog());
        // Cancel writes no key at all, so the default comes back, and nothing restarts.
        assertEquals("null", Utils.getSharedPreferencesString(main, "language_code", "null"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "es")
    public void firstStartTakesANonEnglishDeviceLanguage() {
        MainActivity main = startMain();
        // On first start a non-English device language is saved and the activity restarts into it.
        assertEquals("es", Utils.getSharedPreferencesString(main, "language_code", ""));
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity spanish = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Mecánica", group(spanish, 0));
        // Only the first start does so.
        assertFalse(Utils.getSharedPreferencesBoolean(spanish, "first_run", true));
        // first_run is now false, so the restarted activity does not restart again.
        assertNull(shadowOf(spanish).getNextStartedActivity());
    }
}
