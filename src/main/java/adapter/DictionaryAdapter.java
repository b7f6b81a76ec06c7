/*
 * Turns cursor rows into list rows. newView makes an empty DictionaryItemView, and bindView fills
 * it from the row the cursor stands on, passing the name of the column that holds the table's
 * check flag. Subclasses change only the view class and that column name.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import widget.DictionaryItemView;

/**
 * Binds the rows of the my-dictionary table into DictionaryItemViews.
 */
public class DictionaryAdapter extends CursorAdapter {
    private final String checkColumn;

    public DictionaryAdapter(Context context, Cursor cursor) {
        // The default flag column is check_state, the one the dictionary table holds.
        this(context, cursor, "check_state");
    }

    protected DictionaryAdapter(Context context, Cursor cursor, String checkColumn) {
        // Flags 0 registers neither auto-requery nor a content observer on the cursor.
        super(context, cursor, 0);
        this.checkColumn = checkColumn;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new DictionaryItemView(context);
    }

    /**
     * The cast relies on newView returning a DictionaryItemView, which every adapter here does.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((DictionaryItemView) view).bind(cursor, checkColumn);
    }
}
