/*
 * Builds a two-line row in code, a bold word over a one-line ellipsized definition. bind copies
 * the row's id, word, definition and check flag from the cursor, and the getters hand these back
 * later, so the row can report them without the cursor.
 */
package widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import db.WordCursor;

/**
 * A list row: the word over the first line of its definition. Its id is the row's _id.
 */
public class DictionaryItemView extends LinearLayout {
    private final TextView wordView;
    private final TextView definitionView;
    private String word;
    private String definition;
    private String checkState;

    public DictionaryItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 8 dp to pixels, for example 16 px at a density of 2.0; the cast drops any
        // fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        wordView = new TextView(context);
        wordView.setTypeface(Typeface.DEFAULT_BOLD);
        definitionView = new TextView(context);
        definitionView.setSingleLine(true);
        definitionView.setEllipsize(TextUtils.TruncateAt.END);
        addView(wordView);
        addView(definitionView);
    }

    /** Shows the cursor's row; checkColumn names its favorite flag, which a table may lack. */
    public void bind(Cursor cursor, String checkColumn) {
        // The view id becomes the row's _id, which a long-press listener then receives as the row
        // id.
        setId(WordCursor.getId(cursor));
        word = WordCursor.getWord(cursor);
        definition = WordCursor.getDefinition(cursor);
        // getColumnIndex returns -1 when the table lacks that column, so the flag becomes null
        // instead of throwing.
        int checkIndex = cursor.getColumnIndex(checkColumn);
        checkState = checkIndex < 0 ? null : cursor.getString(checkIndex);
        wordView.setText(word);
        definitionView.setText(definition);
    }

    public String getWord() {
        return word;
    }

    public String getDefinition() {
        return definition;
    }

    public String getFavoritesCheckState() {
        return checkState;
    }
}
