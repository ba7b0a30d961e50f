package app.async;

/**
 * A value that may also be interacted with through listeners.
 *
 * @param <T> the value type
 */
public interface AsyncValue<T> {

    /**
     * Block until a value is available, and return it.
     *
     * @return the value
     */
    T get();

    /**
     * Add a listener for a result value.
     *
     * @param listener the listener
     */
    void addListener(ResultCallback<T> listener);
}
