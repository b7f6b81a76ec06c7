/*
 * Lists search history from the provider's history URI through a CursorLoader with id 1, ordered
 * by the saved history sort setting; choosing a sort saves it and restarts the loader. The
 * clear-history menu item deletes every history row. Tapping a row opens OneWordActivity with a
 * HistoryEntry built from the row view and the tap time.
 */
package app.dictionary.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.activity.OneWordActivity;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import base.BaseFragment;

import adapter.HistoryAdapter;

import data.HistoryEntry;

import data.SearchSettings;

import db.SortModes;

import widget.HistoryItemView;

public class HistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private HistoryAdapter adapter;
    private ListView listView;

    /**
     * Latest cursor from the loader, assigned in swapCursor.
     */
    private Cursor cursor;

    private String sortMode;
    private String sortOrder;

    private AdView adView;

    private long clickTime;
    private String logTag = "TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 1 matches the restartLoader calls in onOptionsItemSelected.
        getLoaderManager().initLoader(1, null, this);

        adapter = new HistoryAdapter(getActivity(), null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.history, menu);

        // Checks the item that matches the stored sort; a value equal to neither mode checks
        // nothing.
        sortMode = SearchSettings.getHistorySort(requireContext());

        if (sortMode.contentEquals(SortModes.TIME)) {
            menu.findItem(R.id.sort_history_time).setChecked(true);
        } else if (sortMode.contentEquals(SortModes.WORD)) {
            menu.findItem(R.id.sort_history_alphabet).setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.history_layout, null);

        listView = rootView.findViewById(R.id.history_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // A NullPointerException from a missing ad view or from the ad load is swallowed so the
        // list still shows.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                break;
            case R.id.clear_history:
                // A null selection and null arguments delete all history rows; the loader is not
                // restarted here.
                getActivity().getContentResolver().delete(DictionaryProvider.historyUri, null, null);
                break;
            case R.id.sort_history_alphabet:
                // Each sort item saves its mode and restarts loader 1 so onCreateLoader rebuilds
                // sortOrder with the new setting.
                SearchSettings.setHistorySort(requireContext(), SortModes.WORD);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                break;
            case R.id.sort_history_time:
                SearchSettings.setHistorySort(requireContext(), SortModes.TIME);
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
        setTitle(R.string.Title_HistoryScreen);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void swapCursor(Loader<Cursor> loader, Cursor newCursor) {
        cursor = newCursor;
        adapter.swapCursor(newCursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears only the adapter's cursor; the field keeps its old value.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        swapCursor(loader, newCursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Example: TIME gives "history_time DESC", newest first; WORD gives "word ASC". Any other
        // value keeps the previous sortOrder, null before the first match.
        sortMode = SearchSettings.getHistorySort(requireContext());

        if (sortMode.contentEquals(SortModes.TIME)) {
            sortOrder = "history_time DESC";
        } else if (sortMode.contentEquals(SortModes.WORD)) {
            sortOrder = "word ASC";
        }

        return new CursorLoader(getActivity(), DictionaryProvider.historyUri, null, null, null, sortOrder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickTime = System.currentTimeMillis();

        // Sets the one_word_ads_pref flag to 1; commit writes it synchronously before the activity
        // starts.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("one_word_ads_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("one_word_ads_pref", 1);
        editor.commit();

        HistoryItemView itemView = (HistoryItemView) view;

        // Passes the view's history check state, where the dictionary and favorites lists pass
        // getFavoritesCheckState.
        HistoryEntry searchEntry = new HistoryEntry(itemView.getWord(),
                itemView.getDefinition(), null,
                itemView.getHistoryCheckState(),
                itemView.getId(), clickTime);

        Intent intent = new Intent(getActivity(), OneWordActivity.class);
        // Keyed by the canonical class name, the same key the other list screens use.
        intent.putExtra(HistoryEntry.class.getCanonicalName(), searchEntry);

        startActivity(intent);
    }
}
