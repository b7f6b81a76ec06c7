package app.dictionary.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import prefs.PrefKeys;

/**
 * Settings screen whose night-mode switch changes the app-wide AppCompat default night mode on
 * each click.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    private SwitchPreference nightModeSwitch;
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
        public void A0(Bundle paramBundle)
        {
            super.A0(paramBundle);
            this.X1(2132017158);
            L1(true);
        }

        public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
        {
            // The preference stored under PrefKeys.NIGHT_MODE must be a SwitchPreference, or this
            // cast throws ClassCastException.
            this.nightModeSwitch = (SwitchPreference) b2().D0(PrefKeys.NIGHT_MODE);
            nightModeSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Only MODE_NIGHT_YES leads to MODE_NIGHT_NO. Any other mode, including
                    // follow-system, ends as MODE_NIGHT_YES after these calls.
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                    return false;
                }
            });
            // The listener is set again on every view creation and replaces any earlier one.
            return super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        }

        public boolean O0(MenuItem paramMenuItem)
        {
            switch (paramMenuItem.getItemId())
            {
                case android.R.id.home:
                    J().S0();
                    return true;
                default:
                    return super.O0(paramMenuItem);
            }
        }

        @Override
        public void V0()
        {
            super.V0();
            ((AppCompatActivity)r()).X().w(2131820900);
            // SearchFragment also sets the soft-input mode on the window from r(), so it is set
            // again here on every V0.
            r().getWindow().setSoftInputMode(3);
        }
}
