/*
 * Wraps the fragment that openDestination places in the activity's container.
 */
package navigation;

import androidx.fragment.app.Fragment;

/**
 * A screen to open: the fragment that shows it.
 */
public final class Destination {
    public final Fragment fragment;

    public Destination(Fragment fragment) {
        this.fragment = fragment;
    }
}
