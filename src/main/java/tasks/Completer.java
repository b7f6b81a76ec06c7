package tasks;

/**
 * Receives the result of a finished task.
 */
public interface Completer {
    void complete(Object result);
}
