/*
 * Shows one dictionary entry handed over in an intent extra. It breaks the definition into
 * coloured, bold and indented pieces and makes every word tappable, so a tap looks the word up in
 * the dictionary provider and shows it in a half-screen panel. onCreate reads the extra and wires
 * the views, and the first onResume creates the speech engine and parses the definition on a
 * worker thread before posting linkifyHeadword to the main thread. A tap runs queryWord, which
 * parses the first matching row with the same parseDefinition and renders it through
 * linkifyDefinition; both parses replace the shared spannedParts and carry lastHeading,
 * previousToken, insideParen and starCount over, so a linkify call shows whatever the latest parse
 * left. Two favourite boxes write the checked state of the screen's word and of the panel's word
 * to the favorites, dictionary and history tables through the content resolver.
 */
package com.ralbetra.eniddictionaryfree.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dialog.ChoiceDialog;
import com.google.android.gms.ads.AdRequest;
import data.HistoryEntry;
import prefs.PrefKeys;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the speech init callback, which picks a language once the engine is ready, and a
 * click listener shared by the two speak buttons, which onClick tells apart by view id.
 */
public class OneWordActivity extends AppCompatActivity implements TextToSpeech.OnInitListener , View.OnClickListener
{
    /**
     * Holds the lookup result only during queryWord, which closes it before returning.
     */
    private Cursor cursor;

    private Toolbar toolbar;

    /**
     * headwordView and fullTextView show the entry passed in; titleView and definitionView show
     * the word looked up in the panel.
     */
    private TextView headwordView, titleView, definitionView, fullTextView;

    /**
     * closeButton hides the panel with an animation; the two speak buttons read the screen's word
     * and the tapped word aloud.
     */
    private Button closeButton, speakWordButton, speakTappedButton;

    private RelativeLayout panel;

    /**
     * favoriteBox tracks the screen's word under wordId; accentFavoriteBox tracks the panel's word
     * under dbId.
     */
    private CheckBox favoriteBox, accentFavoriteBox;

    /**
     * lastHeading, previousToken and token are parser state. parseDefinition does not reset them,
     * so a parse begins with the values the previous parse left; at the first token, previousToken
     * is still the last token of the earlier definition.
     */
    private String lastText = "", lastHeading = "", previousToken = "", token;

    /**
     * Unstyled copy of the main text, built by linkifyHeadword from the same parts as the view, so
     * word boundaries found in it fall on the same offsets as in the view; the share menu item
     * also sends it.
     */
    private StringBuilder plainText;

    /**
     * True from a token holding "(" but no ")" until a token ending in ")", ");", ")," or ").";
     * the tokens in between skip all other formatting. It also carries over from one parse to the
     * next.
     */
    private boolean insideParen = false;

    /**
     * Worker thread that runs the first parse of the screen's definition.
     */
    private Thread loadThread;

    /**
     * The piece built for the current token before it is added to spannedParts.
     */
    private Spannable currentSpan;

    /**
     * tokenIndex counts the tokens of the current parse, from 1. The parser treats the value 1 as
     * the first token of the entry.
     */
    private int starCount, tokenIndex;

    /**
     * Pieces of the latest parse in display order, each a CharSequence. Every parseDefinition call
     * replaces the list, and queryWord, linkifyHeadword and linkifyDefinition read it.
     */
    private ArrayList spannedParts;

    /**
     * word, definition, history and favoritesCheckState come from the intent extra; tappedWord is
     * the lower-cased word last tapped; checkState, accentWord and wordDefinition come from the
     * first row of the panel lookup.
     */
    private String tappedWord , word, definition, history, favoritesCheckState, checkState, accentWord, wordDefinition;

    /**
     * wordId is the row id of the screen's word and dbId that of the panel's word; both choose the
     * speech language and key the favourites writes. definitionLength is the length of the
     * screen's definition.
     */
    private int wordId, dbId, tappedId, definitionLength;

    /**
     * Time from the intent extra, written as history_time and as favorites_time for both boxes,
     * the panel's word included.
     */
    private long timestamp;

    private TextToSpeech tts;

    /**
     * Exists only when definitionLength is 2500 or more, the same test parseDefinition applies
     * before dismissing it.
     */
    private ChoiceDialog progressDialog;

    /**
     * All rows of the latest panel lookup, in cursor order; index 0 is the row that is shown.
     */
    private ArrayList accentWords, definitions;

    /**
     * pauseMarker stays empty until the first onPause; onResume creates the speech engine and
     * parses only while it is empty, so coming back from a pause keeps the engine and the text
     * already built.
     */
    private  String pauseMarker = "", pendingFooter = "", pendingHeader = "";

    //ads
    private AdView adView;

    /**
     * Set by queryWord; the tap handlers open the panel only when it is true.
     */
    private boolean hasResults = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView, since views take their styling from the theme
        // when they are inflated.
        if(isNightMode())
        {
            setTheme(2131886371);
        }
        else
        {
            setTheme(2131886373);
        }

        setContentView(2131492934);

        toolbar = findViewById(R.id.oneWordToolbar);

