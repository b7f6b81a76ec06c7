/*
 * Binds search rows as WordItems. It keeps the default check_state column, the flag column of the
 * dictionary table, and inherits the binding unchanged.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import widget.WordItem;

/**
 * Binds the search results, rows of the dictionary table, into WordItems.
 */
public class WordCursorAdapter extends DictionaryAdapter {

    public WordCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new WordItem(context);
    }
}
