/*
 * Drives MainActivity's options menu to each secondary screen and back, and checks what the
 * screens share with the rest of the app. open clicks an item, idles the main looper and returns
 * the fragment AppDriver reports as current, and upShown reads the action bar's home-as-up bit;
 * both act on the activity field, so each test sets it first. Further tests check that settings
 * land in the default SharedPreferences and resize text in newly built activities, that About
 * starts view intents, and that the intro pager and its circle indicator agree on the slide count.
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.viewpager.widget.ViewPager;

import com.ralbetra.dictionarylibrary.pageIndicator.CirclePageIndicator;
import com.ralbetra.eniddictionaryfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import app.dictionary.ui.AboutFragment;
import app.dictionary.ui.DictionaryFragment;
import app.dictionary.ui.FavoritesFragment;
import app.dictionary.ui.HistoryFragment;
import app.dictionary.ui.OnboardingFragment;
import app.dictionary.ui.SearchFragment;
import app.dictionary.ui.SettingsFragment;
import data.HistoryEntry;
import prefs.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Activity the helpers act on; settingsAreStoredWhereTheScreensReadThem replaces it with a
     * newly built one.
     */
    private MainActivity activity;

    /**
     * Fails at once if no handler takes the item, and idles so the fragment transaction has
     * committed before the current screen is read.
     */
    private Fragment open(int menuItem) {
        assertTrue(shadowOf(activity).clickMenuItem(menuItem));
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.screen(activity);
    }

    /**
     * Non-zero when the display options include home-as-up, which every screen except search is
     * expected to show.
     */
    private boolean upShown() {
        return (activity.getSupportActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void eachScreenOpensFromTheMenuAndUpComesBack() {
        activity = AppDriver.launch().get();
        // Each row holds a menu item, the fragment class it must open and the expected title; the
        // intro screen keeps the title Search.
        Object[][] screens = {
                {R.id.my_dictionary_menu_item, DictionaryFragment.class, "My dictionary"},
                {R.id.favorites_menu_item, FavoritesFragment.class, "Favorites"},
                {R.id.history_menu_item, HistoryFragment.class, "History"},
                {R.id.settings_menu_item, SettingsFragment.class, "Settings"},
                {R.id.about_menu_item, AboutFragment.class, "About"},
                {R.id.intro_menu_item, OnboardingFragment.class, "Search"}};
        for (Object[] screen : screens) {
            assertEquals(screen[1], open((Integer) screen[0]).getClass());
            assertEquals(screen[2], activity.getSupportActionBar().getTitle());
            assertTrue(upShown());

            // Up must return to SearchFragment with the search title and no up arrow, so every row
            // of the table starts from the same state.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(AppDriver.screen(activity) instanceof SearchFragment);
            assertEquals("Search", activity.getSupportActionBar().getTitle());
            assertFalse(upShown());
        }
    }

    @Test
    public void settingsAreStoredWhereTheScreensReadThem() {
        activity = AppDriver.launch().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) open(R.id.settings_menu_item);
        ((ListPreference) settings.findPreference("text_list_preference")).setValue("24");
        ((ListPreference) settings.findPreference("widget_list_preference")).setValue("2");
        // Each switch starts off, so one click turns it on, as the check below expects.
        for (String key : new String[] {PrefKeys.CLEAR_SEARCH, PrefKeys.EXACT_MATCH,
                PrefKeys.DIACRITICS}) {
            ((SwitchPreference) settings.findPreference(key)).performClick();
        }
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(activity);
        // The default "1" differs from the stored value, so a missing write would fail here.
        assertEquals("2", stored.getString("widget_list_preference", "1"));
        assertTrue(stored.getBoolean(PrefKeys.CLEAR_SEARCH, false)
                && stored.getBoolean(PrefKeys.EXACT_MATCH, false)
                && stored.getBoolean(PrefKeys.DIACRITICS, false));

        // Text sizes are set in sp, so each expected value is the chosen number times
        // scaledDensity; with a density of 1.0 the size 24 reads back as 24 px.
        float scaled = activity.getResources().getDisplayMetrics().scaledDensity;
        // A newly built activity is needed because the text size is applied when an activity is
        // created.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(24 * scaled, ((TextView) activity.findViewById(R.id.findEditText)).getTextSize(), 0.01);
        OneWordActivity word = Robolectric.buildActivity(OneWordActivity.class,
                new Intent(activity, OneWordActivity.class).putExtra(
                        HistoryEntry.class.getCanonicalName(),
                        new HistoryEntry("cat", "kucing", null, null, 5, 1L))).setup().get();
        assertEquals(24 * scaled, ((TextView) word.findViewById(R.id.fullText)).getTextSize(), 0.01);
        // The entry's heading is expected at 28 sp when the text size is 24.
        assertEquals(28 * scaled, ((TextView) word.findViewById(R.id.word)).getTextSize(), 0.01);
    }

    @Test
    public void aboutOpensTheSiteAndTheRatePage() {
        activity = AppDriver.launch().get();
        open(R.id.about_menu_item);

        // The site button and the rate link each start an ACTION_VIEW intent for their own
        // address.
        activity.findViewById(R.id.siteButton).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("https://dictionary.example/about"), site.getData());
        activity.findViewById(R.id.rateLink).performClick();
        assertEquals(Uri.parse("http://dictionary.example/"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void introShowsFiveSlidesAndItsIndicatorFollowsThePager() {
        activity = AppDriver.launch().get();
        open(R.id.intro_menu_item);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The intro pager has five slides: the first leads with the welcome text and the second
        // with an image.
        assertEquals(5, pager.getAdapter().getCount());
        ViewGroup first = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);
        ViewGroup second = (ViewGroup) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Welcome to the English–Indonesian dictionary",
                ((TextView) first.getChildAt(0)).getText().toString());
        assertTrue(second.getChildAt(0) instanceof ImageView);

        CirclePageIndicator indicator = activity.findViewById(R.id.onboarding_indicator);
        pager.setCurrentItem(3);
        // A canvas wide enough for the indicator to draw into; Robolectric records the draws
        // instead of painting them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        // The legacy canvas shadow keeps the history of circle draws that the assertions read.
        org.robolectric.shadows.ShadowLegacyCanvas drawn = (org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(canvas);
        // Six circles are drawn for five pages: one per page, then one more for the current page,
        // whose x matches page 3, the item selected above.
        assertEquals(6, drawn.getCirclePaintHistoryCount());
        assertEquals(drawn.getDrawnCircle(3).centerX, drawn.getDrawnCircle(5).centerX, 0.01);
    }
}