        // The toolbar setup runs only when the layout has a view with that id.
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(2131820872);
            // The up arrow shown here is handled in onOptionsItemSelected, which finishes the
            // screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(2131230847);
            toolbar.setTitleTextColor(this.getResources().getColor(2131100576));
        }

        // Stores 0 in the ad preference each time the screen is created.
        initializeAdButton();

        // The caller must pass a HistoryEntry under its canonical class name. Without it the extra is
        // null and the reads below throw.
        HistoryEntry wordExtras = getIntent().getParcelableExtra(HistoryEntry.class.getCanonicalName());

        word = wordExtras.word;
        definition = wordExtras.definition;
        // Kept as the screen's definition length; parseDefinition checks it at its end, even when
        // it is parsing the panel's definition.
        definitionLength = definition.length();
        history = wordExtras.history;
        favoritesCheckState = wordExtras.checkState;
        wordId = wordExtras.id;
        timestamp = wordExtras.time;

        headwordView = findViewById(R.id.word);
        fullTextView = findViewById(R.id.fullText);
        favoriteBox = findViewById(R.id.favBox);
        panel = findViewById(R.id.rightPanel);
        definitionView = findViewById(R.id.defText);
        titleView = findViewById(R.id.tappedWord);
        accentFavoriteBox = findViewById(R.id.accentFavBox);
        closeButton = findViewById(R.id.closePanelBut);
        speakWordButton = findViewById(R.id.speakWordButton);
        speakTappedButton = findViewById(R.id.speakTappedButton);

        // Both buttons go to this activity's onClick, which switches on the view id.
        speakWordButton.setOnClickListener(this);
        speakTappedButton.setOnClickListener(this);

        // The panel starts hidden, with no animation.
        hidePanel(false);

        updateStatusBarColor();

        // A definition of 2500 characters or more gets an indeterminate progress dialog, which
        // parseDefinition dismisses when the parse ends.
        if (definitionLength >= 2500)
        {
            progressDialog = new ChoiceDialog.Builder(this)
                    .content(getResources().getString(2131820695))
                    .progress(true, 0).show();
        }

        fullTextView.setTextIsSelectable(true);
        // linkifyHeadword later replaces this with a link movement method so the word spans
        // receive taps.
        fullTextView.setMovementMethod(new ScrollingMovementMethod());

        // Adds two speak actions to the selection menu; share, speak and copy each act on the
        // trimmed selection and then close the menu.
        fullTextView.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {

                switch (item.getItemId())
                {
                    case android.R.id.shareText:

                        // shareText refuses an empty selection with a toast.
                        shareText(String.valueOf(getSelectedText(fullTextView)));
                        mode.finish();
                        return true;

                    case R.id.speak_english:

                        // The language result is only logged; speaking goes ahead whatever it is.
                        int result = tts.setLanguage(Locale.ENGLISH);

                        speak(getSelectedText(fullTextView));

                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                        {
                            Log.e("TTS", "This Language is not supported");
                        }

                        mode.finish();

                        return true;

                    case R.id.speak_indonesian:

                        // Same as the English action, but with the locale built from the "id"
                        // language code.
                        result = tts.setLanguage(new Locale("id"));

                        speak(getSelectedText(fullTextView));

                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                        {
                            Log.e("TTS", "This Language is not supported");
                        }

                        mode.finish();

                        return true;

                    case android.R.id.copy:

                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                        // Uses the text form of the clipboard, which replaces its contents with
                        // the selection.
                        clipboard.setText(getSelectedText(fullTextView));

                        mode.finish();

                        return true;

                    default:
                        break;
                }

                // Items not handled above also return true, which marks the click as consumed.
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                // Both speak actions share one icon and are told apart by their item ids.
                MenuItem speakEnglish = menu.add(Menu.NONE, R.id.speak_english, Menu.NONE, 2131820634);
                speakEnglish.setIcon(2131230841);

                MenuItem speakIndo = menu.add(Menu.NONE, R.id.speak_indonesian, Menu.NONE, 2131820635);
                speakIndo.setIcon(2131230841);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Select-all, cut and the hint item are removed from the system menu each time it
                // is prepared.
                menu.removeItem(android.R.id.selectAll);
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.hint);

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Nothing to do
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the actionBar if it is present.
        getMenuInflater().inflate(2131623942, menu);

        return true;
    }

    @Override
    public void onDestroy()
    {
        // tts is created on the first onResume, so it is still null if the activity ends before.
        if (tts != null) {
            // Speech in progress is stopped before the engine is released.
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Runs once the engine created in initTextToSpeech is ready. Ids up to 125328 get English and
     * larger ones the locale for the "id" code, the same test setTtsLanguage applies.
     */
    @Override
    public void onInit(int status)
    {
        Log.e("TTS", "Enter");

        if (status == TextToSpeech.SUCCESS)
        {
            Log.e("TTS", "Success");
            int result;

            if (wordId <= 125328)
            {
                result = tts.setLanguage(Locale.ENGLISH);
            }
            else
            {
                result = tts.setLanguage(new Locale("id"));
            }

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
            {
                Log.e("TTS", "This Language is not supported");
            }

        }
        else
        {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // Shares the whole entry: the word, a blank line, then plainText, with the word and a
            // resource string as the subject.
            case R.id.menu_share_content:

                try
                {
                    Intent share = new Intent(Intent.ACTION_SEND);

                    share.setType("text/plain");

                    // plainText holds the screen's own text, from linkifyHeadword. While it is null
                    // the exception is swallowed and the item still reports handled.
                    String messageBody = word + "\n\n";

                    messageBody += plainText.toString();

                    String shareHeader = word + " " + getResources().getString(2131820902);

                    share.putExtra(Intent.EXTRA_SUBJECT, shareHeader);
                    share.putExtra(Intent.EXTRA_TEXT, messageBody);

                    startActivity(Intent.createChooser (share, getResources().getString(2131820903)));
                }
                catch (Exception e)
                {
                }

                return true;

            case android.R.id.home:

                // The up arrow closes this screen.
                finish();

                return true;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId())
        {
            case R.id.speakWordButton:

                // The language comes from the row id of the word being spoken, so the screen's
                // word and the tapped word can be spoken in different languages.
                setTtsLanguage(wordId);
                speak(word);

                break;

            case R.id.speakTappedButton:

                setTtsLanguage(dbId);
                speak(tappedWord);

                break;

            default:

                break ;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Any non-empty value stops onResume from recreating the speech engine and reparsing.
        pauseMarker = "checkThis!";
    }

    @Override
    public void onResume()
    {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Sizes are stored as text with a default of "16"; a value that is not a number makes
        // Float.valueOf throw. Headings are 4 larger, so 16 gives 20 for the headword and the
        // panel title.
        String textSizeValue = preferences.getString("text_list_preference", "16");
        Float floatTextSize = Float.valueOf(textSizeValue);

        headwordView.setText(word);

        headwordView.setTextSize(floatTextSize + 4);

        titleView.setTextSize(floatTextSize + 4);

        try
        {
            // True only on the first resume, since onPause sets pauseMarker and nothing here
            // clears it.
            if (pauseMarker.contentEquals(""))
            {
                initTextToSpeech();
            }

        }
        catch (NullPointerException npe)
        {
        }


        fullTextView.setTextSize(floatTextSize);

        definitionView.setTextSize(floatTextSize);

        // The history row is inserted on every resume while history is non-null, each time with
        // the same id, word, time and definition.
        if (history != null)
        {
            ContentValues addHistoryValues = new ContentValues();

            addHistoryValues.put(BaseColumns._ID, wordId);
            addHistoryValues.put("word", word);
            addHistoryValues.put("history_time", timestamp);
            addHistoryValues.put("definition", definition);

            getContentResolver().insert(DictionaryProvider.historyUri, addHistoryValues);

        }


        // Any value other than null or "false" counts as checked. The listener keeps
        // favoritesCheckState in step with the box, so a return shows the state last given.
        if (favoritesCheckState != null && !favoritesCheckState.contentEquals("false"))
        {
            favoriteBox.setChecked(true);
        }
        else
        {
            favoriteBox.setChecked(false);
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Listeners are set here, before onResume calls setChecked; when that call changes the
        // box's state, the listener fires and writes the same state back to the provider.
        setupListeners();

        try
        {
            // A NullPointerException, such as one from a layout without the ad view, is swallowed
            // and the screen carries on without an ad.
            adView = this.findViewById(R.id.adMobView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        catch (NullPointerException npe)
        {
        }
        Log.d("ID11", String.valueOf(wordId) + " and Check_State " + favoritesCheckState);

    }

    /**
     * Wires both favourite boxes and the close button. Each box keeps three tables in step for its
     * row id: a checked box inserts a favorites row and sets the check flag to "true" in the
     * dictionary and history tables, and an unchecked box deletes the favorites row and sets both
     * flags to "false".
     */
    private void setupListeners()
    {
        favoriteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as "true" or "false", the form onResume reads back.
                favoritesCheckState = String.valueOf(isChecked);
                if (isChecked) {
                    ContentValues addFavoritesValues = new ContentValues();

                    // The favorites row reuses the dictionary row id, which the delete below
                    // matches by _id.
                    addFavoritesValues.put(BaseColumns._ID, wordId);
                    addFavoritesValues.put("favorites_check_state", "true");
                    addFavoritesValues.put("word", word);
                    addFavoritesValues.put("favorites_time", timestamp);
                    addFavoritesValues.put("definition", definition);

                    getContentResolver().insert(DictionaryProvider.favoritesUri, addFavoritesValues);

                    ContentValues dbValues = new ContentValues();
                    dbValues.put("check_state", "true");

                    // The id goes in as a string selection argument for the "_id=?" placeholder.
                    getContentResolver().update(DictionaryProvider.dictionaryUri, dbValues, "_id=?", new String[]{"" + wordId});

                    ContentValues historyValues = new ContentValues();
                    historyValues.put("history_check_state", "true");

                    getContentResolver().update(DictionaryProvider.historyUri, historyValues, "_id=?", new String[]{"" + wordId});
                } else {
                    getContentResolver().delete(DictionaryProvider.favoritesUri, "_id=?", new String[]{"" + wordId});

                    ContentValues dbValues = new ContentValues();
                    dbValues.put("check_state", "false");

                    getContentResolver().update(DictionaryProvider.dictionaryUri, dbValues, "_id=?", new String[]{"" + wordId});

                    ContentValues historyValues = new ContentValues();
                    historyValues.put("history_check_state", "false");

                    getContentResolver().update(DictionaryProvider.historyUri, historyValues, "_id=?", new String[]{"" + wordId});
                }

            }
        });

        // Same writes for the panel's word, keyed by dbId, with the screen's timestamp as
        // favorites_time. queryWord's setChecked also fires this when it changes the box.
        accentFavoriteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ContentValues addFavoritesValues = new ContentValues();

                    addFavoritesValues.put(BaseColumns._ID, dbId);
                    addFavoritesValues.put("favorites_check_state", "true");
                    addFavoritesValues.put("word", accentWord);
                    addFavoritesValues.put("favorites_time", timestamp);
                    addFavoritesValues.put("definition", wordDefinition);

                    getContentResolver().insert(DictionaryProvider.favoritesUri, addFavoritesValues);

                    ContentValues dbValues = new ContentValues();
                    dbValues.put("check_state", "true");

                    getContentResolver().update(DictionaryProvider.dictionaryUri, dbValues, "_id=?", new String[]{"" + dbId});

                    ContentValues historyValues = new ContentValues();
                    historyValues.put("history_check_state", "true");

                    getContentResolver().update(DictionaryProvider.historyUri, historyValues, "_id=?", new String[]{"" + dbId});

                } else {
                    getContentResolver().delete(DictionaryProvider.favoritesUri, "_id=?", new String[]{"" + dbId});

                    ContentValues dbValues = new ContentValues();
                    dbValues.put("check_state", "false");

                    getContentResolver().update(DictionaryProvider.dictionaryUri, dbValues, "_id=?", new String[]{"" + dbId});

                    ContentValues historyValues = new ContentValues();
                    historyValues.put("history_check_state", "false");

                    getContentResolver().update(DictionaryProvider.historyUri, historyValues, "_id=?", new String[]{"" + dbId});

                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing by button animates; the first hide in onCreate does not.
                hidePanel(true);
            }
        });
    }

    /**
     * Looks up tappedWord in the dictionary provider, collects every matching row and shows the
     * first one in the panel: its accent word as the title and its definition parsed with that
     * word highlighted. Load start and finish are broadcast around the work when rows are found.
     */
    private void queryWord()
    {
        accentWords = new ArrayList();
        definitions = new ArrayList();

        definitionView.setText("");
        // The tapped word is passed as the whole LIKE pattern, with no wildcards added around it.
        cursor = getContentResolver().query(DictionaryProvider.dictionaryUri, null, "word LIKE ? ", new String[]{String.valueOf(tappedWord)}, null);

        // With no rows, the toast is shown and hasResults is false, so the tap handler does not
        // open the panel.
        if (!cursor.moveToFirst()) // data not available
        {
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(this, getResources().getString(2131820680), duration);
            toast.show();

            hasResults = false;
        }
        else
        {
            // Start is broadcast here and finish after the parts are appended.
            sendLoadBroadcast(MainActivity.LoadEvent.Load_Start);

            // All matching rows are collected. accentWord, wordDefinition, dbId and the box state
            // come from the first row, the one shown.
            do
            {
                int index = cursor.getColumnIndex("accent_word");
                String name = cursor.getString(index);

                index = cursor.getColumnIndex("definition");
                String definition = cursor.getString(index);

                accentWords.add(name);
                definitions.add(definition);

                hasResults = true;

                // In a do-while, continue jumps to the moveToNext test, so rows after the first
                // only add to the two lists.
                if (!cursor.isFirst())
                {
                    continue;
                }

                index = cursor.getColumnIndex("_id");
                dbId = cursor.getInt(index);

                index = cursor.getColumnIndex("check_state");
                checkState = cursor.getString(index);

                // Index 0 holds the first row's values, added just above.
                accentWord = accentWords.get(0).toString();
                wordDefinition = definitions.get(0).toString();

                // Same rule as the screen's box: any value other than null or "false" counts as
                // checked.
                if (checkState != null && !checkState.contentEquals("false"))
                {
                    accentFavoriteBox.setChecked(true);

                }
                else
                {
                    accentFavoriteBox.setChecked(false);
                }

                Log.d("333333333", "Word: " + name);
                Log.d("333333333", "Definition: " + definition);

            }
            while (cursor.moveToNext());

            titleView.setText(accentWords.get(0).toString());

            // The accent word is passed in so parseDefinition highlights it instead of the
            // screen's word.
            parseDefinition(definitions.get(0).toString(), accentWords.get(0).toString());

            // linkifyDefinition below clears this text and rebuilds it from the same parts with
            // clickable spans.
            for (int x = 0; x < spannedParts.size(); x++)
            {
                definitionView.append((CharSequence) spannedParts.get(x));
            }

            sendLoadBroadcast(MainActivity.LoadEvent.Load_Finish);

        }

        cursor.close();

        // Runs even when no rows were found, and then refills definitionView from whatever parts
        // the last parse left.
        linkifyDefinition();
    }

    // Span for a word of the full text; tapping it looks the word up and shows it in the panel
    private ClickableSpan createHeadwordSpan(final String text)
    {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Lower-cased before the lookup.
                tappedWord = text.toLowerCase();
                StringTokenizer st = new StringTokenizer(tappedWord);

                headwordView.setHighlightColor(getResources().getColor(2131099687));

                // A token equal to "?" becomes lastHeading, the value the next parse compares
                // Roman numeral headings against.
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();

                    if (token.contentEquals("?")) {
                        lastHeading = token;
                    }
                }

                // queryWord also sends its own start and finish broadcasts when it finds rows;
                // finish is sent once more here after the panel opens.
                sendLoadBroadcast(MainActivity.LoadEvent.Load_Start);

                queryWord();

                if (hasResults)
                {
                    showPanel();

                    sendLoadBroadcast(MainActivity.LoadEvent.Load_Finish);
                }

                Log.d("tapped on:  ", tappedWord);
            }

            // Leaving this empty skips the default link colour and underline, so tappable words
            // look like the rest of the text.
            @Override
            public void updateDrawState(TextPaint ds) {
                // Nothing to do
            }
        };
    }

    // Span for a word of the panel's definition; tapping it looks the word up and shows it in the panel
    private ClickableSpan createDefinitionSpan(final String text)
    {
        return new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                // Works like the headword span; each lookup replaces the panel's content, so
                // tapping words in the panel moves from entry to entry.
                tappedWord = text.toLowerCase();
                StringTokenizer st = new StringTokenizer(tappedWord);

                titleView.setHighlightColor(getResources().getColor(2131099687));

                while (st.hasMoreTokens())
                {
                    String token = st.nextToken();

                    if (token.contentEquals("?"))
                    {
                        lastHeading = token;
                    }
                }

                sendLoadBroadcast(MainActivity.LoadEvent.Load_Start);

                queryWord();

                if (hasResults)
                {
                    showPanel();

                    sendLoadBroadcast(MainActivity.LoadEvent.Load_Finish);
                }

                Log.d("tapped on:  ", tappedWord);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Nothing to do
            }
        };
    }

    // Shows the parsed parts in fullTextView and makes every word clickable
    private void linkifyHeadword()
    {
        fullTextView.setText("");

        // Rebuilt from the same parts as the view, so its offsets match the view's text.
        plainText = new StringBuilder();

        for (int x = 0; x < spannedParts.size(); x++)
        {
            fullTextView.append((CharSequence) spannedParts.get(x));
            plainText.append((CharSequence) spannedParts.get(x));
        }

        fullTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // By now the appends and the link movement method have made the view's text Spannable,
        // which this cast relies on.
        Spannable sp = (Spannable) fullTextView.getText();

        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(plainText.toString());
        int start = boundary.first();

        // Walks the segments between consecutive word boundaries; for "run, fast" they are "run",
        // ",", " " and "fast".
        for (int end = boundary.next();
             end != BreakIterator.DONE;
             start = end, end = boundary.next()) {
            String text = plainText.substring(start, end);

            // Only segments starting with a letter or digit become links, so in that example "run"
            // and "fast" are tappable while the comma and the space are not.
            if (Character.isLetterOrDigit(text.charAt(0)))
            {
                ClickableSpan clickableSpan = createHeadwordSpan(text);
                sp.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns the trimmed selected text of a focused view, or an empty string when the view has no
     * focus. The ends are ordered and clamped, so a selection from 10 back to 4 gives 4 to 10, and
     * -1 for no selection becomes 0, giving an empty result.
     */
    private String getSelectedText(TextView textView)
    {
        String selectedText = "";
        CharSequence text = textView.getText();
        int length = text.length();
        if (textView.isFocused()) {
            int selStart = textView.getSelectionStart();
            int selEnd = textView.getSelectionEnd();

            int start = Math.max(0, Math.min(selStart, selEnd));
            int end = Math.max(0, Math.max(selStart, selEnd));

            selectedText = text.subSequence(start, end).toString().trim();
        }

        return selectedText;
    }

    // Shows the parsed parts in definitionView and makes every word clickable
    private void linkifyDefinition()
    {
        // Same as linkifyHeadword, but it builds the panel's definition in a plainText of its own
        // and uses spans that look up from the panel.
        definitionView.setText("");

        // Local, so the share item's plainText keeps the main text.
        StringBuilder plainText = new StringBuilder();

        for (int x = 0; x < spannedParts.size(); x++)
        {
            definitionView.append((CharSequence) spannedParts.get(x));
            plainText.append((CharSequence) spannedParts.get(x));
        }

        definitionView.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable sp = (Spannable) definitionView.getText();

        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(plainText.toString());
        int start = boundary.first();

        for (int end = boundary.next();
             end != BreakIterator.DONE;
             start = end, end = boundary.next()) {
            String text = plainText.substring(start, end);

            if (Character.isLetterOrDigit(text.charAt(0)))
            {
                ClickableSpan clickableSpan = createDefinitionSpan(text);
                sp.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void hidePanel(boolean animate)
    {
        // INVISIBLE keeps the panel's place in the layout.
        panel.setVisibility(View.INVISIBLE);

        if (animate)
        {
            // The animation plays only for the close button.
            Animation animation = AnimationUtils.loadAnimation(this, 2130837534);
            animation.setDuration(300);
            panel.setAnimation(animation);
        }
    }

    private void updateStatusBarColor()
    {
        // Set the status bar color to match the app theme.
        Window window = this.getWindow();
        int color;

        if (isNightMode())
        {
            // The colour comes from a string resource parsed as a colour; Color.parseColor throws
            // IllegalArgumentException on text it cannot read.
            color = Color.parseColor(this.getResources().getString(2131099735));
        }
        else
        {
            color = Color.parseColor(this.getResources().getString(2131100423));
        }

        // The flag that lets the window paint the system bars is cleared only when both the new
        // status colour and the navigation bar colour are black; setStatusBarColor needs that flag
        // to take effect.
        if (color != Color.BLACK || window.getNavigationBarColor() != Color.BLACK)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        else
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        window.setStatusBarColor(color);
    }

    /**
     * Sets the engine language from a row id with the same test as onInit; tts must already exist,
     * which holds after the first onResume.
     */
    private void setTtsLanguage(int id)
    {
        int result;

        if (id <= 125328)
        {
            result = tts.setLanguage(Locale.ENGLISH);
        }
        else
        {
            result = tts.setLanguage(new Locale("id"));
        }

        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
        {
            Log.e("TTS", "This Language is not supported");
        }
    }

    private void showPanel()
    {
        // The panel height is half the display height, h * 3 / 6; on a 1920-pixel display that is
        // 960.
        int h = getWindowManager().getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h * 3 / 6);

        panel.setLayoutParams(params);
        panel.setVisibility(View.VISIBLE);

        // Both branches anchor the panel above the ad view and show it.
        if (isNetworkConnected() && panel.getVisibility() == View.VISIBLE)
        {
            params.addRule(RelativeLayout.ABOVE, R.id.adMobView);
            panel.setLayoutParams(params);
            panel.setVisibility(View.VISIBLE);
        }
        else
        {
            params.addRule(RelativeLayout.ABOVE, R.id.adMobView);
            panel.setLayoutParams(params);
            panel.setVisibility(View.VISIBLE);
        }

        // The show animation runs for 300 ms.
        Animation animation = AnimationUtils.loadAnimation(this, 2130837537);
        animation.setDuration(300);
        panel.setAnimation(animation);
    }

    /**
     * Sends non-empty selected text through a chooser; an empty selection shows a toast instead.
     */
    private void shareText (String selectedText)
    {
        if (!selectedText.equals(""))
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(2131820592));
            share.putExtra(Intent.EXTRA_TEXT, selectedText);

            startActivity(Intent.createChooser(share, "Share Via"));
        }
        else
        {
            Toast.makeText(this, 2131820636, Toast.LENGTH_LONG).show();
        }
    }


    private void speak(String textToSpeak)
    {
        tts.setPitch(1f); // set pitch level
        tts.setSpeechRate(1f); // set speech speed rate

        // QUEUE_FLUSH drops anything still being spoken, so a new request cuts off the previous
        // one.
        tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Creates the TextToSpeech, then parses the definition on a worker thread and posts
     * linkifyHeadword to the thread that created the Handler. That is the main thread when called
     * from onResume, and view changes must happen there.
     */
    private void initTextToSpeech()
    {
        // Bound to the calling thread's looper, which is how the post below gets back to the main
        // thread.
        final Handler handler = new Handler();

        // The engine binds asynchronously and calls onInit when it is ready.
        tts = new TextToSpeech(OneWordActivity.this, OneWordActivity.this);

        Runnable parseTask = new Runnable()
        {
            public void run()
            {
                // An empty accent word makes parseDefinition highlight the screen's word.
                parseDefinition(definition, "");

                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Runs on the Handler's thread, after the parse has replaced spannedParts.
                        linkifyHeadword();
                    }
                });
            }
        };

        loadThread = new Thread(parseTask);

        loadThread.start();
    }

    // Splits the definition into formatted parts collected in spannedParts
    private void parseDefinition(String definition, String accentWord)
    {
        // Only spannedParts and tokenIndex are reset per call; the other parser fields carry over.
        spannedParts = new ArrayList();
        tokenIndex = 0;

        // Splits on whitespace, so a token is any run of non-space characters, punctuation
        // included.
        StringTokenizer st = new StringTokenizer(definition);

        // Local, so these two counters reset with each parse.
        String latinSpaceCounter = "";
        String cyrillicSpaceCounter = "";

        while (st.hasMoreTokens())
        {
            tokenIndex++;

            token = st.nextToken();
            currentSpan = new SpannableString(token);


            // A lone "*" is counted and emptied, then goes through the branches below as an empty
            // token.
            if (token.contentEquals("*"))
            {
                starCount++;
                token = "";
            }

            // For "(informal use)." the first token opens the run and the second, ending in ").",
            // closes it; both are added with only a leading space. A token holding both brackets,
            // such as "(n)", does not open a run.
            if ((token.contains("(") && !token.contains(")")) || insideParen)
            {
                insideParen = true;

                if (token.endsWith(")") || token.endsWith(");") || token.endsWith("),") || token.endsWith(")."))
                {
                    insideParen = false;
                }

                currentSpan = new SpannableString(" " + token);
                spannedParts.add(currentSpan);

            }
            else if (!insideParen)
            {
                // A non-empty accentWord is the panel's word, highlighted instead of the screen's
                // own; the field word stays for sharing, speaking and the headword display.
                if (accentWord.contentEquals(""))
                {
                    accentWord = word;
                }

                // Checked before the heading tests, so any token containing the highlighted word
                // is coloured, headings included; the colour span covers the leading space and the
                // token. If word is empty, every token contains it and is coloured.
                if (token.contains(accentWord))
                {
                    currentSpan = new SpannableString(" " + token);
                    currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100561)), 0, token.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (token.contentEquals("I") && tokenIndex == 1 && !previousToken.contentEquals("part"))
                {
                    lastHeading = token;

                    currentSpan = new SpannableString(token);
                    currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100561)), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (token.contentEquals("II") || token.contentEquals("III") || token.contentEquals("IV") || token.contentEquals("V") || token.contentEquals("VI"))
                {
                    // A repeat of the last heading is shown in place without a break; a new one
                    // gets a blank line before it and becomes lastHeading. After "part" neither
                    // branch runs, and the numeral adds no piece.
                    if (lastHeading.contentEquals(token))
                    {
                        currentSpan = new SpannableString(token);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100561)), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannedParts.add(currentSpan);
                    }
                    else if (!previousToken.contentEquals("part"))
                    {
                        lastHeading = token;
                        currentSpan = new SpannableString("\n\n" + token);
                        // The spans cover the two newlines and the token, so "II" gives 4
                        // characters.
                        currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100561)), 0, token.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannedParts.add(currentSpan);
                    }
                }
                else if (token.contentEquals("1)"))
                {
                    // As the first token it gets only a 3-space indent; later it starts after a
                    // blank line. The +3 or +5 in the span length counts the added characters.
                    if (tokenIndex == 1)
                    {
                        currentSpan = new SpannableString("   " + token);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100559)), 0, token.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannedParts.add(currentSpan);
                    }
                    else
                    {
                        currentSpan = new SpannableString("\n\n   " + token);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100559)), 0, token.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannedParts.add(currentSpan);
                    }
                }
                else if ((token.contentEquals("2)") || token.contentEquals("3)") || token.contentEquals("4)") || token.contentEquals("5)") || token.contentEquals("6)")
                        || token.contentEquals("7)") || token.contentEquals("8)") || token.contentEquals("9)") || token.contentEquals("10)") || token.contentEquals("11)")
                        || token.contentEquals("12)") || token.contentEquals("13)") || token.contentEquals("14)") || token.contentEquals("15)") || token.contentEquals("16)")
                        || token.contentEquals("17)") || token.contentEquals("18)") || token.contentEquals("19)") || token.contentEquals("20)") || token.contentEquals("21)")
                        || token.contentEquals("22)") || token.contentEquals("23)") || token.contentEquals("24)") || token.contentEquals("25)") || token.contentEquals("26)")
                        || token.contentEquals("27)") || token.contentEquals("28)") || token.contentEquals("29)") || token.contentEquals("30)") || token.contentEquals("31)")
                        || token.contentEquals("32)") || token.contentEquals("33)") || token.contentEquals("34)") || token.contentEquals("35)") || token.contentEquals("36)")
                        || token.contentEquals("37)") || token.contentEquals("38)") || token.contentEquals("39)") || token.contentEquals("40)") || token.contentEquals("41)")))
                {
                    currentSpan = new SpannableString("\n\n   " + token);
                    currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100559)), 0, token.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (token.contentEquals("1."))
                {
                    // As with "1)", only a first-token "1." skips the blank line.
                    if (tokenIndex == 1)
                    {
                        currentSpan = new SpannableString(token);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100560)), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannedParts.add(currentSpan);
                    }
                    else
                    {
                        currentSpan = new SpannableString("\n\n" + token);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100560)), 0, token.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannedParts.add(currentSpan);
                    }
                }
                else if (token.contentEquals("2.") || token.contentEquals("3.") || token.contentEquals("4.") || token.contentEquals("5.") || token.contentEquals("6.") || token.contentEquals("7.")
                        || token.contentEquals("8.") || token.contentEquals("9.") || token.contentEquals("10.") || token.contentEquals("11.") || token.contentEquals("12.")
                        || token.contentEquals("13.") || token.contentEquals("14.") || token.contentEquals("15.")  || token.contentEquals("16.") || token.contentEquals("17."))
                {
                    currentSpan = new SpannableString("\n\n" + token);
                    currentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(2131100560)), 0, token.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (token.contentEquals("?"))
                {
                    // A lone "?" starts a new line and is shown bold.
                    currentSpan = new SpannableString("\n " + token);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);

                }
                else if (token.endsWith("•"))
                {
                    // The token itself is not added; a new line and indent take its place.
                    currentSpan = new SpannableString("\n   ");
                    currentSpan.setSpan(null, 0, currentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (previousToken.endsWith(";"))
                {
                    currentSpan = new SpannableString("\n   ");
                    spannedParts.add(currentSpan);
                }
                else if (token.contentEquals("◊"))
                {
                    // The diamond is replaced by a new line and indent.
                    currentSpan = new SpannableString("\n   ");
                    currentSpan.setSpan(null, 0, token.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (token.contentEquals("***"))
                {
                    // starCount, raised by lone "*" tokens, goes back to zero; the three stars
                    // become a paragraph break.
                    starCount = 0;

                    currentSpan = new SpannableString("\n\n   ");
                    currentSpan.setSpan(null, 0, token.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (token.startsWith("{") && token.endsWith("}") && tokenIndex != 1)
                {
                    // A braced token after the first starts its own paragraph, with the braces
                    // kept.
                    currentSpan = new SpannableString("\n\n " + token);
                    currentSpan.setSpan(null, 0, token.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else if (token.contentEquals("a)") || token.contentEquals("b)") || token.contentEquals("c)") || token.contentEquals("d)") || token.contentEquals("e)")
                        || token.contentEquals("f)") || token.contentEquals("g)") || token.contentEquals("j)") || token.contentEquals("k)"))
                {
                    // Covers a) to g), j) and k) as sub-items on a new line, indented 6 spaces and
                    // bold; the span's +7 covers the newline and the spaces.
                    currentSpan = new SpannableString("\n      " + token);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, token.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedParts.add(currentSpan);
                }
                else
                {
                    String trimmedWord = accentWord.trim();

                    // The two patterns come from string resources and are recompiled for each
                    // plain token; matches() needs the whole string to match.
                    Pattern pattern = Pattern.compile(this.getResources().getString(2131820879));
                    Matcher matcherLatinWord = pattern.matcher(trimmedWord);

                    Matcher matcherLatinToken = pattern.matcher(token);

                    pattern = Pattern.compile(this.getResources().getString(2131820880));
                    Matcher matcherCyrillicWord = pattern.matcher(trimmedWord);
                    Matcher matcherCyrillicToken = pattern.matcher(token);

                    // latinSpaceCounter and cyrillicSpaceCounter hold "" or "yes". They make the
                    // break above a run of matching tokens appear once, rather than before every
                    // token.
                    if (matcherLatinWord.matches())
                    {
                        // When the highlighted word matches the first pattern, the first token of
                        // a matching run gets a break, unless the previous token held a bracket or
                        // the token is "part". A token matching the second pattern resets the
                        // counter, except one holding "\" or "~,", which gets a break of its own.
                        if (matcherLatinToken.matches() && (latinSpaceCounter.contentEquals("")) && !previousToken.contains("(") && !previousToken.contains(")") && !token.contentEquals("part"))
                        {
                            // As the first token it gets only an indent; later it starts a new
                            // line.
                            if (tokenIndex == 1)
                            {
                                currentSpan = new SpannableString("   ");
                                spannedParts.add(currentSpan);
                            }
                            else
                            {
                                // After its new line, a run of the first pattern is indented 5
                                // spaces; the other breaks here use 4.
                                currentSpan = new SpannableString("\n     ");
                                spannedParts.add(currentSpan);
                            }

                            latinSpaceCounter = "yes";
                        }
                        else if (matcherCyrillicToken.matches())
                        {
                            if (token.contains("\\") || token.contains("~,"))
                            {
                                if (tokenIndex == 1)
                                {
                                    currentSpan = new SpannableString("   ");
                                    spannedParts.add(currentSpan);
                                }
                                else
                                {
                                    currentSpan = new SpannableString("\n    ");
                                    spannedParts.add(currentSpan);
                                }

                                latinSpaceCounter = "yes";
                            }
                            else
                            {
                                latinSpaceCounter = "";
                            }
                        }
                        else if (token.contains("\\") || token.contains("~,"))
                        {
                            if (latinSpaceCounter.contentEquals(""))
                            {
                                if (tokenIndex == 1)
                                {
                                    currentSpan = new SpannableString("   ");
                                    spannedParts.add(currentSpan);
                                }
                                else
                                {
                                    currentSpan = new SpannableString("\n    ");
                                    spannedParts.add(currentSpan);
                                }

                                latinSpaceCounter = "yes";
                            }
                        }
                    }

                    if (matcherCyrillicWord.matches())
                    {
                        // Mirrors the first pattern: the first matching token of a run gets a
                        // break, and a token matching the first pattern resets the counter.
                        if (matcherCyrillicToken.matches() && (cyrillicSpaceCounter.contentEquals("")))
                        {
                            if (tokenIndex == 1)
                            {
                                currentSpan = new SpannableString("   ");
                                spannedParts.add(currentSpan);
                                cyrillicSpaceCounter = "yes";
                            }
                            else
                            {
                                currentSpan = new SpannableString("\n    ");
                                spannedParts.add(currentSpan);
                                cyrillicSpaceCounter = "yes";
                            }
                        }
                        else if (matcherLatinToken.matches())
                        {
                            cyrillicSpaceCounter = "";
                        }
                    }

                    // Every plain token ends up here with a leading space, after any break added
                    // above.
                    currentSpan = new SpannableString(" " + token);
                    spannedParts.add(currentSpan);

                }

            }

            // Set for every token, including those inside brackets; a lone "*" is stored as "".
            previousToken = token;
        }

        // Tests the screen's definition length, not the length of the text just parsed.
        if (definitionLength >= 2500)
        {
            progressDialog.dismiss();
        }
    }


    /**
     * Package-private; both the theme and the status bar colour read this flag, which defaults to
     * false.
     */
    boolean isNightMode()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getBoolean(PrefKeys.NIGHT_MODE, false);

    }

    /**
     * True when any network reported by the connectivity service is connected; a null service or a
     * null list gives false.
     */
    public boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (cm != null)
        {
            NetworkInfo[] ni = cm.getAllNetworkInfo();

            if (ni != null)
            {
                for (int n = 0; n < ni.length; n++)
                {
                    if (ni[n].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Writes 0 under the key "one_word_ads_pref" in the preference file of the same name; commit
     * writes synchronously.
     */
    private void initializeAdButton()
    {
        SharedPreferences settings = getSharedPreferences("one_word_ads_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("one_word_ads_pref", 0);
        editor.commit();
    }

    /**
     * Sends the event as its ordinal through the in-process broadcast manager, so receivers depend
     * on the order of the LoadEvent constants.
     */
    public void sendLoadBroadcast(MainActivity.LoadEvent event)
    {
        Intent intent = new Intent();
        intent.setAction("com.ralbetra.eniddictionaryfree.ACTION_LOAD");
        intent.putExtra("com.ralbetra.eniddictionaryfree.EXTRA_LOAD_VALUE", event.ordinal());

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
