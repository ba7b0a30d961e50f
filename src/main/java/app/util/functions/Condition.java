/*
 * A single-method predicate that takes one value and returns true or false.
 */
package app.util.functions;

public interface Condition<T> {
    boolean test(T t);
}
