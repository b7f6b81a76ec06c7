package app.callback;

import navigation.Request;

/**
 * Asks the host, a ScreenHost, to open a screen.
 */
public final class ScreenEvent implements Request {
    private final ScreenHost host;

    public ScreenEvent(ScreenHost host) {
        this.host = host;
    }

    @Override
    public Object getHost() {
        return host;
    }
}
