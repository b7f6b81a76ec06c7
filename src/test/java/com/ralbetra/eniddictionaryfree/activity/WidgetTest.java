/*
 * Robolectric tests for the home-screen widget. Each test calls AppDriver.launch, then place()
 * writes the widget source preference and creates a widget through the shadowed AppWidgetManager.
 * The tests then read the widget's TextViews, or press refresh, which runs the main looper and
 * re-reads the views. The tests pair source "2" with historyUri and "3" with favoritesUri. The
 * fields manager, id and widget are only set by place(), so it must run before shown() or
 * refresh().
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;
import com.ralbetra.eniddictionaryfree.widget.MyWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HomeScreenWidgets.class)
public class WidgetTest {

    /**
     * The home screen's widget manager, which also applies an update sent to the provider, and
     * a partial update on top of the views shown.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreenWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends an update addressed to the provider's component to every widget id it owns,
            // through the id-based overload, so that update also replaces the views the test
            // reads.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Reapplies the actions on top of each widget's current view instead of building a new
            // one, so views the update does not touch keep their content.
            for (int id : ids) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    private ShadowAppWidgetManager manager;
    private int id;
    /**
     * A full update recreates the view, so this must be fetched again after every update;
     * refresh() does this.
     */
    private View widget;

    private void place(String source) {
        // commit() writes synchronously, so the provider already sees the chosen source when
        // createWidget runs its update.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("widget_list_preference", source).commit();
        manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // A full update builds the widget anew from its views alone, as a home screen does.
        manager.setAlwaysRecreateViewsDuringUpdate(true);
        // Creates the widget and runs the provider's update for it, so the view read next already
        // shows an entry.
        id = manager.createWidget(MyWidgetProvider.class, R.layout.widget_example);
        widget = manager.getViewFor(id);
    }

    private String shown(int id) {
        // Only works for ids of TextViews; any other view type fails the cast.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void insert(Uri table, int id, String word, String definition) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("word", word);
        row.put("definition", definition);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
    }

    private void refresh() {
        // performClick returns true only when a click handler is set, so this also checks that the
        // refresh button is wired.
        assertTrue(widget.findViewById(R.id.refresh).performClick());
        // Runs the work the click posted, so the provider's update finishes before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        widget = manager.getViewFor(id);
    }

    @Test
    public void placedWidgetShowsADictionaryEntryAndOpensTheApp() {
        AppDriver.launch();
        List<String> words = AppDriver.column(DictionaryProvider.dictionaryUri, "word", null);
        place("1");
        String word = shown(R.id.word_text);
        assertTrue(words.contains(word));
        // Spaces are stripped on both sides, including non-breaking ones, because the widget adds
        // line breaks and indents to the definition; only the characters are compared.
        assertEquals(AppDriver.column(DictionaryProvider.dictionaryUri, "definition", "word=?",
                word).get(0).replace(" ", ""), shown(R.id.text).replaceAll("[\\s\u00a0]", ""));

        // Clicking the whole layout should launch MainActivity, which is recorded as the next
        // started activity.
        widget.findViewById(R.id.widget_linear_layout).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void refreshShowsAnotherEntryOfTheChosenSource() {
        AppDriver.launch();
        insert(DictionaryProvider.historyUri, 5, "cat", "kucing");
        place("2");
        assertEquals("cat", shown(R.id.word_text));

        insert(DictionaryProvider.favoritesUri, 3, "book", "buku");
        // The source changes without placing a new widget, so the refresh must read the preference
        // again to show the favorite.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("widget_list_preference", "3").commit();
        refresh();
        assertEquals("book", shown(R.id.word_text));
        assertEquals("buku", shown(R.id.text).replace('\u00a0', ' ').trim());
        assertEquals("", shown(R.id.message));
    }

    @Test
    public void emptySourceLeavesLoading() {
        AppDriver.launch();
        place("3");
        // With no favorite inserted, the refresh finds nothing and leaves the loading message with
        // an empty word.
        refresh();
        assertEquals("Loading...", shown(R.id.message));
        assertEquals("", shown(R.id.word_text));
    }

    /** The favorite shown alone by a newly placed widget, its spaces plain. */
    private Spanned formatted(String word, String definition) {
        // Clears all favorites so the new row is the only one the widget can pick; formatted() may
        // run twice in one test.
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(DictionaryProvider.favoritesUri, null, null);
        insert(DictionaryProvider.favoritesUri, 1, word, definition);
        // Places a fresh widget, replacing manager, id and widget.
        place("3");
        return (Spanned) ((TextView) widget.findViewById(R.id.text)).getText();
    }

    @Test
    public void formatDefinitionMarksHeadingsSensesBracketsAndExpressionLines() {
        AppDriver.launch();
        Spanned text = formatted("light",
                "I n. 1) cahaya 2) lampu (di rumah) II adj. 1. ringan 2. terang ~ year tahun");
        // In the expected text, Roman-numeral headings and numbered senses start lines. Senses
        // marked "1)" are indented three spaces, "1." stands alone with its gloss indented five
        // spaces, and "2. terang ~ year tahun" stays on one line.
        assertEquals("I n. \n   1) cahaya \n   2) lampu (di rumah) \nII adj. \n1. \n     ringan"
                + " \n2. terang ~ year tahun", text.toString().replace('\u00a0', ' '));
        // Headings share one color, ")" senses take a second color and "." senses a third.
        assertEquals(0xFFEE0000, color(text, "I n."));
        assertEquals(0xFFEE0000, color(text, "II"));
        assertEquals(0xFF4169E1, color(text, "2)"));
        assertEquals(0xFF458B00, color(text, "2."));

        // A Cyrillic headword: its tokens open the lines, a Latin one closes a line's run.
        assertEquals("   дом house \n     дома at home",
                formatted("дом", "дом house дома at home").toString().replace('\u00a0', ' '));
    }

    @Test
    public void eachRefreshShowsOnlyItsOwnEntry() {
        AppDriver.launch();
        String placed = formatted("good", "I adj. 1) baik 2) bagus II n. kebaikan").toString();
        refresh();
        refresh();
        Spanned text = (Spanned) ((TextView) widget.findViewById(R.id.text)).getText();
        // Two refreshes must leave exactly the placed text, not text added onto it.
        assertEquals(placed, text.toString());
        assertEquals(0xFFEE0000, color(text, "I adj."));
        // The layout must stay clickable after partial updates.
        assertTrue(widget.findViewById(R.id.widget_linear_layout).performClick());
    }

    private static int color(Spanned text, String token) {
        // Uses the first occurrence of the token and reads the first color span over its first
        // character.
        int at = text.toString().indexOf(token);
        return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
