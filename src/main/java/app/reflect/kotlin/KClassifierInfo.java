package app.reflect.kotlin;

/**
 * Describes a class: its owner, name and modifier checks.
 */
public interface KClassifierInfo<T> extends KAnnotated, HasAnnotations, KClassifier {
    T getOwner();

    String getClassName();

    @Override 
    int hashCode();

    boolean isAbstract();

    boolean isInstance(Object obj);

    boolean isOpen();

    boolean isSealed();
}
