/*
 * Describes a type by its classifier, its type-argument projections, its annotations and whether
 * it is marked nullable.
 */
package app.reflect.kotlin;

import java.util.List;

import kotlin.reflect.KClassifier;
import kotlin.reflect.KTypeProjection;

public interface KType extends HasAnnotations {
    List<KTypeProjection> getArguments();

    KClassifier getClassifier();

    boolean isMarkedNullable();
}
