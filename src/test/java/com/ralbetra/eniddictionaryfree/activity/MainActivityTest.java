/*
 * Launches MainActivity through AppDriver, as the launcher would, and checks its opening state:
 * the current screen is a SearchFragment, the action bar reads Search, and the word list is
 * already filled with house as its first row. It then prints the title and every listed word on
 * one line.
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ralbetra.eniddictionaryfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dictionary.ui.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheSearchScreenWithTheWords() {
        // The launcher intent; the list fills without a keystroke once the import has committed.
        MainActivity activity = AppDriver.launch().get();

        assertTrue(AppDriver.screen(activity) instanceof SearchFragment);
        assertEquals("Search", activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.word_list);
        // house is first because the list keeps the dictionary's row order rather than
        // alphabetical order (SearchTest lists book before big); OneWordTest finds house at _id 1.
        assertEquals("house", AppDriver.words(list).get(0));
        // What the screen shows, for the README's start command.
        System.out.println(activity.getSupportActionBar().getTitle() + ": "
                + String.join(" ", AppDriver.words(list)));
    }
}
