/*
 * A DictionaryItemView whose getWordsCheckState returns the flag that bind stored, which a
 * WordCursorAdapter reads from check_state.
 */
package widget;

import android.content.Context;

/**
 * A row of the search list.
 */
public class WordItem extends DictionaryItemView {

    public WordItem(Context context) {
        super(context);
    }

    public String getWordsCheckState() {
        return getFavoritesCheckState();
    }
}
