/*
 * Reads a favorite's word id from the _id column, the same column WordCursor reads, since a
 * favorite shares its word's key.
 */
package db;

import android.database.Cursor;

/**
 * Reads the favorites row a cursor stands on; a favorite is keyed by its word's _id.
 */
public final class FavoritesCursor {

    private FavoritesCursor() {
    }

    public static int getWordId(Cursor cursor) {
        return WordCursor.getId(cursor);
    }
}
