/*
 * Hosts every screen in one container. onCreate applies the stored night mode and adds the search
 * screen once. A menu item builds a new fragment and hands it to a ScreenLauncher, with this
 * activity wrapped in a ScreenEvent. openDestination, the ScreenHost call, swaps the container and
 * pushes the change onto the back stack. A back-stack listener shows the up arrow whenever a
 * screen sits above the search screen, and up pops that screen. Static helpers report the
 * small-screen layout and request an interstitial ad.
 */
package com.ralbetra.eniddictionaryfree.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbetra.eniddictionaryfree.R;

import app.callback.ScreenEvent;
import app.callback.ScreenHost;
import app.callback.ScreenLauncher;
import app.dictionary.ui.AboutFragment;
import app.dictionary.ui.DictionaryFragment;
import app.dictionary.ui.FavoritesFragment;
import app.dictionary.ui.HistoryFragment;
import app.dictionary.ui.OnboardingFragment;
import app.dictionary.ui.SearchFragment;
import app.dictionary.ui.SettingsFragment;
import navigation.Destination;
import prefs.PrefKeys;
import tasks.Completer;

/**
 * The launcher: applies the stored night mode, shows the search screen and opens the other
 * screens from its menu on the back stack.
 */
public class MainActivity extends AppCompatActivity implements ScreenHost {

    public enum LoadEvent { Load_Start, Load_Finish }

    /** The last interstitial asked for. */
    static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode must be set before super.onCreate so the activity is created with the right day
        // or night theme; an unset preference reads false, which means day.
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PrefKeys.NIGHT_MODE, false);
        AppCompatDelegate.setDefaultNightMode(nightMode
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Shows the up arrow only while a screen is on the back stack: the count is 1 after
        // opening favorites and 0 again after going back.
        fragmentManager.addOnBackStackChangedListener(() -> getSupportActionBar()
                .setDisplayHomeAsUpEnabled(fragmentManager.getBackStackEntryCount() > 0));
        // A recreated activity gets its back stack back with no change to report.
        getSupportActionBar().setDisplayHomeAsUpEnabled(fragmentManager.getBackStackEntryCount() > 0);
        // On recreation the fragment manager restores the search screen itself; adding it here as
        // well would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.container, new SearchFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item maps to a new screen instance. Any other item, such as a screen's sort
        // item, returns the default result so the current fragment can handle it.
        Fragment screen;
        switch (item.getItemId()) {
            case R.id.my_dictionary_menu_item:
                screen = new DictionaryFragment();
                break;
            case R.id.favorites_menu_item:
                screen = new FavoritesFragment();
                break;
            case R.id.history_menu_item:
                screen = new HistoryFragment();
                break;
            case R.id.settings_menu_item:
                screen = new SettingsFragment();
                break;
            case R.id.about_menu_item:
                screen = new AboutFragment();
                break;
            case R.id.intro_menu_item:
                screen = new OnboardingFragment();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // The completion callback ignores its result; returning true marks the item as handled.
        new ScreenLauncher(new Destination(screen)).accept(new ScreenEvent(this), (Completer) result -> { });
        return true;
    }

    @Override
    public void openDestination(Destination destination) {
        // Replacing rather than adding keeps one screen in the container, and addToBackStack(null)
        // lets back restore the previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, destination.fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Up on a screen whose fragment does not take the home item itself, such as the intro. */
    @Override
    public boolean onSupportNavigateUp() {
        // Returns false when the back stack is empty, leaving up unhandled.
        return getSupportFragmentManager().popBackStackImmediate();
    }

    /** True on a small screen, where the dialogs take their compact layouts. */
    public static boolean isCompactLayout() {
        // Reads the system resources' configuration, not this activity's. The mask keeps only the
        // size bits, so only a small screen equals SCREENLAYOUT_SIZE_SMALL; normal, large and
        // xlarge do not.
        int size = Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static void showInterstitialAd(Activity activity) {
        // Each call replaces the shared static ad with a fresh one for the given activity; it is
        // shown only if it reports loaded right after the request.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
