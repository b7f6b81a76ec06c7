/*
 * Lists favorite words from the provider's favorites URI through a CursorLoader with id 1, ordered
 * by the saved favorites sort setting; picking a sort in the menu saves it and restarts the
 * loader. Tapping a row opens OneWordActivity with a HistoryEntry built from the row view. A
 * favorite can be removed from the long-press dialog or the context menu. Both paths delete the
 * favorites row, then write "false" to check_state in the dictionary table and to
 * history_check_state in the history table for the same id.
 */
package app.dictionary.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.activity.MainActivity;
import com.ralbetra.eniddictionaryfree.activity.OneWordActivity;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import base.BaseFragment;

import adapter.FavoritesAdapter;

import data.HistoryEntry;

import data.SearchSettings;

import db.SortModes;

import db.FavoritesCursor;

import widget.FavoriteItemView;

public class FavoritesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private FavoritesAdapter adapter;
    private ListView listView;
    /**
     * Latest loaded cursor, used by both removal paths to read the word id; null until the first
     * load finishes.
     */
    private Cursor cursor;

    private Button deleteButton;
    private Button cancelButton;

    private String sortMode;
    private String sortOrder;

    private AdView adView;

    /**
     * Id read through FavoritesCursor.getWordId and used as the _id in the favorites delete and in
     * both flag updates.
     */
    private int wordId;

    /**
     * Time of the last row tap, passed into the HistoryEntry.
     */
    private long clickTime;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same loader id that restartLoader uses on a sort change, so the new order replaces this
        // load.
        getLoaderManager().initLoader(1, null, this);

        // Starts without a cursor; onLoadFinished supplies one.
        adapter = new FavoritesAdapter(getActivity(), null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.favorites, menu);

        // Checks the menu item for the stored sort; a value equal to neither mode leaves both
        // unchecked.
        sortMode = SearchSettings.getFavoritesSort(requireContext());

        if (sortMode.contentEquals(SortModes.TIME)) {
            menu.findItem(R.id.sort_favorites_time).setChecked(true);
        } else if (sortMode.contentEquals(SortModes.WORD)) {
            menu.findItem(R.id.sort_favorites_alphabet).setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.favorites_layout, null);

        listView = rootView.findViewById(R.id.favorites_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        listView.setAdapter(adapter);
        // A NullPointerException from a missing ad view or from the ad load is swallowed so the
        // list still appears.
        try {
            adView = rootView.findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException e) {
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort items save the mode, restart loader 1 so onCreateLoader rebuilds the order, and
        // check the chosen item; home pops the parent back stack.
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                break;
            case R.id.sort_favorites_alphabet:
                SearchSettings.setFavoritesSort(requireContext(), SortModes.WORD);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                break;
            case R.id.sort_favorites_time:
                SearchSettings.setFavoritesSort(requireContext(), SortModes.TIME);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.favorites);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears only the adapter's cursor; the cursor field keeps its last value.
        adapter.swapCursor(null);
    }

    /**
     * The field and the adapter get the same cursor so that a list position matches a cursor row
     * in the delete handler.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor newCursor) {
        cursor = newCursor;
        adapter.swapCursor(newCursor);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        swapCursor(loader, newCursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Example: TIME gives "favorites_time DESC", newest first; WORD gives "word ASC". Any
        // other value keeps the previous sortOrder, null before the first match.
        sortMode = SearchSettings.getFavoritesSort(requireContext());

        if (sortMode.contentEquals(SortModes.TIME)) {
            sortOrder = "favorites_time DESC";
        } else if (sortMode.contentEquals(SortModes.WORD)) {
            sortOrder = "word ASC";
        }

        return new CursorLoader(getActivity(), DictionaryProvider.favoritesUri, null, null, null, sortOrder);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The header is a fixed literal; item id 2 is the only id onContextItemSelected handles.
        menu.setHeaderTitle("Удаление из избранного");
        menu.add(0, 2, 0, R.string.detele_from_favorites);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickTime = System.currentTimeMillis();

        // Sets the one_word_ads_pref flag to 1 with a synchronous commit before the activity
        // starts.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("one_word_ads_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("one_word_ads_pref", 1);
        editor.commit();

        FavoriteItemView itemView = (FavoriteItemView) view;

        // Built from the row view with a null third argument; the favorites check state from the
        // view is passed through.
        HistoryEntry entry = new HistoryEntry(itemView.getWord(),
                itemView.getDefinition(),
                null, itemView.getFavoritesCheckState(),
                itemView.getId(), clickTime);

        Intent intent = new Intent(getActivity(), OneWordActivity.class);
        intent.putExtra(HistoryEntry.class.getCanonicalName(), entry);

        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Two delete layouts depend on MainActivity.isCompactLayout(); both must contain the
        // delete and cancel ids used below.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (MainActivity.isCompactLayout()) {
            dialog.setContentView(R.layout.d_delete_compact);
        } else {
            dialog.setContentView(R.layout.d_delete);
        }
        deleteButton = dialog.findViewById(R.id.delete);
        cancelButton = dialog.findViewById(R.id.cancel);

        dialog.show();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cursor is moved to the pressed row at tap time, and the word id is read from
                // there.
                cursor.moveToPosition(position);
                wordId = FavoritesCursor.getWordId(cursor);

                // The favorites row is deleted first; the two updates then clear the flag in the
                // dictionary and history rows that share this id.
                getActivity().getContentResolver().delete(DictionaryProvider.favoritesUri,
                        "_id=?", new String[] {
                                "" + wordId,
                        });

                ContentValues wordValues = new ContentValues();
                // The flag is stored as the string "false", not as a boolean value.
                wordValues.put("check_state", "false");

                getActivity().getContentResolver().update(DictionaryProvider.dictionaryUri, wordValues, "_id=?", new String[] {
                        "" + wordId,
                });

                ContentValues historyValues = new ContentValues();
                historyValues.put("history_check_state", "false");

                getActivity().getContentResolver().update(DictionaryProvider.historyUri, historyValues, "_id=?", new String[] {
                        "" + wordId,
                });

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Returning true consumes the long press so no item click follows.
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != 2) {
            return super.onContextItemSelected(item);
        }

        // Same removal as the long-press delete, but the id comes from the cursor's current row.
        wordId = FavoritesCursor.getWordId(cursor);

        getActivity().getContentResolver().delete(DictionaryProvider.favoritesUri,
                "_id=?", new String[] {
                        "" + wordId,
                });

        ContentValues wordValues = new ContentValues();
        wordValues.put("check_state", "false");

        getActivity().getContentResolver().update(DictionaryProvider.dictionaryUri, wordValues, "_id=?", new String[] {
                "" + wordId,
        });

        ContentValues historyValues = new ContentValues();
        historyValues.put("history_check_state", "false");

        getActivity().getContentResolver().update(DictionaryProvider.historyUri, historyValues, "_id=?", new String[] {
                "" + wordId,
        });

        return true;
    }
}
