/*
 * Covers the search screen of MainActivity: typing filters the word list, match modes and exact
 * match change which words match, and the list follows database changes. start launches through
 * AppDriver and keeps the controller, the list and the text field in fields, which type uses to
 * set text, wait for an exact list and assert it. Other tests reach the voice popup, the
 * match-mode dialog, the counters stored across pauses, and the clear-search setting that acts on
 * resume.
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import data.HistoryEntry;
import database.DictionaryDatabase;
import loader.DictionaryLoader;
import data.SearchSettings;
import prefs.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Kept so tests can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;
    private EditText field;

    private void start() {
        controller = AppDriver.launch();
        activity = controller.get();
        list = activity.findViewById(R.id.word_list);
        field = activity.findViewById(R.id.findEditText);
    }

    /**
     * Waits until the list equals expected, order included, then asserts once more so a wait that
     * ends without a match still fails; with no expected words the list must become empty.
     */
    private void type(String text, String... expected) {
        field.setText(text);
        AppDriver.idleUntil(() -> AppDriver.words(list).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), AppDriver.words(list));
    }

    @Test
    public void typingListsTheMatchingWordsAndATapOpensTheEntry() {
        start();
        // The default mode matches words that start with b, listed in table order: book, big,
        // buku, besar.
        type("b", "book", "big", "buku", "besar");

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneWordActivity.class.getName(), opened.getComponent().getClassName());
        HistoryEntry entry = opened.getParcelableExtra(HistoryEntry.class.getCanonicalName());
        assertEquals("book", entry.word);
        assertEquals("history", entry.history);
        // A row opened from search carries "history" and the row's _id, 3 for book.
        assertEquals(3, entry.id);
    }

    @Test
    public void eachMatchModeAndExactMatchBuildTheirPattern() {
        start();
        // Mode 0 matches a prefix: "ma" gives makan, and "oo" gives nothing, since no word starts
        // with it.
        type("ma", "makan");
        type("oo");
        SearchSettings.setMatchMode(activity, 1);
        // Mode 1 matches endings, as "n" shows: run, rain, sun and makan all end in n.
        type("n", "run", "rain", "sun", "makan");
        SearchSettings.setMatchMode(activity, 2);
        // Mode 2 matches anywhere in the word: "oo" gives book, good and school, and "ai" gives
        // rain and air.
        type("oo", "book", "good", "school");
        type("ai", "rain", "air");

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(PrefKeys.EXACT_MATCH, true).commit();
        // With EXACT_MATCH on, only whole-word equality counts, so "air" finds air and "ai" finds
        // nothing, even in mode 2.
        type("air", "air");
        type("ai");
    }

    @Test
    public void blankTextListsEveryWordUpTo500() {
        start();
        type("cat", "cat");
        // Text that is only spaces lists all 24 imported words, the same as empty text.
        field.setText("   ");
        AppDriver.idleUntil(() -> AppDriver.words(list).size() == 24);
        assertEquals(24, AppDriver.words(list).size());

        ContentValues row = new ContentValues();
        // 600 more rows make 624 in all, so the empty search below must stop at 500.
        for (int i = 0; i < 600; i++) {
            row.put("word", "extra" + i);
            activity.getContentResolver().insert(DictionaryProvider.dictionaryUri, row);
        }
        field.setText("");
        AppDriver.idleUntil(() -> AppDriver.words(list).size() == 500);
        assertEquals(500, AppDriver.words(list).size());
    }

    @Test
    public void laterQueriesLeaveOneRowPerEntry() throws Exception {
        start();
        // Counts the dictionary rows three times, 200 ms apart, giving any background import time
        // to run; the count must stay at 24, so no run writes a duplicate row.
        for (int query = 0; query < 3; query++) {
            assertEquals(24, AppDriver.column(DictionaryProvider.dictionaryUri, "word", null).size());
            Thread.sleep(200);
        }
        assertEquals(24, AppDriver.column(DictionaryProvider.dictionaryUri, "word", null).size());
    }

    @Test
    public void committedImportReloadsTheListWithoutAKeystroke() {
        start();
        // Rows written as the import writes them, past the provider, which notifies nobody.
        new DictionaryDatabase(activity).getWritableDatabase().execSQL(
                "INSERT INTO dictionary (accent_word, word, definition) VALUES (?, ?, ?)",
                new Object[] {"tree", "tree", "pohon"});
        // Nothing else signals the raw insert; after load() the list must grow to 25 without any
        // text change, with tree appended last at index 24.
        DictionaryLoader.load();
        AppDriver.idleUntil(() -> AppDriver.words(list).size() == 25);
        assertEquals("tree", AppDriver.words(list).get(24));
    }

    @Test
    public void matchModeDialogChecksTheModeAndSavesTheChoice() {
        start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.match_mode_menu_item_free));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView modes = dialog.getListView();
        // Three modes are offered, with the current mode, 0, checked.
        assertEquals(3, modes.getCount());
        assertEquals("Starts with", modes.getItemAtPosition(0));
        assertEquals(0, modes.getCheckedItemPosition());
        // Choosing mode 1 and confirming saves it, so "er" then matches words ending in er: water
        // and teacher.
        modes.performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        type("er", "water", "teacher");
    }

    @Test
    public void voiceMenuAsksTheRecognizerAndItsResultSearches() {
        start();
        String[] languages = {"en", "id"};
        // Popup item 0 asks the recognizer for English ("en") and item 1 for Indonesian ("id").
        for (int item = 0; item < 2; item++) {
            activity.findViewById(R.id.voice_button).performClick();
            ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView());
            menu.performItemClick(null, item, item);

            ShadowActivity.IntentForResult asked =
                    shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
            assertEquals(languages[item], asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
            assertEquals("Say a word", asked.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

            // The recognizer returns two guesses; only the first, cat or kucing, is searched, so
            // the list holds just that word and never cap.
            Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(Arrays.asList(item == 0 ? "cat" : "kucing", "cap")));
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
            type(item == 0 ? "cat" : "kucing", item == 0 ? "cat" : "kucing");
        }
    }

    /**
     * Depth-first search for the first ListView in child order; it returns null if there is none,
     * and a view that is not a ViewGroup ends the loop through the instanceof check.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachPauseCountsOneTowardsTheInterstitialAndTheRateDialog() {
        // The ad field is static and can outlive a test, so it is cleared before the pauses are
        // counted.
        MainActivity.interstitialAd = null;
        // Starting the counter at 13, the first pause leaves the ad unset and the second one loads
        // it, without showing the rate dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_app_inc", 0).edit()
                .putInt("rate_app_inc", 13).commit();
        ActivityController<MainActivity> controller = AppDriver.launch();
        controller.pause().stop().restart();
        assertNull(MainActivity.interstitialAd);
        controller.resume().pause().stop().restart();
        assertNotNull(MainActivity.interstitialAd);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // From 249, the next pause shows the rate dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_app_inc", 0).edit()
                .putInt("rate_app_inc", 249).commit();
        controller.resume().pause().stop().restart();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The rate button opens the store page for this package, closes the dialog and resets the
        // counter to 0.
        rate.findViewById(R.id.more_rate_button).performClick();
        assertEquals(Uri.parse("market://details?id=com.ralbetra.eniddictionaryfree"),
                shadowOf(controller.get()).getNextStartedActivity().getData());
        assertFalse(rate.isShowing());
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("rate_app_inc", 0)
                .getInt("rate_app_inc", -1));
    }

    @Test
    public void clearSearchSettingEmptiesTheFieldOnReturn() {
        start();
        type("cat", "cat");
        // With the setting off, pausing and resuming keeps the typed text.
        controller.pause().resume();
        assertEquals("cat", field.getText().toString());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(PrefKeys.CLEAR_SEARCH, true).commit();
        // With CLEAR_SEARCH on, resume empties the field, and the empty text lists all 24 words
        // again.
        controller.pause().resume();
        assertEquals("", field.getText().toString());
        AppDriver.idleUntil(() -> AppDriver.words(list).size() == 24);
        assertEquals(24, AppDriver.words(list).size());
    }
}
