/*
 * Adds nothing to DictionaryItemView; it gives favorites rows a class of their own.
 */
package widget;

import android.content.Context;

/**
 * A row of the favorites list.
 */
public class FavoriteItemView extends DictionaryItemView {

    public FavoriteItemView(Context context) {
        super(context);
    }
}
