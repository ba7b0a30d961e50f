/*
 * Writable property of a receiver: set takes the receiver and the new value, and getSetter returns
 * a setter callable as a two-argument function returning Unit.
 */
package app.reflect.kotlin;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface KMutableProperty1<T, V> extends KProperty1<T, V>, KMutableProperty<V> {

    public interface KMutableSetter1<T, V> extends KMutableSetter<V>, Function2<T, V, Unit> {
    }

    KMutableSetter1<T, V> getSetter();

    void set(T t, V v);
}
