/*
 * Moshi adapter factory for enum types annotated with JsonEnumName: their adapter maps unknown
 * JSON values to the annotated constant and passes null through. For any other type it returns
 * null, so Moshi moves on to the next factory.
 */
package app.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.adapters.EnumJsonAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

public final class EnumAdapterFactory implements JsonAdapter.Factory {

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> set, Moshi moshi) {
        Class rawType = Types.getRawType(type);
        if (!rawType.isEnum()) {
            return null;
        }

        if (rawType.isAnnotationPresent(JsonEnumName.class)) {
            JsonEnumName jsonEnumName = (JsonEnumName) rawType.getAnnotation(JsonEnumName.class);
            if (jsonEnumName != null) {
                // valueOf throws when the annotation names no constant of this enum.
                @SuppressWarnings("unchecked")
                Enum enumValue = Enum.valueOf(rawType, jsonEnumName.name());
                return EnumJsonAdapter.create(rawType)
                        .withUnknownFallback(enumValue)
                        .nullSafe();
            }
        }

        return null;
    }

}
