/*
 * Exercises OneWordActivity, the screen for a single dictionary entry. A test reaches it either
 * through openFromSearch, which types into MainActivity and turns the intent from the tapped row
 * into a new activity, or through open with a hand-built HistoryEntry. The formatted definition,
 * the side panel filled by tapping a word, the favorite boxes, sharing, copying and speech are
 * then checked against the provider's tables, the shadowed clipboard, toasts and TextToSpeech. The
 * fields hold the most recently opened activity, and the tap, color and bold helpers locate text
 * by the first occurrence of a token in a Spanned.
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import data.HistoryEntry;
import prefs.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class OneWordTest {

    /**
     * Controller of the most recently opened activity; starSurvivesLeavingAndReturning drives its
     * lifecycle.
     */
    private org.robolectric.android.controller.ActivityController<OneWordActivity> controller;
    private OneWordActivity activity;
    /**
     * Definition view of the current activity, replaced on every open.
     */
    private TextView fullText;

    /** Opens the word screen with the intent a list sends. */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(OneWordActivity.class, intent).setup();
        activity = controller.get();
        fullText = activity.findViewById(R.id.fullText);
        // Waits, through AppDriver.idleUntil, until the definition has been written into fullText,
        // so callers never read an empty view.
        AppDriver.idleUntil(() -> fullText.length() > 0);
    }

    /**
     * Builds the HistoryEntry extra directly, without a search behind it;
     * entryFromAnotherListIsNotRecordedInHistory shows that such an entry is not written to
     * history.
     */
    private void open(String word, String definition, String checkState, int id) {
        open(new Intent(RuntimeEnvironment.getApplication(), OneWordActivity.class).putExtra(
                HistoryEntry.class.getCanonicalName(),
                new HistoryEntry(word, definition, null, checkState, id, 7L)));
    }

    /** Searches from the app's start and taps the first row, as a user opens an entry. */
    private void openFromSearch(String word) {
        MainActivity main = AppDriver.launch().get();
        ListView list = main.findViewById(R.id.word_list);
        ((EditText) main.findViewById(R.id.findEditText)).setText(word);
        // The list must hold exactly the one word, so that row 0 is the entry being opened.
        AppDriver.idleUntil(() -> AppDriver.words(list).equals(Collections.singletonList(word)));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // The click only records the intent on the shadow and starts nothing, so the captured
        // intent is used to build the activity here.
        open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Clicks the ClickableSpan covering the first character of the word's first occurrence; if no
     * span covers that character, indexing the empty array throws.
     */
    private static void tap(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(word);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    private static int color(Spanned text, String token) {
        int at = text.toString().indexOf(token);
        return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static boolean bold(Spanned text, String token) {
        int at = text.toString().indexOf(token);
        StyleSpan[] styles = text.getSpans(at, at + 1, StyleSpan.class);
        // True only when exactly one StyleSpan covers the character and it is BOLD, so bold
        // stacked with another style does not count.
        return styles.length == 1 && styles[0].getStyle() == Typeface.BOLD;
    }

    @Test
    public void entryFromSearchShowsTheFormattedDefinitionAndIsRecordedInHistory() {
        openFromSearch("house");

        assertEquals("Word", activity.getSupportActionBar().getTitle());
        assertEquals("house", ((TextView) activity.findViewById(R.id.word)).getText().toString());
        // The search entry's definition is reformatted before display: the sense "1)" is moved
        // onto its own line after the part of speech, indented by three spaces.
        assertTrue(fullText.getText().toString().startsWith("I n.\n\n   1) rumah (tempat tinggal)"));
        assertEquals(Collections.singletonList("house"),
                AppDriver.column(DictionaryProvider.historyUri, "word", null));
        // The panel stays hidden until a word in the definition is tapped.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rightPanel).getVisibility());

        // Up finishes this activity rather than starting another screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryFromAnotherListIsNotRecordedInHistory() {
        // The app is launched first so the import has run before the entry opens, which makes the
        // empty history a result of the entry and not of a missing table.
        AppDriver.launch();
        open("cat", "kucing", "false", 5);
        assertEquals(Collections.emptyList(),
                AppDriver.column(DictionaryProvider.historyUri, "word", null));
    }

    @Test
    public void definitionFormattingMarksSensesHeadingsBracketsAndMarkers() {
        // Traced from the expected string: each "n)" sense starts a paragraph indented three
        // spaces, "II adj." starts its own paragraph, the markers ◊ and • are dropped and the text
        // after each becomes a line indented four spaces, "{fisika}" opens a paragraph, and "a)"
        // and "b)" go on lines indented six.
        open("light", "I n. 1) cahaya 2) lampu II adj. 1. ringan 2. terang (warna, cahaya) "
                + "◊ lighthouse mercusuar • ~ year tahun {fisika} a) satu b) dua", "false", 11);
        Spanned text = (Spanned) fullText.getText();

        // A Latin word after a marker opens an expression line.
        assertEquals("I n.\n\n   1) cahaya\n\n   2) lampu\n\nII adj.\n\n1.\n      ringan\n\n2. terang"
                + " (warna, cahaya)\n    lighthouse mercusuar\n    ~ year tahun\n\n {fisika}"
                + "\n      a) satu\n      b) dua", text.toString());
        int headword = activity.getResources().getColor(R.color.headword);
        assertEquals(headword, color(text, "I n."));
        assertEquals(headword, color(text, "II"));
        assertEquals(headword, color(text, "lighthouse"));
        assertEquals(activity.getResources().getColor(R.color.sense_number), color(text, "2)"));
        assertEquals(activity.getResources().getColor(R.color.sense_dot), color(text, "2."));
        // Bold covers the Roman numeral, the dotted number and the whole "a) satu" sub-sense, but
        // not bracketed notes.
        assertTrue(bold(text, "II") && bold(text, "1.") && bold(text, "a) satu"));
        assertFalse(bold(text, "(warna"));

        // A doubled marker must not leave anything behind; only the ending " makan" is checked.
        open("rumah", "rumah •• makan", "false", 19);
        assertTrue(fullText.getText().toString().endsWith(" makan"));
    }

    @Test
    public void tappedWordShowsItsEntryOrNotFoundAndCloseHidesThePanel() {
        openFromSearch("house");
        View panel = activity.findViewById(R.id.rightPanel);
        TextView panelText = activity.findViewById(R.id.defText);

        // tempat has no entry in the imported dictionary, so the tap only shows a toast and the
        // panel stays hidden.
        tap(fullText, "tempat");
        assertEquals("The word is not in the dictionary", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());

        tap(fullText, "rumah");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("rumah", ((TextView) activity.findViewById(R.id.tappedWord)).getText().toString());
        // The panel shows the tapped word's own definition, formatted like the main text with
        // four-space expression lines.
        assertTrue(panelText.getText().toString().startsWith("    house, home\n    ~ sakit"));

        // Words inside the panel can be tapped too: home finds no entry and leaves the panel on
        // rumah, while house replaces it.
        tap(panelText, "home");
        assertEquals("rumah", ((TextView) activity.findViewById(R.id.tappedWord)).getText().toString());
        tap(panelText, "house");
        assertEquals("house", ((TextView) activity.findViewById(R.id.tappedWord)).getText().toString());

        activity.findViewById(R.id.closePanelBut).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void favoriteBoxesWriteTheFavoriteAndBothFlags() {
        openFromSearch("house");
        CheckBox favorite = activity.findViewById(R.id.favBox);
        assertFalse(favorite.isChecked());

        favorite.performClick();
        assertEquals(Collections.singletonList("house"),
                AppDriver.column(DictionaryProvider.favoritesUri, "word", null));
        assertEquals(Collections.singletonList("true"),
                AppDriver.column(DictionaryProvider.dictionaryUri, "check_state", "_id=?", "1"));
        assertEquals(Collections.singletonList("true"),
                AppDriver.column(DictionaryProvider.historyUri, "history_check_state", null));

        // The panel's own star, accentFavBox, favorites the panel word, rumah at _id 19, in
        // addition to house.
        tap(fullText, "rumah");
        ((CheckBox) activity.findViewById(R.id.accentFavBox)).performClick();
        assertEquals(Arrays.asList("house", "rumah"),
                AppDriver.column(DictionaryProvider.favoritesUri, "word", null));
        assertEquals(Collections.singletonList("true"),
                AppDriver.column(DictionaryProvider.dictionaryUri, "check_state", "_id=?", "19"));

        // Unchecking removes only house and sets both of its flags back to the string "false";
        // rumah stays a favorite.
        favorite.performClick();
        assertEquals(Collections.singletonList("rumah"),
                AppDriver.column(DictionaryProvider.favoritesUri, "word", null));
        assertEquals(Collections.singletonList("false"),
                AppDriver.column(DictionaryProvider.dictionaryUri, "check_state", "_id=?", "1"));
        assertEquals(Collections.singletonList("false"),
                AppDriver.column(DictionaryProvider.historyUri, "history_check_state", null));

        // Searched again, the starred word opens with its box checked.
        openFromSearch("rumah");
        // The box's initial state is read from the stored check_state of the entry being opened.
        assertTrue(((CheckBox) activity.findViewById(R.id.favBox)).isChecked());
    }

    @Test
    public void panelLookupKeepsTheScreensWordForItsStar() {
        openFromSearch("house");
        tap(fullText, "rumah");
        ((CheckBox) activity.findViewById(R.id.favBox)).performClick();
        assertEquals(Collections.singletonList("house"),
                AppDriver.column(DictionaryProvider.favoritesUri, "word", null));
    }

    @Test
    public void panelStarTakesTheShownRowOfAWordWithTwoRows() {
        openFromSearch("house");
        ContentValues row = new ContentValues();
        row.put("_id", 200);
        row.put("word", "rumah");
        row.put("definition", "dwelling");
        row.put("check_state", "true");
        activity.getContentResolver().insert(DictionaryProvider.dictionaryUri, row);
        tap(fullText, "rumah");
        CheckBox star = activity.findViewById(R.id.accentFavBox);
        assertFalse(star.isChecked());
        star.performClick();
        assertEquals(Collections.singletonList("19"),
                AppDriver.column(DictionaryProvider.favoritesUri, "_id", null));
        assertEquals(Collections.singletonList("true"),
                AppDriver.column(DictionaryProvider.dictionaryUri, "check_state", "_id=?", "200"));
    }

    @Test
    public void starSurvivesLeavingAndReturning() {
        openFromSearch("house");
        ((CheckBox) activity.findViewById(R.id.favBox)).performClick();
        controller.pause().stop().restart().start().resume();
        assertTrue(((CheckBox) activity.findViewById(R.id.favBox)).isChecked());
        assertEquals(Collections.singletonList("house"),
                AppDriver.column(DictionaryProvider.favoritesUri, "word", null));
    }

    @Test
    public void shareAfterAPanelLookupSendsTheScreensText() {
        openFromSearch("house");
        // Captured before the tap; the share action wraps its intent in a chooser, hence the
        // EXTRA_INTENT unwrapping below.
        String own = "house\n\n" + fullText.getText();
        tap(fullText, "rumah");
        shadowOf(activity).clickMenuItem(R.id.menu_share_content);
        assertEquals(own, shadowOf(activity).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void secondPanelLookupReadsAsTheEntrysOwnScreen() {
        openFromSearch("house");
        TextView panelText = activity.findViewById(R.id.defText);
        tap(fullText, "rumah");
        tap(panelText, "makan");
        String panel = panelText.getText().toString();
        open("makan", "1) to eat 2) to take (time) ◊ ~ pagi breakfast", null, 20);
        assertEquals(fullText.getText().toString(), panel);
    }

    @Test
    public void tappedWordIsSpokenInTheLanguageOfItsId() {
        openFromSearch("house");
        // A tempat row with _id 125400 is added, so the tap now finds an entry, and the speech
        // language is taken from the row that was found.
        ContentValues row = new ContentValues();
        row.put("_id", 125400);
        row.put("word", "tempat");
        row.put("accent_word", "tempat");
        row.put("definition", "place");
        activity.getContentResolver().insert(DictionaryProvider.dictionaryUri, row);
        tap(fullText, "tempat");
        activity.findViewById(R.id.speakTappedButton).performClick();
        assertEquals(new Locale("id"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getCurrentLanguage());
    }

    @Test
    public void shareCopyAndSpeak() {
        openFromSearch("house");

        shadowOf(activity).clickMenuItem(R.id.menu_share_content);
        Intent shared = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        // The share subject is the headword followed by the app's title, and the text is the
        // headword, a blank line and the formatted definition.
        assertEquals("house — English–Indonesian Dictionary",
                shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("house\n\n" + fullText.getText(), shared.getStringExtra(Intent.EXTRA_TEXT));

        // The selection callback is called directly with a do-nothing ActionMode, standing for the
        // menu the system would show.
        ActionMode.Callback selection = fullText.getCustomSelectionActionModeCallback();
        ActionMode mode = new NoActionMode();
        fullText.requestFocus();
        selection.onActionItemClicked(mode, new RoboMenuItem(android.R.id.shareText));
        // With no selection, sharing only shows a toast and starts nothing.
        assertEquals("Nothing is selected", ShadowToast.getTextOfLatestToast());

        int at = fullText.getText().toString().indexOf("rumah");
        // at + 5 covers exactly the five letters of rumah, so share, copy and speak all receive
        // that word.
        Selection.setSelection((android.text.Spannable) fullText.getText(), at, at + 5);
        selection.onActionItemClicked(mode, new RoboMenuItem(android.R.id.shareText));
        assertEquals("rumah", shadowOf(activity).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        selection.onActionItemClicked(mode, new RoboMenuItem(android.R.id.copy));
        assertEquals("rumah", ((ClipboardManager) activity.getSystemService(
                Context.CLIPBOARD_SERVICE)).getText().toString());
        selection.onActionItemClicked(mode, new RoboMenuItem(R.id.speak_indonesian));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("rumah", speech.getLastSpokenText());

        // The word button speaks the headword and the tapped button speaks the panel word, both
        // through the same TextToSpeech instance.
        activity.findViewById(R.id.speakWordButton).performClick();
        assertEquals("house", speech.getLastSpokenText());
        tap(fullText, "rumah");
        activity.findViewById(R.id.speakTappedButton).performClick();
        assertEquals("rumah", speech.getLastSpokenText());
    }

    @Test
    public void longDefinitionShowsProgressUntilParsed() {
        // "kata panjang " is 13 characters, so the loop stops after 193 appends at 2509
        // characters, just past 2500.
        StringBuilder definition = new StringBuilder();
        while (definition.length() < 2500) {
            definition.append("kata panjang ");
        }
        org.robolectric.android.controller.ActivityController<OneWordActivity> controller =
                Robolectric.buildActivity(OneWordActivity.class, new Intent(
                        RuntimeEnvironment.getApplication(), OneWordActivity.class).putExtra(
                        HistoryEntry.class.getCanonicalName(),
                        new HistoryEntry("long", definition.toString(), null, null, 1, 7L)))
                .create();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.start().resume();
        // After start and resume the looper is driven until the dialog closes, which marks the end
        // of parsing.
        AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nightSettingPicksTheThemeAndStatusBar() {
        open("cat", "kucing", null, 5);
        // Without the preference the window gets the day status-bar color.
        assertEquals(0xFF0D47A1, activity.getWindow().getStatusBarColor());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PrefKeys.NIGHT_MODE, true).commit();
        // A new activity is built after the commit; the theme and status bar are chosen when the
        // activity is created, so the first one keeps its color.
        open("cat", "kucing", null, 5);
        assertEquals(0xFF212121, activity.getWindow().getStatusBarColor());
    }

    /** The selection's action mode, which the callback only finishes. */
    private static final class NoActionMode extends ActionMode {
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
