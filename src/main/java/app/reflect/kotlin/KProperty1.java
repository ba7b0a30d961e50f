/*
 * Describes a property read from one receiver of type T, usable as a one-argument function. Both
 * get and the getter yield V.
 */
package app.reflect.kotlin;

import kotlin.jvm.functions.Function1;

public interface KProperty1<T, V> extends KProperty<V>, Function1<T, V> {

    public interface KProperty1Accessor<T, V> extends KProperty.KPropertyAccessor<V>, Function1<T, V> {
    }

    V get(T t);

    KProperty1Accessor<T, V> getGetter();
}
