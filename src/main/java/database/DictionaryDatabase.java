/*
 * Creates the app's SQLite schema in the dictionary file. onCreate runs only when that file is
 * first created at version 1, and onUpgrade makes no change.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The five tables that DictionaryProvider serves. The check-state columns hold the strings
 * "true" and "false"; the history and favorites rows take the _id of their dictionary word.
 */
public class DictionaryDatabase extends SQLiteOpenHelper {
    private static final String NAME = "dictionary.db";
    private static final int VERSION = 1;

    public DictionaryDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The dictionary and personal tables number their own rows. The history and favorites
        // tables declare a plain integer key, so a row can be inserted with its dictionary word's
        // _id, as the tests do.
        db.execSQL("CREATE TABLE dictionary (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "accent_word TEXT, word TEXT, definition TEXT, check_state TEXT)");
        // Indexes word so that lookups and sorts by word need not scan the whole table.
        db.execSQL("CREATE INDEX dictionary_word ON dictionary (word)");
        db.execSQL("CREATE TABLE dict_history (_id INTEGER PRIMARY KEY, word TEXT, "
                + "definition TEXT, history_time INTEGER, history_check_state TEXT)");
        db.execSQL("CREATE TABLE dict_empty (_id INTEGER PRIMARY KEY)");
        // Each check column's name matches what an adapter passes to DictionaryItemView; for
        // example, FavoritesAdapter passes favorites_check_state.
        db.execSQL("CREATE TABLE dict_favorites (_id INTEGER PRIMARY KEY, word TEXT, "
                + "definition TEXT, favorites_time INTEGER, favorites_check_state TEXT)");
        db.execSQL("CREATE TABLE dict_personal (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "word TEXT, definition TEXT, history_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
