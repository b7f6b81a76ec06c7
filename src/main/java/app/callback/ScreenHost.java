/*
 * Implemented by what can put a Destination's fragment on screen, such as MainActivity.
 */
package app.callback;

import navigation.Destination;

/**
 * What shows the app's screens.
 */
public interface ScreenHost {
    void openDestination(Destination destination);
}
