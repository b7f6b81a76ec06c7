/*
 * Handles a result event by asking the event's host, cast to ScreenHost, to open the destination
 * fixed at construction, then completes the given completer with null.
 */
package app.callback;

import handler.ResultHandler;

import navigation.Destination;

import tasks.Completer;

public final class ScreenLauncher implements ResultHandler {

    public final Destination destination;

    public ScreenLauncher(Destination dest) {
        this.destination = dest;
    }

    @Override
    public final void accept(Object event, Object completer) {
        ((ScreenHost) ((ScreenEvent) event).getHost()).openDestination(destination);
        ((Completer) completer).complete(null);
    }

}
