/*
 * Receives raw payloads routed to it by DataStreamRegistry.dispatchUpdate.
 */
package app.api;

public interface UpdateHandler<T> {
    void handleUpdate(Object data);
}
