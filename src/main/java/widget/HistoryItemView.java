/*
 * A DictionaryItemView whose getHistoryCheckState returns the flag that bind stored, which a
 * HistoryAdapter reads from history_check_state.
 */
package widget;

import android.content.Context;

/**
 * A row of the history list.
 */
public class HistoryItemView extends DictionaryItemView {

    public HistoryItemView(Context context) {
        super(context);
    }

    public String getHistoryCheckState() {
        return getFavoritesCheckState();
    }
}
