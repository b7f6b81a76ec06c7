/*
 * Gives every screen a way to set the activity's action-bar title from a string resource.
 */
package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The app's screens: a fragment that names itself in the activity's action bar.
 */
public class BaseFragment extends Fragment {

    /**
     * Needs an attached AppCompatActivity; when there is no action bar, the title is left
     * unchanged.
     */
    protected void setTitle(int titleId) {
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }
}
