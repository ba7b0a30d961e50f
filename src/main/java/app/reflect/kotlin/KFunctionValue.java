/*
 * Joins KCallable with Kotlin's Function interface, so a callable can be used as a function value.
 */
package app.reflect.kotlin;

import kotlin.Function;

public interface KFunctionValue<R> extends KCallable<R>, Function<R> {
}
