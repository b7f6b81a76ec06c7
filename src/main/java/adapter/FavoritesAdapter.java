/*
 * Binds favorites rows as FavoriteItemViews, reading the flag from favorites_check_state, the
 * column the favorites table holds; the binding itself is inherited unchanged.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import widget.FavoriteItemView;

/**
 * Binds the rows of the favorites table into FavoriteItemViews.
 */
public class FavoritesAdapter extends DictionaryAdapter {

    public FavoritesAdapter(Context context, Cursor cursor) {
        super(context, cursor, "favorites_check_state");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new FavoriteItemView(context);
    }
}
