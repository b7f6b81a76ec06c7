/*
 * Lists the user's personal words from the provider's personal URI through a CursorLoader with id
 * 1, ordered by the saved dictionary sort setting. Picking a sort in the options menu saves the
 * setting and restarts the loader; each finished load is kept in the cursor field and handed to
 * the adapter. The floating add button opens the word dialog to insert an entry. A long press
 * opens an edit/delete dialog whose edit path reuses that word dialog to update the row. Dialog
 * views are fields that each new dialog overwrites, so listeners are attached only after the
 * dialog that owns them is built.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.activity.MainActivity;
import com.ralbetra.eniddictionaryfree.activity.OneWordActivity;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import base.BaseFragment;

import adapter.DictionaryAdapter;

import data.HistoryEntry;

import data.SearchSettings;

import db.SortModes;

import db.WordCursor;

import widget.DictionaryItemView;

public class DictionaryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private DictionaryAdapter adapter;
    private ListView listView;

    /**
     * Latest cursor from the loader, read by the long-press and context-menu handlers to look up
     * row ids; null until the first load finishes.
     */
    private Cursor cursor;

    /**
     * These dialog widgets are reassigned each time showWordDialog or onItemLongClick builds a
     * dialog, so handlers always act on the most recent one.
     */
    private Button saveButton;
    private Button cancelButton;

    private Button editButton;
    private Button deleteButton;

    private EditText wordInput;
    private EditText definitionInput;

    /**
     * sortMode mirrors the stored sort setting; sortOrder is the ORDER BY text passed to the
     * loader.
     */
    private String sortMode;
    private String sortOrder;

    /**
     * Row values copied from the cursor when an edit or delete starts; wordId is the _id used in
     * the update and delete selections.
     */
    private int wordId;
    private String word;
    private String definition;

    private View rootView;

    private AdView adView;

    /**
     * Time in milliseconds taken when a dialog opens or a row is tapped; stored as history_time on
     * insert and put into the HistoryEntry on tap.
     */
    private long clickTime;

    /**
     * The dialog currently on screen; dismiss calls in every listener go through this field.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 1 is the same id restartLoader uses on a sort change, so that change replaces
        // this load instead of starting a second one.
        getLoaderManager().initLoader(1, null, this);

        // The adapter starts without a cursor; rows appear once onLoadFinished swaps one in.
        adapter = new DictionaryAdapter(getActivity(), null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.dictionary, menu);

        // Checks the menu item that matches the stored sort; a value equal to neither mode leaves
        // both items unchecked.
        sortMode = SearchSettings.getDictionarySort(requireContext());

        if (sortMode.contentEquals(SortModes.TIME)) {
            menu.findItem(R.id.sort_dictionary_time).setChecked(true);
        } else if (sortMode.contentEquals(SortModes.WORD)) {
            menu.findItem(R.id.sort_dictionary_alphabet).setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout parameters are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.dictionary_layout, null);

        listView = rootView.findViewById(R.id.dictionary_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        // Any NullPointerException while finding the ad view or loading the ad is swallowed, so
        // the list still shows when the layout has no view with that id.
        try {
            adView = rootView.findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException e) {
        }

        FloatingActionButton add = rootView.findViewById(R.id.addButton);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // showWordDialog runs first because it assigns saveButton, cancelButton and the
                // two inputs that the listeners below use.
                showWordDialog("", "");

                saveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // matches("") is true only for an empty string, so input made only of
                        // spaces passes. If either field is empty, a toast is shown and the dialog
                        // stays open.
                        if (wordInput.getText().toString().matches("") ||
                                definitionInput.getText().toString().matches("")) {
                            Toast toast = Toast.makeText(requireContext(), getResources().getString(R.string.word_already_exists), Toast.LENGTH_SHORT);
                            toast.show();

                        } else {
                            // The new row gets history_time from clickTime, the moment the dialog
                            // opened rather than the moment Save was pressed.
                            ContentValues wordValues = new ContentValues();
                            wordValues.put("word", wordInput.getText().toString());
                            wordValues.put("history_time", clickTime);
                            wordValues.put("definition", definitionInput.getText().toString());
                            requireContext().getContentResolver().insert(DictionaryProvider.personalUri, wordValues);
                            dialog.dismiss();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sort item saves its mode, restarts loader 1 so onCreateLoader rebuilds sortOrder,
        // then checks the chosen item.
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                break;
            case R.id.sort_dictionary_alphabet:
                SearchSettings.setDictionarySort(requireContext(), SortModes.WORD);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                break;
            case R.id.sort_dictionary_time:
                SearchSettings.setDictionarySort(requireContext(), SortModes.TIME);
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
        setTitle(R.string.my_dictionary);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader's data is reset; the cursor field keeps its
        // old reference.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        // Routes every finished load through swapCursor so the field and the adapter hold the same
        // cursor.
        swapCursor(loader, newCursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The setting is reread on each loader creation. Example: TIME gives "history_time DESC",
        // newest first; WORD gives "word ASC". Any other value keeps the previous sortOrder, which
        // is null before the first match.
        sortMode = SearchSettings.getDictionarySort(requireContext());

        if (sortMode.contentEquals(SortModes.TIME)) {
            sortOrder = "history_time DESC";
        } else if (sortMode.contentEquals(SortModes.WORD)) {
            sortOrder = "word ASC";
        }

        // A null projection, selection and argument list ask the provider for all columns of all
        // personal rows.
        return new CursorLoader(getActivity(), DictionaryProvider.personalUri, null, null, null, sortOrder);
    }

    /**
     * The field and the adapter must hold the same cursor so that list positions map to cursor
     * rows in the long-press handlers.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor newCursor) {
        cursor = newCursor;
        adapter.swapCursor(newCursor);
    }

    /**
     * Builds and shows the add/edit dialog and assigns the dialog, button and input fields;
     * callers attach the save and cancel listeners after it returns.
     */
    void showWordDialog(String editWord, String editDefinition) {

        clickTime = System.currentTimeMillis();

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Two layouts are used depending on MainActivity.isCompactLayout(); both must define the
        // ids looked up below, or these lookups return null.
        if (MainActivity.isCompactLayout()) {
            dialog.setContentView(R.layout.d_add_word_compact);
        } else {
            dialog.setContentView(R.layout.d_add_word);
        }
        saveButton = dialog.findViewById(R.id.button_add);
        cancelButton = dialog.findViewById(R.id.button_cancel);
        wordInput = dialog.findViewById(R.id.word);
        definitionInput = dialog.findViewById(R.id.definition);
        definitionInput.setVerticalScrollBarEnabled(true);

        // Empty strings give a blank add dialog; values read from the cursor give a prefilled edit
        // dialog.
        wordInput.setText(editWord);
        definitionInput.setText(editDefinition);
        dialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.dictionary_menu_title));
        // Item id 2 is the only id onContextItemSelected handles itself.
        menu.add(0, 2, 0, R.string.detele_from_dictionary);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != 2) {
            return super.onContextItemSelected(item);
        }

        // Deletes the personal row whose _id is at the cursor's current row.
        wordId = WordCursor.getId(cursor);
        getActivity().getContentResolver().delete(DictionaryProvider.personalUri, "_id=?", new String[]{
                "" + wordId,
        });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sets the one_word_ads_pref flag to 1; commit writes synchronously, so the value is
        // stored before the activity starts.
        clickTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("one_word_ads_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("one_word_ads_pref", 1);
        editor.commit();

        DictionaryItemView itemView = (DictionaryItemView) view;

        // Built from the row view, not the cursor; the third argument is null and clickTime
        // records when the row was tapped.
        HistoryEntry entry = new HistoryEntry(itemView.getWord(),
                itemView.getDefinition(),
                null, itemView.getFavoritesCheckState(),
                itemView.getId(), clickTime);

        Intent intent = new Intent(getActivity(), OneWordActivity.class);
        // Keyed by the canonical class name, so the receiving activity must read it with the same
        // key.
        intent.putExtra(HistoryEntry.class.getCanonicalName(), entry);

        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the edit/delete chooser and replaces the dialog and cancelButton fields, so any
        // earlier dialog is no longer reachable through them.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (MainActivity.isCompactLayout()) {
            dialog.setContentView(R.layout.d_edit_delete_compact);
        } else {
            dialog.setContentView(R.layout.d_edit_delete);
        }
        deleteButton = dialog.findViewById(R.id.delete_word);
        editButton = dialog.findViewById(R.id.edit_word);
        cancelButton = dialog.findViewById(R.id.cancel_word);
        dialog.show();

        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cursor is moved to the pressed row only when Edit is tapped, so the values
                // come from whatever cursor is loaded at that moment.
                cursor.moveToPosition(position);
                wordId = WordCursor.getId(cursor);
                word = WordCursor.getWord(cursor);
                definition = WordCursor.getDefinition(cursor);
                // The chooser is dismissed before showWordDialog replaces the dialog field, so
                // later dismiss calls close the word dialog instead.
                dialog.dismiss();

                showWordDialog(word, definition);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (wordInput.getText().toString().matches("") ||
                                definitionInput.getText().toString().matches("")) {
                            Toast toast = Toast.makeText(requireContext(), getResources().getString(R.string.word_already_exists), Toast.LENGTH_SHORT);
                            toast.show();

                        } else {
                            // The update writes only word and definition; history_time keeps its
                            // stored value.
                            ContentValues wordValues = new ContentValues();
                            wordValues.put("word", wordInput.getText().toString());
                            wordValues.put("definition", definitionInput.getText().toString());

                            // The update is limited to the row whose _id equals the wordId
                            // captured when Edit was tapped.
                            requireContext().getContentResolver().update(DictionaryProvider.personalUri, wordValues, "_id=?", new String[]{
                                    "" + wordId,
                            });

                            dialog.dismiss();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves to the pressed row at tap time, then deletes the personal row with that
                // _id.
                cursor.moveToPosition(position);
                wordId = WordCursor.getId(cursor);

                getActivity().getContentResolver().delete(DictionaryProvider.personalUri,
                        "_id=?", new String[] {
                                "" + wordId,
                        });

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
}
