package prefs;

/**
 * Keys of the settings in the default shared preferences.
 */
public final class PrefKeys {
    public static final String NIGHT_MODE = "night_mode";
    public static final String CLEAR_SEARCH = "clear_search";
    public static final String DIACRITICS = "diacritics";
    public static final String EXACT_MATCH = "exact_match";

    private PrefKeys() {
    }
}
