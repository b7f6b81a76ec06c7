/*
 * Both the event and the completer are passed as Object, so an implementer casts them to the types
 * it handles.
 */
package handler;

/**
 * Handles an event and reports its end through the completer.
 */
public interface ResultHandler {
    void accept(Object event, Object completer);
}
