/*
 * Describes a classifier by its owner value, class name, instance test and abstract, open and
 * sealed flags, on top of Kotlin's classifier interfaces.
 */
package app.reflect.kotlin;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;

public interface KClassifierInfo<T> extends KAnnotatedElement, HasAnnotations, KClassifier {
    T getOwner();

    String getClassName();

    @Override 
    int hashCode();

    boolean isAbstract();

    boolean isInstance(Object obj);

    boolean isOpen();

    boolean isSealed();
}
