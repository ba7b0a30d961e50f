/*
 * A single-method callback that takes one value and returns nothing.
 */
package app.util.functions;

public interface Consumer<T> {
    void accept(T t);
}
