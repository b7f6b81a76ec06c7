/*
 * Checks the night-mode switch in Settings end to end. Clicking it must write the NIGHT_MODE
 * preference and set AppCompat's process-wide default night mode. A later launch of MainActivity
 * must read the stored preference back into that default after it has been reset. Each check
 * reaches the switch through nightSwitch, which opens Settings from the options menu of whatever
 * MainActivity the field activity holds, so that field must be set before each call. The main
 * looper is idled after every click so the preference listener, and the recreation it triggers,
 * finish before anything is asserted.
 */
package com.ralbetra.eniddictionaryfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.ralbetra.eniddictionaryfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import prefs.PrefKeys;

/**
 * A night-mode change recreates every live activity, and Robolectric keeps those of earlier
 * tests alive: this test has a sandbox of its own (another instrumentation set), where none are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "prefs")
public class NightModeTest {

    /**
     * The MainActivity that nightSwitch drives; it is reassigned after each launch, and after the
     * switch it still points at the replaced instance.
     */
    private MainActivity activity;

    private SwitchPreference nightSwitch() {
        // Fails at once if the menu does not handle the settings item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings_menu_item));
        // Commits the pending fragment transaction, so the screen read next is the settings
        // fragment and not the search screen.
        shadowOf(Looper.getMainLooper()).idle();
        return ((PreferenceFragmentCompat) AppDriver.screen(activity))
                .findPreference(PrefKeys.NIGHT_MODE);
    }

    @Test
    public void nightSwitchHoldsAcrossARestart() {
        ActivityController<MainActivity> first = AppDriver.launch();
        activity = first.get();
        SwitchPreference night = nightSwitch();
        night.performClick();
        // Lets the preference change and the recreation it starts run before the stored value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(PrefKeys.NIGHT_MODE, false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The switch recreates the activity, settings still on its back stack: up stays.
        assertNotSame(activity, first.get());
        assertTrue((first.get().getSupportActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // A restart: the app is closed, and a new process starts with the default mode.
        first.pause().stop().destroy();
        // The default night mode is static and outlives the destroyed activity, so it is reset by
        // hand; the assertion after the next launch then proves MainActivity restored YES from the
        // stored preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ActivityController<MainActivity> second = AppDriver.launch();
        activity = second.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        night = nightSwitch();
        assertTrue(night.isChecked());

        // Switching off must reverse both the stored boolean and the default mode, to
        // MODE_NIGHT_NO rather than back to following the system.
        night.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(PrefKeys.NIGHT_MODE, true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Destroying the second activity leaves no live activity in this sandbox.
        second.pause().stop().destroy();
    }
}
