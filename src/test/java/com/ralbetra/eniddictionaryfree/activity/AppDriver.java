/*
 * Test helpers. launch builds MainActivity from the package's launch intent through the full
 * start-up cycle and waits until the search list shows its 24 words. idleUntil pumps the main
 * looper with short sleeps in between. words and column read back what a list shows or what a
 * table holds.
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralbetra.eniddictionaryfree.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and waits for its loaders and its import. */
final class AppDriver {

    private AppDriver() {
    }

    static ActivityController<MainActivity> launch() {
        // Uses the package's launch intent rather than a bare one, so the activity starts as it
        // does from the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralbetra.eniddictionaryfree");
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launch).setup();
        ListView list = controller.get().findViewById(R.id.word_list);
        // 24 is the number of words the search list shows once the first import has finished.
        idleUntil(() -> words(list).size() == 24);
        assertEquals(24, words(list).size());
        return controller;
    }

    /** Idles the main looper until the condition holds, five seconds at most; callers check. */
    static void idleUntil(BooleanSupplier condition) {
        // 500 rounds with a 10 ms sleep bound the wait near five seconds, plus the time the looper
        // work itself takes.
        for (int i = 0; i < 500; i++) {
            // Idling runs queued main-thread work, such as loader deliveries, before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The words a list shows, in its order. */
    static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        // Footer rows are skipped; each remaining item is the adapter's cursor moved to that
        // position.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            words.add(row.getString(row.getColumnIndexOrThrow("word")));
        }
        return words;
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The values of one column of a table, "=?"-filtered when a selection is given. */
    static List<String> column(Uri table, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, selection, selection == null ? null : args, "_id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }
}
