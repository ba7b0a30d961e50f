/*
 * Describes something callable, either with positional arguments or with a parameter map, along
 * with its name, parameters and return type.
 */
package app.reflect.kotlin;

import java.util.List;
import java.util.Map;

public interface KCallable<R> extends HasAnnotations {
    R call(Object... args);

    R callBy(Map<KParameter, ? extends Object> args);

    String getName();

    List<KParameter> getParameters();

    KType getReturnType();
}
