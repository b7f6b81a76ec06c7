/*
 * Drives a home-screen widget that shows one random entry. The entry comes from the dictionary,
 * history or favorites table, chosen by the widget_list_preference setting (1, 2, or any other
 * number). onUpdate and the refresh broadcast in onReceive each query the provider with a
 * "RANDOM() LIMIT 1" sort order, pass the word and definition through formatDefinition, and push
 * the result into RemoteViews. formatDefinition walks the definition token by token and rebuilds
 * it as HTML, with colored, line-broken section, sense and sub-sense markers, leaving the markup
 * in htmlText for the caller to read right after. The refresh button broadcasts randomAction back
 * to this class, and tapping the body opens MainActivity.
 */
package com.ralbetra.eniddictionaryfree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralbetra.eniddictionaryfree.R;
import com.ralbetra.eniddictionaryfree.activity.MainActivity;
import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * Scratch state reused across callbacks. Each onUpdate or refresh overwrites resolver, cursor,
     * word and currentDefinition before reading them.
     */
    private ContentResolver resolver;
    private RemoteViews views;
    private Cursor cursor;
    private String word = "";
    private Integer count = 0;
    /**
     * Action of the refresh broadcast. onReceive acts only on intents carrying exactly this
     * string, and both places that attach the refresh tap use it.
     */
    public static String randomAction = "com.ralbetra.eniddictionaryfree.WIDGET_BUTTON_RANDOM";
    private String currentDefinition = "";

    /**
     * This tokenizer state lives in fields, not locals. formatDefinition starts tokenCount again
     * for each entry, while inBrackets, lastSection and previousToken keep their last values.
     */
    private String lastSection = "";
    /**
     * Becomes true at a token that holds "(" without ")", and turns false at a token ending in
     * ")", "),", ");" or ").". The tokens in between are appended without formatting, and because
     * the field is never reset, an unclosed bracket carries into the next entry.
     */
    private boolean inBrackets = false;
    /**
     * The token appended last, in its formatted form, so checks such as contentEquals("part") or
     * contains("(") test the markup as it was emitted. At the first token of an entry it still
     * holds the previous entry's last token.
     */
    private String previousToken = "";
    private String currentToken = "";
    /**
     * One-based position of currentToken in the definition. Markers at position 1 are emitted
     * without a leading <br>, so the text does not open with a blank line.
     */
    private int tokenCount;

    private SharedPreferences preferences;
    /**
     * Parsed from the string preference widget_list_preference, which defaults to "1". A value
     * that is not a number makes Integer.valueOf throw NumberFormatException.
     */
    private int widgetMode;

    /**
     * Splits the definition on whitespace and appends each token, possibly rewritten, to htmlText
     * after a single space, so the result starts with a space and all original spacing and line
     * breaks collapse. Nothing is returned: callers read htmlText right after the call. An empty
     * definition leaves htmlText empty.
     */
    private void formatDefinition(String word, String definition){

        StringTokenizer stringTokenizer = new StringTokenizer(definition);
        htmlText = "";
        tokenCount = 0;
        // Per-entry run flags. "yes" means a line break has already been placed for the current
        // run of same-script tokens, and "" means the next qualifying token may open a new line.
        String latinSpaceCounter = "";
            String cyrillicSpaceCounter = "";

        while (stringTokenizer.hasMoreTokens()) {
            tokenCount++;

            currentToken = stringTokenizer.nextToken();

            // Tokens naming a .wav file are blanked, but the empty string is still appended with
            // its leading space.
            if(currentToken.contains(".wav")) {
                currentToken = "";
            }


            // Bracket handling overrides all other formatting. A token such as "(of" enters
            // bracket mode and is copied as is, as are the following tokens up to one like
            // "person)". A self-contained token such as "(adj)" contains both brackets, so it
            // takes the else branch and is formatted normally.
            if(((currentToken.contains("(")) && !(currentToken.contains(")"))) || inBrackets) {

                inBrackets = true;

                if (currentToken.endsWith(")") || currentToken.endsWith(");") || currentToken.endsWith("),")
                        || currentToken.endsWith(").")) {
                    inBrackets = false;
                }



            }else{
                if (!inBrackets) {
                    if (currentToken.contentEquals("I")) {
                        if (tokenCount == 1) {
                            if (!previousToken.contentEquals("part")) {
                                lastSection = currentToken;
                                currentToken = "<b> <font color='#EE0000'>" + currentToken + "</font> </b>";
                            }
                        }
                    }
                    if (currentToken.contentEquals("II") || currentToken.contentEquals("III") || currentToken.contentEquals("IV")
                            || currentToken.contentEquals("V") || currentToken.contentEquals("VI")) {
                        if (lastSection.contentEquals(currentToken)) {
                            currentToken = "<b> <font color='#EE0000'>" + currentToken + "</font> </b>";
                        } else if (!previousToken.contentEquals("part")) {
                            lastSection = currentToken;
                            currentToken = "<b> <br> <font color='#EE0000'>" + currentToken + "</font> </b>";
                        }
                    }
                    // Sense marker 1) starts a new line unless it is the first token. Markers 2)
                    // to 41) always start one, in the same blue.
                    if (currentToken.contentEquals("1)")) {
                        if (tokenCount == 1) {
                            currentToken = "<b> <font color='#4169E1'>&nbsp;&nbsp;&nbsp;" + currentToken + "</font> </b>";
                        } else {
                            currentToken = "<b> <br> <font color='#4169E1'>&nbsp;&nbsp;&nbsp;" + currentToken + "</font> </b>";
                        }
                    }
                    if (currentToken.contentEquals("2)")
                            || currentToken.contentEquals("3)")
                            || currentToken.contentEquals("4)")
                            || currentToken.contentEquals("5)")
                            || currentToken.contentEquals("6)")
                            || currentToken.contentEquals("7)")
                            || currentToken.contentEquals("8)")
                            || currentToken.contentEquals("9)")
                            || currentToken.contentEquals("10)")
                            || currentToken.contentEquals("11)")
                            || currentToken.contentEquals("12)")
                            || currentToken.contentEquals("13)")
                            || currentToken.contentEquals("14)")
                            || currentToken.contentEquals("15)")
                            || currentToken.contentEquals("16)")
                            || currentToken.contentEquals("17)")
                            || currentToken.contentEquals("18)")
                            || currentToken.contentEquals("19)")
                            || currentToken.contentEquals("20)")
                            || currentToken.contentEquals("21)")
                            || currentToken.contentEquals("22)")
                            || currentToken.contentEquals("23)")
                            || currentToken.contentEquals("24)")
                            || currentToken.contentEquals("25)")
                            || currentToken.contentEquals("26)")
                            || currentToken.contentEquals("27)")
                            || currentToken.contentEquals("28)")
                            || currentToken.contentEquals("29)")
                            || currentToken.contentEquals("30)")
                            || currentToken.contentEquals("31)")
                            || currentToken.contentEquals("32)")
                            || currentToken.contentEquals("33)")
                            || currentToken.contentEquals("34)")
                            || currentToken.contentEquals("35)")
                            || currentToken.contentEquals("36)")
                            || currentToken.contentEquals("37)")
                            || currentToken.contentEquals("38)")
                            || currentToken.contentEquals("39)")
                            || currentToken.contentEquals("40)")
                            || currentToken.contentEquals("41)")) {
                        currentToken = "<b> <br> <font color='#4169E1'>&nbsp;&nbsp;&nbsp;" + currentToken + "</font> </b>";
                    }
                    // A braced token such as {x} starts a new paragraph with two breaks, unless it
                    // opens the definition. The brace check runs after the sense checks, so an
                    // already wrapped marker never starts with "{".
                    if(currentToken.startsWith("{") && currentToken.endsWith("}") && tokenCount != 1) {
                        currentToken = "<br> <br>&nbsp;" + currentToken;
                    }

                    // Numbered senses 1. to 17. follow the same rule in green; only 1. may omit
                    // the break, when it is the first token.
                    if (currentToken.contentEquals("1.")) {
                        if (tokenCount == 1) {
                            currentToken = "<b> <font color='#458B00'>" + currentToken + "</font> </b>";
                        } else {
                            currentToken = "<b> <br> <font color='#458B00'>" + currentToken + "</font> </b>";
                        }
                    }
                    if (currentToken.contentEquals("2.")
                            || currentToken.contentEquals("3.")
                            || currentToken.contentEquals("4.")
                            || currentToken.contentEquals("5.")
                            || currentToken.contentEquals("6.")
                            || currentToken.contentEquals("7.")
                            || currentToken.contentEquals("8.")
                            || currentToken.contentEquals("9.")
                            || currentToken.contentEquals("10.")
                            || currentToken.contentEquals("11.")
                            || currentToken.contentEquals("12.")
                            || currentToken.contentEquals("13.")
                            || currentToken.contentEquals("14.")
                            || currentToken.contentEquals("15.")
                            || currentToken.contentEquals("16.")
                            || currentToken.contentEquals("17.")) {
                        currentToken = "<b> <br> <font color='#458B00'>" + currentToken + "</font> </b>";
                    }

                    // A lozenge token starts a new bold line.
                    if (currentToken.contentEquals("\u25ca")) {
                        currentToken = "<b> <br> &nbsp;&nbsp" + currentToken + "</b>";
                    }

                    // One or two bullet characters start a new bold, indented line.
                    if (currentToken.contentEquals("\u2022") || currentToken.contentEquals("\u2022\u2022")) {
                        currentToken = "<b> <br>&nbsp;&nbsp;&nbsp;" + currentToken + "</b>";
                    }

                    // Cyrillic letter markers from а) to к) start a new line indented deeper than
                    // the numbered senses.
                    if (currentToken.contentEquals("а)") || currentToken.contentEquals("б)") || currentToken.contentEquals("в)")
                            || currentToken.contentEquals("г)") || currentToken.contentEquals("д)") || currentToken.contentEquals("е)")
                            || currentToken.contentEquals("ё)") || currentToken.contentEquals("ж)")
                            || currentToken.contentEquals("з)") || currentToken.contentEquals("и)")
                            || currentToken.contentEquals("к)")
                            ) {
                        currentToken = "<b> <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + currentToken + "</b>";
                    }


                    //Add <br>&nbsp; in between different expressions
                    Pattern latin = Pattern.compile("[a-zA-Zàáâäçéêèëîôûùüÿ,]+");
                    // These patterns are compiled again for every token. matches() needs the whole
                    // string to consist of the class characters, so a headword with a space or
                    // hyphen, and a token already wrapped in markup above, matches neither script
                    // and gets no break here.
                    Matcher matcherLatinWord = latin.matcher(word);
                    Matcher matcherLatinToken = latin.matcher(currentToken);

                    Pattern cyrillic = Pattern.compile("[а-яА-Яа́-я́А́-я́]+");
                    Matcher matcherCyrillicWord = cyrillic.matcher(word);
                    Matcher matcherCyrillicToken = cyrillic.matcher(currentToken);


                    // Break rule for a Latin headword, traced for "cat" with the tokens "кошка
                    // small dog". кошка clears latinSpaceCounter. small then gets <br> plus indent
                    // and sets the counter to "yes", so dog stays on the same line. No break is
                    // added after a token containing a bracket, or for the token "part".
                    if (matcherLatinWord.matches()) {

                        if (matcherLatinToken.matches() && latinSpaceCounter.contentEquals("")) {
                            if (!previousToken.contains("(") && !previousToken.contains(")")
                                    && !currentToken.contentEquals("part")) {

                                // CURRENT WORD MATCHES LATIN PATTERN AND TOKEN ALSO MATCHES LATIN PATTERN
                                if (tokenCount == 1) {
                                    currentToken = "&nbsp;&nbsp;&nbsp;" + currentToken;
                                } else {
                                    currentToken = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + currentToken;
                                }
                                latinSpaceCounter = "yes";
                            }

                        } else {
                            // CURRENT WORD MATCHES LATIN PATTERN BUT TOKEN DOES NOT
                            if(matcherCyrillicToken.matches()) {
                                if(!currentToken.contentEquals("~") && !currentToken.contentEquals("~,")) {
                                    latinSpaceCounter = "";
                                } else {
                                    if (tokenCount == 1) {
                                        currentToken = "&nbsp;&nbsp;&nbsp;" + currentToken;
                                    } else {
                                        currentToken = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + currentToken;
                                    }
                                    latinSpaceCounter = "yes";
                                }
                            } else if((currentToken.contentEquals("~") || currentToken.contentEquals("~,"))
                                    && latinSpaceCounter.contentEquals("")) {
                                if (tokenCount == 1) {
                                    currentToken = "&nbsp;&nbsp;&nbsp;" + currentToken;
                                } else {
                                    currentToken = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + currentToken;
                                }
                                latinSpaceCounter = "yes";
                            }

                        }
                    }

                    // For a Cyrillic word the roles swap: Cyrillic tokens open lines,
                    // cyrillicSpaceCounter blocks further breaks in a run, and a Latin token
                    // clears it.
                    if (matcherCyrillicWord.matches()) {

                        // Unlike the Latin rule, this one has no bracket or "part" exception, and
                        // only a Latin token clears the counter.
                        if (matcherCyrillicToken.matches() && cyrillicSpaceCounter.contentEquals("")) {

                            // CURRENT WORD MATCHES CYRILLIC PATTERN AND TOKEN AS WELL
                            if (tokenCount == 1) {
                                currentToken = "&nbsp;&nbsp;&nbsp;" + currentToken;
                                cyrillicSpaceCounter = "yes";
                            } else {
                                currentToken = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + currentToken;
                                cyrillicSpaceCounter = "yes";
                            }

                        } else {

                            // CURRENT WORD MATCHES CYRILLIC PATTERN BUT TOKEN DOES NOT
                            if(matcherLatinToken.matches()) {
                                cyrillicSpaceCounter = "";
                            }

                        }
                    }
                }
            }

            // The leading space here is the only separator between tokens, whatever whitespace
            // stood between them in the stored definition.
            htmlText += " " + currentToken;
            previousToken = currentToken;
        }

    }

    /**
     * Builds a broadcast back to this class carrying the given action, so the tap arrives in
     * onReceive. With request code 0 and flags 0, repeated calls with the same action return the
     * same PendingIntent rather than new ones.
     */
    protected PendingIntent createPendingIntent(Context context, String title) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(title);
        return PendingIntent.getBroadcast(context,0,intent,0);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // super dispatches the standard widget broadcasts, such as updates to onUpdate, and the
        // code below handles only the refresh action.
        super.onReceive(context, intent);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The setting is read on every broadcast, so a change takes effect on the next refresh.
        widgetMode = Integer.valueOf(preferences.getString("widget_list_preference", "1"));

        if (randomAction.equals(intent.getAction())) {
            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_example);
                // The ComponentName names the provider class, so every placed instance of the
                // widget receives these views together.
                ComponentName watchWidget = new ComponentName(context, MyWidgetProvider.class);

                // Blanks the entry and shows "Loading..." immediately, before the query runs.
                remoteViews.setTextViewText(R.id.word_text, "");
                remoteViews.setTextViewText(R.id.text, "");
                remoteViews.setTextViewText(R.id.message, "Loading...");
                // Each update replaces the widget's views whole, so the taps go with them.
                remoteViews.setOnClickPendingIntent(R.id.refresh, createPendingIntent(context, randomAction));
                remoteViews.setOnClickPendingIntent(R.id.widget_linear_layout,
                        PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
                appWidgetManager.updateAppWidget(watchWidget,remoteViews);

                resolver = context.getContentResolver();

                if (widgetMode == 1) {

                    // With "RANDOM() LIMIT 1" as the sort order, the cursor holds at most one row,
                    // so the loop runs once. On an empty table it does not run at all, and
                    // "Loading..." stays on screen after the final update.
                    cursor = resolver.query(
                            DictionaryProvider.dictionaryUri,
                            null,
                            null,
                            null,
                            "RANDOM() LIMIT 1");



                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // All three tables are read through the same word and definition
                            // column names.
                            word = cursor.getString(cursor.getColumnIndex("word"));
                            currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

                            formatDefinition(word, currentDefinition);

                            // The message line is cleared only when a row was found.
                            remoteViews.setTextViewText(R.id.word_text, word);
                            remoteViews.setTextViewText(R.id.text, Html.fromHtml(htmlText));
                            remoteViews.setTextViewText(R.id.message, "");
                        }
                    }
                }else if (widgetMode == 2) {
                    // Mode 2 draws from the history table with the same row handling.
                    cursor = resolver.query(
                            DictionaryProvider.historyUri,
                            null,
                            null,
                            null,
                            "RANDOM() LIMIT 1");

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            word = cursor.getString(cursor.getColumnIndex("word"));
                            currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

                            formatDefinition(word, currentDefinition);

                            remoteViews.setTextViewText(R.id.word_text, word);
                            remoteViews.setTextViewText(R.id.text, Html.fromHtml(htmlText));
                            remoteViews.setTextViewText(R.id.message, "");
                        }
                    }
                }else {
                    // Any other number draws from the favorites table.
                    cursor = resolver.query(
                            DictionaryProvider.favoritesUri,
                            null,
                            null,
                            null,
                            "RANDOM() LIMIT 1");

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            word = cursor.getString(cursor.getColumnIndex("word"));
                            currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

                            formatDefinition(word, currentDefinition);

                            remoteViews.setTextViewText(R.id.word_text, word);
                            remoteViews.setTextViewText(R.id.text, Html.fromHtml(htmlText));
                            remoteViews.setTextViewText(R.id.message, "");
                        }
                    }
                }

                // Pushes the filled views, or the unchanged loading state when no row came back.
                appWidgetManager.updateAppWidget(watchWidget, remoteViews);
                cursor.close();
            } catch (NullPointerException e) {
                Log.e("Error", "msg = null");
            }
        }
    }

    /**
     * The markup of the entry last formatted; formatDefinition clears it and then appends.
     */
    private String htmlText = "";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // One set of views is built for all appWidgetIds from a single random row, so every
        // instance shows the same entry.
        views = new RemoteViews(context.getPackageName(), R.layout.widget_example);

        final Intent widgetIntent = new Intent(context, MyWidgetProvider.class);

        widgetIntent.setAction(randomAction);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The same setting chooses the table here as in onReceive.
        widgetMode = Integer.valueOf(preferences.getString("widget_list_preference", "1"));

        resolver = context.getContentResolver();

        if (widgetMode == 1) {
            cursor = resolver.query(
                    DictionaryProvider.dictionaryUri,
                    null,
                    null,
                    null,
                    "RANDOM() LIMIT 1");

            // As in onReceive, at most one row is read. With none, the widget's word and text
            // views get no new text from this update.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                    currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

                    formatDefinition(word, currentDefinition);

                    views.setTextViewText(R.id.word_text, word);
                    views.setTextViewText(R.id.text, Html.fromHtml(htmlText));
                }
            }
        } else if (widgetMode == 2) {
            cursor = resolver.query(
                    DictionaryProvider.historyUri,
                    null,
                    null,
                    null,
                    "RANDOM() LIMIT 1");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                    currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

                    formatDefinition(word, currentDefinition);

                    views.setTextViewText(R.id.word_text, word);
                    views.setTextViewText(R.id.text, Html.fromHtml(htmlText));
                }
            }
        } else {
            cursor = resolver.query(
                    DictionaryProvider.favoritesUri,
                    null,
                    null,
                    null,
                    "RANDOM() LIMIT 1");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    word = cursor.getString(cursor.getColumnIndex("word"));
                    currentDefinition = cursor.getString(cursor.getColumnIndex("definition"));

                    formatDefinition(word, currentDefinition);

                    views.setTextViewText(R.id.word_text, word);
                    views.setTextViewText(R.id.text, Html.fromHtml(htmlText));
                }
            }
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, widgetIntent, 0);

        // The refresh button broadcasts randomAction, which onReceive handles.
        views.setOnClickPendingIntent(R.id.refresh,createPendingIntent(context,randomAction));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        // A second RemoteViews that carries only the body tap, sent as a partial update after the
        // full one.
        RemoteViews tapViews= new RemoteViews(context.getPackageName(),R.layout.widget_example);

        Intent intent = new  Intent(context, MainActivity.class);

        // Built from the same MainActivity intent with request code 0, so it matches the tap that
        // onReceive attaches.
        PendingIntent openAppIntent = PendingIntent.getActivity(context, 0, intent, 0);
        tapViews.setOnClickPendingIntent(R.id.widget_linear_layout,openAppIntent);
        // Adds the tap to the views above, which a full update would replace.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, tapViews);
        // The cursor is closed only after both updates, once its values have been read.
        cursor.close();
    }
}
