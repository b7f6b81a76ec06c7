/*
 * Wraps the default shared preferences under fixed keys. Each getter returns the stored value or
 * its default. Each setter writes through an editor with apply, so later reads in the process see
 * the new value at once while the disk write happens in the background.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import db.SortModes;

/**
 * The search screen's match mode and source language, and the sorts of the three lists, kept in
 * the default shared preferences.
 */
public final class SearchSettings {
    private static final String MATCH_MODE = "match_mode";
    private static final String SOURCE_LANGUAGE = "source_language";
    private static final String DICTIONARY_SORT = "dictionary_sort";
    private static final String FAVORITES_SORT = "favorites_sort";
    private static final String HISTORY_SORT = "history_sort";

    private SearchSettings() {
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** 0 starts with, 1 ends with, 2 contains. */
    public static int getMatchMode(Context context) {
        // An unset key yields 0, which means starts with.
        return preferences(context).getInt(MATCH_MODE, 0);
    }

    public static void setMatchMode(Context context, int matchMode) {
        // Any int is stored; a value outside 0 to 2 is not rejected here.
        preferences(context).edit().putInt(MATCH_MODE, matchMode).apply();
    }

    public static int getSourceLanguage(Context context) {
        // An unset source language reads as 0.
        return preferences(context).getInt(SOURCE_LANGUAGE, 0);
    }

    public static String getDictionarySort(Context context) {
        // Each list's sort is stored under its own key. A list stays at SortModes.TIME until its
        // setter stores another mode, such as SortModes.WORD.
        return preferences(context).getString(DICTIONARY_SORT, SortModes.TIME);
    }

    public static void setDictionarySort(Context context, String sortMode) {
        preferences(context).edit().putString(DICTIONARY_SORT, sortMode).apply();
    }

    public static String getFavoritesSort(Context context) {
        return preferences(context).getString(FAVORITES_SORT, SortModes.TIME);
    }

    public static void setFavoritesSort(Context context, String sortMode) {
        preferences(context).edit().putString(FAVORITES_SORT, sortMode).apply();
    }

    public static String getHistorySort(Context context) {
        return preferences(context).getString(HISTORY_SORT, SortModes.TIME);
    }

    public static void setHistorySort(Context context, String sortMode) {
        preferences(context).edit().putString(HISTORY_SORT, sortMode).apply();
    }
}
