package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralbetra.eniddictionaryfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dictionary.ui.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheSearchScreenWithTheWords() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralbetra.eniddictionaryfree");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof SearchFragment);
        ListView list = activity.findViewById(R.id.word_list);
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // 24 entries and the footer.
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Search", activity.getSupportActionBar().getTitle());

        // What the screen shows, for the README's start command.
        StringBuilder screen = new StringBuilder(activity.getSupportActionBar().getTitle() + ":");
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            screen.append(' ').append(((android.database.Cursor) list.getAdapter().getItem(i))
                    .getString(2));
        }
        System.out.println(screen);
    }
}
