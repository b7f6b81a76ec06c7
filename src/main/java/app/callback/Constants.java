package app.callback;

/**
 * Constants of the screen callbacks.
 */
public final class Constants {
    public static final int value = 0;

    private Constants() {
    }
}
