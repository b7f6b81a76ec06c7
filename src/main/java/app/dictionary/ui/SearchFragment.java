/*
 * Shows a searchable word list. Each text change in the search box restarts loader 0x01.
 * onCreateLoader turns the text and the stored match settings into a LIKE query against the
 * dictionary content provider, and onLoadFinished swaps the resulting cursor into the
 * WordCursorAdapter behind the list. Tapping a row packs that row's word data into a HistoryEntry
 * and opens OneWordActivity. Voice search puts its first recognition result into the search box,
 * so it follows the same query path as typed text. A counter in a private preferences file,
 * incremented in onPause and checked in onStart, decides when to show the rate dialog or an
 * interstitial ad.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.activity.MainActivity;
import com.ralbetra.eniddictionaryfree.activity.OneWordActivity;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import java.util.ArrayList;

import adapter.WordCursorAdapter;
import base.BaseFragment;
import data.HistoryEntry;
import data.SearchSettings;
import dialog.ChoiceDialog;
import prefs.PrefKeys;
import widget.WordItem;


/**
 * Acts as its own loader callbacks, list click listener and text watcher, so the search box, the
 * loader and the list all call back into methods of this one object.
 */
public class SearchFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, TextWatcher, OnKeyListener, KeyboardView.OnKeyboardActionListener{
    private EditText searchEditText;
    private View rootView;
    private ListView listView;
    private Dialog rateDialog;
    private String whereClause;
    private Button closeButton;
    private Button moreButton;

    private AdView adView;

    private SharedPreferences prefs;
    private long clickTime;

    /**
     * Last cursor delivered by the loader; the adapter is given the same cursor in setCursorData.
     */
    private Cursor cursor;
    private String sortOrder;

    /**
     * Search text used by the most recent onCreateLoader call; empty when the loader was started
     * without arguments.
     */
    private String findData;
    private int sourceLanguage;
    /**
     * Match mode index read from SearchSettings: in onCreateLoader, 0 means prefix, 1 means suffix
     * and any other value means substring.
     */
    private int matchMode;
    private final String editTextPrefKey = "spSaveET";
    int counter = 0;
    private ImageButton voiceButton;

