/*
 * Binds history rows as HistoryItemViews, reading the flag from history_check_state, the column
 * the history table holds; the binding itself is inherited unchanged.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import widget.HistoryItemView;

/**
 * Binds the rows of the history table into HistoryItemViews.
 */
public class HistoryAdapter extends DictionaryAdapter {

    public HistoryAdapter(Context context, Cursor cursor) {
        super(context, cursor, "history_check_state");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new HistoryItemView(context);
    }
}
