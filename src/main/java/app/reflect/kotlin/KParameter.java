/*
 * Describes one parameter of a callable: its index, its kind (instance, extension receiver or
 * value), its name and type, and its extension and vararg flags.
 */
package app.reflect.kotlin;

public interface KParameter extends HasAnnotations {

    public enum ParameterKind {
        INSTANCE,
        EXTENSION_RECEIVER,
        VALUE
    }

    int getIndex();

    ParameterKind getKind();

    String getName();

    KType getType();

    boolean isExtension();

    boolean isVararg();
}
