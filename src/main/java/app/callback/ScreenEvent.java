/*
 * Carries the ScreenHost that a screen request is addressed to; the host is handed back typed only
 * as Object.
 */
package app.callback;

/**
 * Asks the host, a ScreenHost, to open a screen.
 */
public final class ScreenEvent {
    private final ScreenHost host;

    public ScreenEvent(ScreenHost host) {
        this.host = host;
    }

    public Object getHost() {
        return host;
    }
}
