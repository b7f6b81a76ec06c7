/*
 * Drives the list screens end to end under Robolectric. Each test seeds rows through the content
 * provider and opens a screen from the menu of a freshly launched MainActivity. It then acts on
 * rows through long-press dialogs, taps and sort items, and checks both the words shown and the
 * rows left in the tables. The expect helper waits until a list shows an exact word order, so each
 * step's asynchronous reload is finished before the next step starts.
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dictionary.ui.DictionaryFragment;
import app.dictionary.ui.FavoritesFragment;
import app.dictionary.ui.HistoryFragment;
import data.HistoryEntry;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Reset by every open call, which launches a new activity.
     */
    private MainActivity activity;
    private ListView list;

    /** Opens a list from the search screen's menu. */
    private void open(int menuItem, int listId) {
        activity = AppDriver.launch().get();
        // The shadow click goes through the activity's options-item handling, and idling lets the
        // pending fragment transaction run before the list view is looked up.
        assertTrue(shadowOf(activity).clickMenuItem(menuItem));
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(listId);
    }

    private void expect(String... words) {
        List<String> expected = Arrays.asList(words);
        // Waits for the exact order, not just the size, then asserts, so a timeout fails with the
        // words actually shown; the extra 100 ms lets delayed work settle.
        AppDriver.idleUntil(() -> AppDriver.words(list).equals(expected));
        assertEquals(expected, AppDriver.words(list));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Long-presses a row; the list's cursor stands on the last row it bound. */
    private void longPress(int position) {
        // getChildAt counts visible children, which matches adapter positions only while the list
        // is scrolled to its top, as these short lists are.
        View row = list.getChildAt(position);
        // Calls the listener directly, with the view's id standing for the row's _id that binding
        // set.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, row.getId());
    }

    private String tap(int position) {
        // A tap starts an activity whose intent carries a HistoryEntry under the class's canonical
        // name; its word tells which row was opened.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return shadowOf(activity).getNextStartedActivity()
                .<HistoryEntry>getParcelableExtra(HistoryEntry.class.getCanonicalName()).word;
    }

    /**
     * The time column is named per table: favorites_time for favorites, and history_time for both
     * the history and the personal tables.
     */
    private static void insert(Uri table, int id, String word, String timeColumn, long time) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("word", word);
        row.put("definition", "arti " + word);
        row.put(timeColumn, time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    private Dialog addWord(String word, String definition) throws InterruptedException {
        // Keeps consecutive adds at distinct times, so the newest-first order that expect checks
        // is fixed.
        Thread.sleep(5);
        activity.findViewById(R.id.addButton).performClick();
        // The add button's dialog is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.word)).setText(word);
        ((EditText) dialog.findViewById(R.id.definition)).setText(definition);
        dialog.findViewById(R.id.button_add).performClick();
        return dialog;
    }

    @Test
    public void myDictionaryNeedsBothFieldsAndEditsAndDeletesThePressedRow() throws Exception {
        open(R.id.my_dictionary_menu_item, R.id.dictionary_list);
        assertTrue(AppDriver.screen(activity) instanceof DictionaryFragment);
        assertEquals("My dictionary", activity.getSupportActionBar().getTitle());

        // With both fields empty, the dialog stays open and warns with a toast, and its definition
        // box allows 6 lines on a normal screen.
        Dialog empty = addWord("", "");
        assertTrue(empty.isShowing());
        assertEquals(6, ((EditText) empty.findViewById(R.id.definition)).getMaxLines());
        assertEquals("Fill in both the word and its definition", ShadowToast.getTextOfLatestToast());
        // Either field on its own also keeps the dialog open; only a full pair closes it.
        assertTrue(addWord("apple", "").isShowing());
        assertTrue(addWord("", "apel").isShowing());
        assertFalse(addWord("apple", "apel").isShowing());
        addWord("zebra", "kuda belang");
        addWord("mango", "mangga");
        // Time order puts the last add first: mango, then zebra, then apple.
        expect("mango", "zebra", "apple");

        // Row 0 is mango; the edit item on its long-press dialog opens the add dialog filled with
        // the row's word and definition.
        longPress(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_word).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText word = edit.findViewById(R.id.word);
        assertEquals("mango", word.getText().toString());
        assertEquals("mangga", ((EditText) edit.findViewById(R.id.definition)).getText().toString());
        word.setText("mango tree");
        edit.findViewById(R.id.button_add).performClick();
        // Renaming keeps the row in first place.
        expect("mango tree", "zebra", "apple");

        // Row 1 is zebra, and deleting it removes only that row; afterwards, cancel on mango's
        // dialog changes nothing.
        longPress(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_word).performClick();
        expect("mango tree", "apple");
        longPress(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_word).performClick();
        expect("mango tree", "apple");

        // Apple now sits at position 1, and tapping it opens that word.
        assertEquals("apple", tap(1));
    }

    @Test
    @Config(qualifiers = "small")
    public void smallScreenTakesTheCompactDialogs() throws Exception {
        open(R.id.my_dictionary_menu_item, R.id.dictionary_list);
        // The small qualifier makes isCompactLayout true, and the add dialog then allows 3
        // definition lines instead of 6.
        assertTrue(MainActivity.isCompactLayout());
        EditText definition = addWord("", "").findViewById(R.id.definition);
        assertEquals(3, definition.getMaxLines());
    }

    @Test
    public void eachListSortsByTimeOrWordAndChecksTheSort() {
        // Times 3, 1 and 2 give cat, good, book newest first and book, cat, good alphabetically in
        // all three tables; the personal rows take ids of their own.
        insert(DictionaryProvider.favoritesUri, 5, "cat", "favorites_time", 3);
        insert(DictionaryProvider.favoritesUri, 3, "book", "favorites_time", 1);
        insert(DictionaryProvider.favoritesUri, 10, "good", "favorites_time", 2);
        insert(DictionaryProvider.historyUri, 5, "cat", "history_time", 3);
        insert(DictionaryProvider.historyUri, 3, "book", "history_time", 1);
        insert(DictionaryProvider.historyUri, 10, "good", "history_time", 2);
        insert(DictionaryProvider.personalUri, 1, "cat", "history_time", 3);
        insert(DictionaryProvider.personalUri, 2, "book", "history_time", 1);
        insert(DictionaryProvider.personalUri, 3, "good", "history_time", 2);
        int[][] screens = {
                {R.id.favorites_menu_item, R.id.favorites_list, R.id.sort_favorites_time,
                        R.id.sort_favorites_alphabet},
                {R.id.history_menu_item, R.id.history_list, R.id.sort_history_time,
                        R.id.sort_history_alphabet},
                {R.id.my_dictionary_menu_item, R.id.dictionary_list, R.id.sort_dictionary_time,
                        R.id.sort_dictionary_alphabet}};
        for (int[] screen : screens) {
            // Each round launches a new activity; the list starts in time order with its time item
            // checked.
            open(screen[0], screen[1]);
            expect("cat", "good", "book");
            assertTrue(shadowOf(activity).getOptionsMenu().findItem(screen[2]).isChecked());

            // Choosing the word sort reorders the list. Invalidating the options menu and idling
            // rebuilds it, so its checks reflect the stored sort.
            shadowOf(activity).clickMenuItem(screen[3]);
            expect("book", "cat", "good");
            activity.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(activity).getOptionsMenu().findItem(screen[3]).isChecked());
            assertFalse(shadowOf(activity).getOptionsMenu().findItem(screen[2]).isChecked());

            // Switching back restores time order and leaves the stored sort at time.
            shadowOf(activity).clickMenuItem(screen[2]);
            expect("cat", "good", "book");
        }
    }

    @Test
    public void favoritesRemoveThePressedRowAndClearItsFlags() {
        // In favorites, cat has id 5 and book id 3; history holds cat as well.
        insert(DictionaryProvider.favoritesUri, 5, "cat", "favorites_time", 3);
        insert(DictionaryProvider.favoritesUri, 3, "book", "favorites_time", 1);
        insert(DictionaryProvider.historyUri, 5, "cat", "history_time", 3);
        open(R.id.favorites_menu_item, R.id.favorites_list);
        ContentValues flag = new ContentValues();
        flag.put("check_state", "true");
        // Marks both words as favorites in the dictionary table after the screen is open.
        activity.getContentResolver().update(DictionaryProvider.dictionaryUri, flag, "_id IN (3, 5)", null);
        assertTrue(AppDriver.screen(activity) instanceof FavoritesFragment);
        expect("cat", "book");

        // Deleting cat, row 0, removes its favorite and sets both check_state of dictionary row 5
        // and history_check_state of its history row to false; book's flag stays true.
        longPress(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        expect("book");
        assertEquals("book", tap(0));
        assertEquals(Collections.singletonList("false"),
                AppDriver.column(DictionaryProvider.dictionaryUri, "check_state", "_id=?", "5"));
        assertEquals(Collections.singletonList("true"),
                AppDriver.column(DictionaryProvider.dictionaryUri, "check_state", "_id=?", "3"));
        assertEquals(Collections.singletonList("false"),
                AppDriver.column(DictionaryProvider.historyUri, "history_check_state", null));
    }

    @Test
    public void historyListOpensAWordAndClears() {
        insert(DictionaryProvider.historyUri, 5, "cat", "history_time", 3);
        insert(DictionaryProvider.historyUri, 3, "book", "history_time", 1);
        open(R.id.history_menu_item, R.id.history_list);
        assertTrue(AppDriver.screen(activity) instanceof HistoryFragment);
        expect("cat", "book");
        // Cat is newer, with time 3, so book sits at position 1.
        assertEquals("book", tap(1));

        // Clearing empties the list, yet the list view itself stays visible.
        shadowOf(activity).clickMenuItem(R.id.clear_history);
        expect();
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
