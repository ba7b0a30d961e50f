/*
 * Describes a type parameter by its name, its upper bounds and its declared variance.
 */
package app.reflect.kotlin;

import java.util.List;

import kotlin.reflect.KClassifier;

public interface KTypeParameter extends KClassifier {
    String getName();

    List<KType> getUpperBounds();

    KVariance getVariance();
}
