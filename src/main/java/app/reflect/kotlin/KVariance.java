/*
 * Lists the three variances a type parameter can declare: invariant, in and out.
 */
package app.reflect.kotlin;

public enum KVariance {
    INVARIANT,
    IN,
    OUT
}
