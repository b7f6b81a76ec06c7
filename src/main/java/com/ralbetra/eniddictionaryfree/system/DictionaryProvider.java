/*
 * Exposes one SQLite database through content URIs for five tables: a static UriMatcher turns each
 * URI path into a fixed code, and query, insert, update and delete turn that code into a table
 * name. Queries also trigger a one-time import. A background thread reads a bundled text asset
 * three lines per entry, inserts the entries into the dictionary table in a single transaction,
 * and records completion in a private preferences file, so later imports read the flag and skip.
 * onCreate must run first, because it opens the database and the preferences that the import and
 * the write methods share.
 */
package com.ralbetra.eniddictionaryfree.system;

import loader.DictionaryLoader;
import database.DictionaryDatabase;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DictionaryProvider extends ContentProvider {
    /**
     * Clients build their requests from these constants, and each path segment must match one
     * registered with uriMatcher below, or the provider throws IllegalArgumentException.
     */
    public static final Uri dictionaryUri =
            Uri.parse("content://com.ralbetra.eniddictionaryfree.provider/dictionary");

    public static final Uri historyUri =
            Uri.parse("content://com.ralbetra.eniddictionaryfree.provider/dict_history");

    public static final Uri emptyUri =
            Uri.parse("content://com.ralbetra.eniddictionaryfree.provider/dict_empty");

    public static final Uri favoritesUri =
            Uri.parse("content://com.ralbetra.eniddictionaryfree.provider/dict_favorites");

    public static final Uri personalUri =
            Uri.parse("content://com.ralbetra.eniddictionaryfree.provider/dict_personal");

    /**
     * Maps each exact path to a code from 1 to 5. Any other URI matches UriMatcher.NO_MATCH (-1)
     * and falls into the default branch that throws; this includes a row URI with an appended id,
     * such as the one insert returns.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.ralbetra.eniddictionaryfree.provider", "dictionary", 1);
        uriMatcher.addURI("com.ralbetra.eniddictionaryfree.provider", "dict_history", 2);
        uriMatcher.addURI("com.ralbetra.eniddictionaryfree.provider", "dict_empty", 3);
        uriMatcher.addURI("com.ralbetra.eniddictionaryfree.provider", "dict_favorites", 4);
        uriMatcher.addURI("com.ralbetra.eniddictionaryfree.provider", "dict_personal", 5);
    }

    /**
     * Private preferences file named LOAD_WORDS, which holds the import flag under the same key;
     * query reopens it on every call.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;
    private DictionaryDatabase dictionaryDatabase;
    /**
     * Shared handle opened in onCreate. The import and delete write through it, and insert
     * refreshes it from the helper before each write.
     */
    private SQLiteDatabase sqLiteDatabase;
    private String LOG_TAG = "TAG";
    private String _fileName = "en_id_dictionary";
    private static int _blockCount;
    private String _appDir = "/com.ralbetra.eniddictionaryfree/";
    private String _androidExt = "Android/data";
    /**
     * In-memory copy of the stored import flag. It becomes 1 once an import has committed in this
     * process. It is volatile, so a query thread sees the value an import thread wrote without
     * taking the loadWords lock.
     */
    private volatile int loadWords = 0;

    /**
     * Runs on every query. While the in-memory flag is still 0, each call starts another import
     * thread; loadWords() runs one thread at a time, re-reads the stored flag and does nothing if
     * an earlier import already set it.
     */
    private void loadWordsIfNeeded() {
        if(loadWords == 1) {
            Log.d(LOG_TAG, "DictionaryProvider Query loadWords 1");
        }else{
            Log.d(LOG_TAG, "DictionaryProvider Query loadWords 0");
            //Check if we need to load words (is it the first run of the app?)
            //If we do, then start loading the dictionary into the database
            loadDictionary();
        }
    }

    /**
     * Opens the LOAD_WORDS file and an editor on it. onCreate and every query call this before any
     * import can start, so loadWords has an editor to store the done flag with.
     */
    private void openPreferences() {
        sharedPreferences = getContext().getSharedPreferences("LOAD_WORDS", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
    }

    /**
     * ---[ LOAD THE DICTIONARY IN A BACKGROUND THREAD ]---
     */
    private void loadDictionary() {
        //Create a new Thread
        new Thread(new Runnable(){
            public void run() {
                // An IOException from opening or reading the asset is rethrown unchecked and ends
                // this thread. The stored flag stays unset, so a later query starts another
                // attempt.
                try {
                    //This is long-running operation
                    Log.d(LOG_TAG, "DictionaryProvider loadDictionary");
                    loadWords();
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
            }
        }
        ).start();
    }

    /**
     * ---[ LOAD THE DICTIONARY FROM FILE TO DATABASE ]---
     * @throws IOException
     */
    private synchronized void loadWords() throws IOException {
        Log.d(LOG_TAG, "DictionaryProvider loadWords1");

        // synchronized makes the import threads started by queries run one after another. Each
        // thread reads the stored flag here, so a thread that waited behind a finished import sees
        // 1 and returns without opening the asset.
        loadWords = sharedPreferences.getInt("LOAD_WORDS", 0);
        Log.d(LOG_TAG, "THIS IS AT START loadWords: " + loadWords);

        if(loadWords != 1) {
            final AssetManager assetManager = getContext().getAssets();
            // The reader decodes the asset with the platform default charset, which is UTF-8 on
            // Android.
            final InputStream inputStream = assetManager.open("en_id_dictionary_new.txt");

            final BufferedReader in =
                    new BufferedReader(new InputStreamReader(inputStream));

            String line;

            //Each entry spans three lines: accent word, word and definition.
            final  List<String> accent_wordsWithKey = new ArrayList<>();
            final List<String> wordsWithKey = new ArrayList<>();
            final List<String> definitionsWithKey = new ArrayList<>();

            // One transaction covers the whole file. If reading or an insert throws,
            // setTransactionSuccessful is never reached and endTransaction rolls back every row
            // inserted so far.
            sqLiteDatabase.beginTransaction();

            try {
                final String sql =
                        "Insert into dictionary (accent_word, word, definition) values(?,?,?)";
                // The statement is compiled once and rebound for every entry, so each row reuses
                // the same prepared insert.
                final SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);

                // Counts the lines read. Every 100th line increments the static _blockCount; for
                // example, a 3,000-line file adds 30.
                int enLine = 0;

                while ((line = in.readLine()) != null) {
                    enLine++;

                    if (enLine % 100 == 0) {
                        _blockCount++;
                    }

                    // Each list acts as a one-slot buffer. The first line of a group fills
                    // accent_wordsWithKey, the second fills wordsWithKey, and the third completes
                    // the entry and is inserted. With the lines A, W, D, A2, the row (A, W, D) is
                    // written and A2 starts the next group. A final group of only one or two lines
                    // at the end of the file is not inserted.
                    if (accent_wordsWithKey.size() < 1) {
                        accent_wordsWithKey.add(line);
                    } else {

                        if (wordsWithKey.size() < 1) {
                            wordsWithKey.add(line);
                        } else {
                            definitionsWithKey.add(line);

                            //Add the new word and its definition to the database.
                            statement.bindString(1, accent_wordsWithKey.get(0));
                            statement.bindString(2, wordsWithKey.get(0));
                            statement.bindString(3, definitionsWithKey.get(0));
                            statement.execute();

                            // Clearing all three lists sends the parser back to expecting an
                            // accent word on the next line.
                            accent_wordsWithKey.clear();
                            wordsWithKey.clear();
                            definitionsWithKey.clear();
                        }
                    }
                }

                //SET TRANSACTION SUCCESS
                sqLiteDatabase.setTransactionSuccessful();

            } finally {
                //Close the file and commit the changes to the database.
                in.close();
                // This runs even if reading or an insert threw. It closes the file and ends the
                // transaction, and the rows are kept only when setTransactionSuccessful ran.
                sqLiteDatabase.endTransaction();
            }

            // The file's last line has been read and its rows committed: the done flag is
            // written now, so no later query imports the file again. commit() writes
            // synchronously, before a waiting import thread re-reads the flag.
            sharedPreferencesEditor.putInt("LOAD_WORDS", 1).commit();
            // Reading the value back puts 1 into the volatile field, so loadWordsIfNeeded stops
            // starting import threads in this process.
            loadWords = sharedPreferences.getInt("LOAD_WORDS", 0);
            Log.d(LOG_TAG, "DONE loading words. LOAD_WORDS = 1 FIRST");


            // Runs only in the thread that actually imported the file, after its rows are
            // committed and the flag is stored.
            DictionaryLoader.load();
            Log.d(LOG_TAG, "DONE loading words. FIRST");
        }
    }

    @Override
    public boolean onCreate() {
        // Opens the writable database once for the provider's lifetime. DictionaryLoader.init
        // receives the context here, before any import thread can reach DictionaryLoader.load.
        dictionaryDatabase = new DictionaryDatabase(getContext());
        sqLiteDatabase = dictionaryDatabase.getWritableDatabase();
        DictionaryLoader.init(getContext());

        openPreferences();

        return false;
    }

    @Override
    public Cursor query(Uri uri,String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);

        // Preferences are reopened on each query, before the import check that may need them.
        openPreferences();

        // The import check runs before the URI is resolved, so even a query with an unknown URI
        // can start an import before it throws.
        loadWordsIfNeeded();

        switch (uriType){
            case 1 :
                queryBuilder.setTables("dictionary");
                break;

            case 2 :
                queryBuilder.setTables("dict_history");
                break;

            case 3 :
                queryBuilder.setTables("dict_empty");
                break;

            case 4 :
                queryBuilder.setTables("dict_favorites");
                break;

            case 5 :
                queryBuilder.setTables("dict_personal");
                break;

            default : throw new IllegalArgumentException("Unknown URI");
        }

        // groupBy and having are null, and selection, its arguments and sortOrder reach SQLite
        // unchanged. This is how a sort order such as "RANDOM() LIMIT 1" limits the result to one
        // random row.
        Cursor cursor = queryBuilder.query(
                dictionaryDatabase.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        // Ties the cursor to this URI, so the notifyChange calls in insert, update and delete tell
        // it to refresh.
        cursor.setNotificationUri(getContext().getContentResolver(),uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Open a connection to the database.
        int uriType = uriMatcher.match(uri);
        // Refreshes the shared handle before writing; delete later uses this same field.
        sqLiteDatabase = dictionaryDatabase.getWritableDatabase();
        String table;

        // dict_empty (code 3) has no case here, so inserts into it are rejected the same way as
        // unknown URIs.
        switch (uriType){
            case 1 :
                table = "dictionary";
                break;

            case 2 :
                table = "dict_history";
                break;

            case 4 :
                table = "dict_favorites";
                break;

            case 5 :
                table = "dict_personal";
                break;

            default : throw new IllegalArgumentException("Unknown URI: " +uri);
        }

        // Insert the data into the database.
        // The insert() method returns the ID of the row that the entry
        // was added to.
        long rowId = sqLiteDatabase.insert(table, null, values);

        //Notify to receipents that data has change
        getContext().getContentResolver().notifyChange(uri, null);

        // Create a URI that points to the specific row you just
        // added to the database.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        int rowsUpdated = 0;
        SQLiteDatabase db = dictionaryDatabase.getWritableDatabase();

        // Only dictionary, dict_history and dict_personal accept updates. dict_favorites and
        // dict_empty fall to the default and throw.
        switch (uriType){
            case 1 :
                rowsUpdated = db.update(
                        "dictionary",
                        values,
                        selection,
                        selectionArgs);
                break;

            case 2 :
                rowsUpdated = db.update(
                        "dict_history",
                        values,
                        selection,
                        selectionArgs);
                break;

            case 5 :
                rowsUpdated = db.update(
                        "dict_personal",
                        values,
                        selection,
                        selectionArgs);
                break;

            default: throw new IllegalArgumentException("Unknown URI: " +uri);
        }

        // Observers are notified even when no row matched and rowsUpdated is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        int rowsDeleted = 0;

        // Deletes go through the handle from onCreate or the one last refreshed by insert, and
        // dict_empty is not accepted. A null selection passes no WHERE clause, so every row of the
        // chosen table is removed.
        switch (uriType){
            case 1 :
                rowsDeleted = sqLiteDatabase.delete(
                        "dictionary",
                        selection,
                        selectionArgs);
                break;

            case 2 :
                rowsDeleted = sqLiteDatabase.delete(
                        "dict_history",
                        selection,
                        selectionArgs);
                break;

            case 4 :
                rowsDeleted = sqLiteDatabase.delete(
                        "dict_favorites",
                        selection,
                        selectionArgs);
                break;

            case 5 :
                rowsDeleted = sqLiteDatabase.delete(
                        "dict_personal",
                        selection,
                        selectionArgs);
                break;

            default : throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        // The notification reaches cursors registered on exactly this URI, for example those that
        // query returned for the same table.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }
}
