package app.reflect.kotlin;

import java.lang.reflect.Type;

/**
 * Source-like names of types: a class by its binary name, with "[]" for each array dimension; any
 * other type by its toString().
 */
final class TypeNames {

    private TypeNames() {
    }

    static String nameOf(Type type) {
        if (!(type instanceof Class)) {
            return type.toString();
        }
        Class<?> cls = (Class<?>) type;
        StringBuilder dimensions = new StringBuilder();
        while (cls.isArray()) {
            dimensions.append("[]");
            cls = cls.getComponentType();
        }
        return cls.getName() + dimensions;
    }
}
