/*
 * Extends KProperty with a setter, a Unit-returning callable that refers back to its property.
 */
package app.reflect.kotlin;

import kotlin.Unit;

public interface KMutableProperty<V> extends KProperty<V> {

    public interface KMutableSetter<V> extends KProperty.HasProperty<V>, KFunctionValue<Unit> {
    }

    KMutableSetter<V> getSetter();
}
