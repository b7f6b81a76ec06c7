/*
 * Keeps the application's ContentResolver in a static field. init must run first; after it, load
 * notifies the observers of the dictionary URI so that their loaders query again. Before init,
 * load does nothing.
 */
package loader;

import android.content.ContentResolver;
import android.content.Context;

import com.ralbetra.eniddictionaryfree.system.DictionaryProvider;

/**
 * Tells the dictionary's readers that an import has committed, so that their loaders query the
 * table again and show the new words.
 */
public final class DictionaryLoader {
    private static ContentResolver resolver;

    private DictionaryLoader() {
    }

    public static void init(Context context) {
        resolver = context.getContentResolver();
    }

    public static void load() {
        if (resolver != null) {
            resolver.notifyChange(DictionaryProvider.dictionaryUri, null);
        }
    }
}
