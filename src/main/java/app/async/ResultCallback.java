package app.async;

/**
 * A callback for handling the result of a task.
 *
 * @param <T> the result type
 */
public interface ResultCallback<T> {

    /**
     * Handle the result of a task.
     *
     * @param result the result
     */
    void onResult(T result);
}
