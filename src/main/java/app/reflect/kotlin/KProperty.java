/*
 * Describes a readable property whose getter is a callable that refers back to the property.
 */
package app.reflect.kotlin;

public interface KProperty<V> extends KCallable<V> {

    public interface HasProperty<V> {
        KProperty<V> getProperty();
    }

    public interface KPropertyAccessor<V> extends HasProperty<V>, KFunctionValue<V> {
    }

    KPropertyAccessor<V> getGetter();
}
