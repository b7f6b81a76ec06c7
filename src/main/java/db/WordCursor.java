/*
 * Reads _id, word and definition from the current row by column name, so these readers work on any
 * table that has these columns.
 */
package db;

import android.database.Cursor;

/**
 * Reads the entry columns of the row a cursor stands on.
 */
public final class WordCursor {

    private WordCursor() {
    }

    /**
     * Throws IllegalArgumentException when the cursor lacks the column.
     */
    public static int getId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    }

    public static String getWord(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("word"));
    }

    public static String getDefinition(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("definition"));
    }
}
