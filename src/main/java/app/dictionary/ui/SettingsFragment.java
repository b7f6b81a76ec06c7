/*
 * Shows the app's preference screen, loaded from an XML resource in onCreate, and hooks the
 * night-mode switch so a click changes AppCompatDelegate's default night mode. The home button
 * pops the parent back stack. Each resume resets the action bar title and the window's soft-input
 * mode. onCreate must run before onCreateView, because the switch lookup needs the loaded
 * preference screen.
 */
package app.dictionary.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import prefs.PrefKeys;

public class SettingsFragment extends PreferenceFragmentCompat {
    private SwitchPreference nightModeSwitch;
        /**
         * The screen is loaded in onCreate through addPreferencesFromResource rather than here.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(2132017158);
            setHasOptionsMenu(true);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The cast requires the NIGHT_MODE key to name a SwitchPreference in the loaded
            // screen.
            this.nightModeSwitch = (SwitchPreference) getPreferenceScreen().findPreference(PrefKeys.NIGHT_MODE);
            nightModeSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The branch follows AppCompatDelegate's current default mode, not the
                    // switch's checked state: YES becomes NO, and any other mode ends at YES after
                    // the three calls below.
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
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        public boolean onOptionsItemSelected(MenuItem item)
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    // Home pops the parent fragment manager's back stack, returning to the
                    // previous entry.
                    getParentFragmentManager().popBackStack();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onResume()
        {
            super.onResume();
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(2131820900);
            // SearchFragment also sets the soft-input mode on the window from getActivity(), so it is set
            // again here on every onResume.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
}
