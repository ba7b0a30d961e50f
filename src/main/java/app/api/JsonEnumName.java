/*
 * Runtime annotation naming the fallback enum constant that EnumAdapterFactory uses for unknown
 * values.
 */
package app.api;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonEnumName {
    String name();
}
