package app.reflect.kotlin;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface KMutableProperty2<T, V> extends KProperty1<T, V>, KMutableProperty<V> {

    /**
     * A setter that takes the receiver and the new value.
     */
    public interface KMutableSetter2<T, V> extends KMutableSetter<V>, Function2<T, V, Unit> {
    }

    KMutableSetter2<T, V> getSetter();

    void set(T t, V v);
}
