/*
 * The stored string values of a list's sort: TIME orders by time and WORD alphabetically.
 */
package db;

/**
 * The sorts of the my-dictionary, favorites and history lists, as stored by SearchSettings.
 */
public final class SortModes {
    public static final String TIME = "time";
    public static final String WORD = "word";

    private SortModes() {
    }
}