    private WordCursorAdapter wordAdapter;



    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event){
        Log.d("TAG","onKey? keyCode="+keyCode);
        return false;
    }



    /**
     * The KeyboardView callbacks below only log or do nothing; none of them changes the search
     * text.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes){

    }


    @Override
    public void onText(CharSequence text) {
        Log.d("TAG","onText? \""+text+"\"");
    }
    @Override
    public void swipeLeft() {
        Log.d("TAG","swipeLeft");
    }
    @Override
    public void swipeRight() {
        Log.d("TAG","swipeRight");
    }
    @Override
    public void swipeDown() {
        Log.d("TAG","swipeDown");
    }
    @Override
    public void swipeUp() {
        Log.d("TAG","swipeUp");
    }
    @Override
    public void onPress(int primaryCode) {
    }
    @Override
    public void onRelease(int primaryCode) {
        Log.d("TAG","onRelease? primaryCode="+primaryCode);
    }


    /**
     * Copy of the count stored under the rate_app_inc key; onPause and onStart both overwrite it
     * from preferences.
     */
    private int rateAppCount = 0;

    private StringBuilder textBuffer = new StringBuilder();

    /**
     * Asks the input method manager to hide the soft keyboard tied to the search box's window
     * token.
     */
    private void hideKeyboard (Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    private void showRateDialog() {
        rateDialog = new Dialog(getActivity());
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Picks one of two dialog layouts by MainActivity.isCompactLayout(); both must contain
        // close_rate_button and more_rate_button for the lookups below.
        if(MainActivity.isCompactLayout()) {
            rateDialog.setContentView(2131492951);
        }else{
            rateDialog.setContentView(2131492922);
        }
        closeButton = rateDialog.findViewById(R.id.close_rate_button);
        moreButton = rateDialog.findViewById(R.id.more_rate_button);
        // Listeners are attached after show(); the buttons already exist because setContentView
        // inflated them above.
        rateDialog.show();
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URI held in a string resource with ACTION_VIEW, then closes the
                // dialog.
                Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(2131820681)));
                startActivity(intent);
                rateDialog.dismiss();
            }
        });
    }

    /**
     * Anchors a popup menu to the voice button. Each of the two recognition items starts the
     * speech recognizer with the free-form language model and a fixed language tag, using request
     * code 100, which onActivityResult matches.
     */
    private void showVoiceMenu(ImageButton voiceButton){
        PopupMenu popupMenu = new PopupMenu(getContext(), voiceButton);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.voice_pl_action:
                        Intent englishIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        englishIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        // The voice_pl_action item requests language tag en.
                        englishIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"en");
                        englishIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(2131820936));
                        // If no activity can handle the recognition intent, the exception is
                        // caught and the tap has no effect.
                        try {
                            startActivityForResult(englishIntent, 100);
                        } catch (ActivityNotFoundException a) {
                        }
                        return true;
                    case R.id.voice_en_action:
                        Intent indonesianIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        indonesianIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        // The voice_en_action item requests language tag id.
                        indonesianIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"id");
                        indonesianIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(2131820936));
                        try {
                            startActivityForResult(indonesianIntent, 100);
                        } catch (ActivityNotFoundException a) {
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        // The menu is inflated after the listener is set and before show(); the item ids handled
        // above must be in that menu resource.
        popupMenu.inflate(2131623946);
        popupMenu.show();
    }
        /**
         * Starts loader 0x01 with no arguments, so the first query runs with empty search text.
         * The adapter starts with no cursor and receives one in onLoadFinished.
         */
        public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getLoaderManager().initLoader(0x01, null, this);
        wordAdapter = new WordCursorAdapter(getActivity(), null);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu, so only this fragment's menu resource
        // shows.
        menu.clear();
        inflater.inflate(2131623940, menu);
    }

     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params of the layout's root element are not
        // resolved against the container.
        rootView = inflater.inflate(2131492937, null);

        listView = rootView.findViewById(R.id.word_list);
        searchEditText = rootView.findViewById(R.id.findEditText);
        // Applies the user's text size preference before the text watcher is attached.
        applyTextSize(searchEditText);
        searchEditText.addTextChangedListener(this);
        // Tapping the right-hand drawable clears the search text.
        searchEditText.setOnTouchListener(new OnTouchListener() {
            final int DRAWABLE_LEFT = 0;
            final int DRAWABLE_TOP = 1;
            final int DRAWABLE_RIGHT = 2;
            final int DRAWABLE_BOTTOM = 3;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. Example: with the
                    // box's right edge at 1000 and a 60-pixel-wide drawable, an ACTION_UP at raw x
                    // 940 or more clears the text.
                    int clearStart = searchEditText.getRight()
                            - searchEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
                            .width();
                    if (event.getRawX() >= clearStart) {
                        searchEditText.setText("");
                        // Returning true consumes the touch, so the EditText does not also handle
                        // it.
                        return true;
                    }
                }
                return false;
            }
        });

        voiceButton = rootView.findViewById(R.id.voice_button);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceMenu(voiceButton);
            }
        });



        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(searchEditText, 0);
        listView.setOnItemClickListener(this);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        View footerView = layoutInflater.inflate(2131493086, null, false);
        listView.addFooterView(footerView);
        // Reuses the adapter made in onCreate, so cursors delivered before or after view creation
        // reach the same list.
        listView.setAdapter(wordAdapter);

        return rootView;
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the match-mode item is handled here and returns true; every other item goes to the
        // superclass.
        switch (menuItem.getItemId()) {
            case R.id.match_mode_menu_item_free:
                showMatchModeDialog();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This adds one to the stored count on each onPause, and onStart reads the count later.
        hideKeyboard(getActivity(),searchEditText);

        SharedPreferences settings = getActivity().getSharedPreferences("rate_app_inc", Context.MODE_PRIVATE);
        // Because onStart resets the count to 0 when it reaches 250, the next pause here writes 1.
        rateAppCount = settings.getInt("rate_app_inc", 0) + 1;
        settings.edit().putInt("rate_app_inc", rateAppCount).apply();
    }
        @Override
        public void onResume() {
            super.onResume();
            setTitle(2131820941);

        // The ad view is looked up, and a new request is built and loaded, on every resume.
        adView = rootView.findViewById(R.id.adView);
          AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);



        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // When the clear-search preference is on, emptying the box fires onTextChanged,
                // which restarts the loader with no arguments.
                boolean clearSearch = prefs.getBoolean(PrefKeys.CLEAR_SEARCH, false);
                if (clearSearch) {
                    searchEditText.setText("");
                }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Requests the keyboard again on return to this screen, since onPause hid it.
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }

    @Override
    public void onStart(){
        super.onStart();


        // The rate dialog appears at the 250th count, an interstitial at every other multiple of 15.
        SharedPreferences settings = getActivity().getSharedPreferences("rate_app_inc", Context.MODE_PRIVATE);
        // The count is only read here, and onPause does the increment. Example: at a count of 30 an
        // interstitial shows. At 250 the rate dialog shows and the count restarts from 0.
        rateAppCount = settings.getInt("rate_app_inc", 0);
        if(rateAppCount==250){
            showRateDialog();
            rateAppCount = 0;
            settings.edit().putInt("rate_app_inc", rateAppCount).apply();
        }else{
            // The rateAppCount != 0 test stops a count of 0 from showing an interstitial.
            if(rateAppCount%15 == 0 && rateAppCount!=0){
                MainActivity.showInterstitialAd(getActivity());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader resultLoader) {
        // Removes the cursor from the adapter when the loader resets, so the list stops reading
        // the loader's old data.
        wordAdapter.swapCursor(null);
    }

        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

    /**
     * Stores the delivered cursor in the cursor field and hands it to the adapter, which redraws
     * the list from it.
     */
    public void setCursorData(Loader loader, Cursor data) {
            cursor = data;
            wordAdapter.swapCursor(data);
        }

        /**
         * Opens a single-choice dialog preselected with the stored match mode; picking an entry
         * stores its index through SearchSettings. The current query is not rerun, so the new mode
         * takes effect at the next onCreateLoader, for example on the next keystroke.
         */
        public void showMatchModeDialog() {
            matchMode = SearchSettings.getMatchMode(getContext());
            ChoiceDialog.Builder builder = new ChoiceDialog.Builder(getContext());
            builder.title(2131820655).items(2130903044).singleChoice(matchMode,
                    new ChoiceDialog.ChoiceListener() {
                        @Override
                        public boolean onSelection(ChoiceDialog dialog, View view, int which,
                                         CharSequence text) {
                            SearchSettings.setMatchMode(getContext(), which);
                            return true;
                        }
                    }).positiveText(2131820654).show();
        }


        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The raw callback type delivers Object, so the result is cast back to the Cursor
            // produced by the CursorLoader from onCreateLoader.
            setCursorData(loader, (Cursor) data);
        }

        public void onActivityResult(int requestCode, int resultCode,
                                     Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 100:
                    // Only a successful result with data is used; a cancelled recognition leaves
                    // the search text unchanged.
                    if (resultCode == Activity.RESULT_OK && null != data) {

                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // The first entry of EXTRA_RESULTS goes into the box, and the text watcher
                        // then runs the search for it.
                        searchEditText.setText(result.get(0));

                    }
                    break;
            }
        }




    /**
     * The preference stores the size as a string, defaulting to "16". Float.valueOf parses it, so
     * "18" gives 18, and a non-numeric value throws NumberFormatException. setTextSize(float)
     * treats the number as scaled pixels.
     */
    void applyTextSize(EditText textView){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        float size = Float.valueOf(preferences.getString("text_list_preference", "16"));
        textView.setTextSize(size);
    }




        @Override
        public Loader onCreateLoader(int id, Bundle args) {

            // Reads the settings again on every creation, so each restartLoader picks up changes
            // to match mode or exact match.
            sourceLanguage = SearchSettings.getSourceLanguage(getContext());
            matchMode = SearchSettings.getMatchMode(getContext());
            findData = "";
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (args != null) {
                findData = args.getString("FIND_DATA");
            }

            // Orders by _id and appends LIMIT 500 to the sort string, which caps the rows when the
            // provider places it into SQL as given.
            sortOrder = "_id LIMIT 500";

            prefs.getBoolean(PrefKeys.DIACRITICS, false);
            boolean exactMatch = prefs.getBoolean(PrefKeys.EXACT_MATCH, false);
            // Both placeholders get the same argument, so a row matches on either accent_word or
            // word.
            whereClause = "accent_word LIKE ? OR word LIKE ? ";

            String[] selectionArgs;
            // Exact match passes the text with no added wildcards; when the loader has no
            // arguments, findData is empty.
            if(exactMatch){
                selectionArgs = new String[] {
                        String.valueOf(findData),
                        String.valueOf(findData)
                };

            }

            else{
                // Example for findData "cat": mode 0 gives "cat%" (prefix), mode 1 gives "%cat"
                // (suffix), and any other mode gives "%cat%" (substring). With empty findData,
                // mode 0 yields "%", which matches every row up to the limit.
                if (matchMode == 0) {
                    selectionArgs = new String[]{
                            findData + "%",
                            findData + "%"
                    };
                } else if(matchMode == 1){
                    selectionArgs = new String[]{
                            "%" + findData,
                            "%" + findData
                    };
                } else{
                    selectionArgs = new String[]{
                            "%" + findData + "%",
                            "%" + findData + "%"
                    };
                }


            }
            // A null projection asks the provider for all columns, per the ContentResolver query
            // contract.
            return new CursorLoader(getActivity(), DictionaryProvider.dictionaryUri,
                    null, whereClause, selectionArgs, sortOrder);
        }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {

        clickTime = System.currentTimeMillis();
        // Each row view is cast to WordItem, whose getters supply the word, definition, check
        // state and id for the history entry.
        String wordText = ((WordItem) view).getWord();
        String defText = ((WordItem) view).getDefinition();
        String checkState = ((WordItem) view).getWordsCheckState();
        int wordId = ((WordItem) view).getId();
        HistoryEntry entry = new HistoryEntry(wordText, defText, "history", checkState,wordId, clickTime);
        Intent wordIntent = new Intent(getActivity(), OneWordActivity.class);
        // The entry travels under HistoryEntry's canonical class name, so OneWordActivity must
        // read it with that same key.
        wordIntent.putExtra(HistoryEntry.class.getCanonicalName(),entry);
        startActivity(wordIntent);



    }
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if (isAdded()){
                Bundle args = new Bundle();
                // Blank or whitespace-only text restarts with null args, which leaves findData
                // empty. Other text is sent untrimmed. Restarts happen only while isAdded() is true.
                if(cs.toString().trim().equals("")){
                    // restartLoader reuses id 0x01, so the new query replaces the previous one
                    // instead of starting a second loader.
                    getLoaderManager().restartLoader(0x01, null, this);
                }else {
                    args.putString("FIND_DATA", searchEditText.getText().toString());
                    getLoaderManager().restartLoader(0x01, args, this);
                }
            }

            }


}
