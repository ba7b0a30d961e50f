/*
 * Implements Java's GenericArrayType around a single component type, which the constructor
 * requires to be non-null. Equality and hash depend only on that component, so an instance equals
 * any GenericArrayType with an equal component, whatever its class. The type name is the
 * component's name from TypeNames.nameOf followed by "[]".
 */
package app.reflect.kotlin;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

final class GenericArrayTypeImpl implements GenericArrayType, Type {
    private final Type componentType;

    public GenericArrayTypeImpl(Type elementType) {
        Intrinsics.checkNotNullParameter(elementType, "elementType");
        this.componentType = elementType;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof GenericArrayType)
                && Intrinsics.areEqual(getGenericComponentType(), ((GenericArrayType) other).getGenericComponentType());
    }

    @Override
    public Type getGenericComponentType() {
        return this.componentType;
    }

    @Override
    public String getTypeName() {
        return TypeNames.nameOf(this.componentType) + "[]";
    }

    @Override
    public int hashCode() {
        return getGenericComponentType().hashCode();
    }

    @Override
    public String toString() {
        return getTypeName();
    }
}
