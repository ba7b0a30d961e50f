package app.reflect.kotlin;

import java.util.List;

/**
 * A type with its classifier, type arguments and nullability.
 */
public interface KType extends HasAnnotations {
    List<KTypeProjection> getArguments();

    KClassifier getClassifier();

    boolean isMarkedNullable();
}
