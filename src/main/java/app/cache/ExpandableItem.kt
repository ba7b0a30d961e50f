/*
 * Gives an item an id and a check against another value, false unless overridden.
 */
package app.cache

interface ExpandableItem<in T> {

    /**
     * Default false, so implementers that don't override never rank as more expanded.
     */
    fun isMoreExpandedThan(t: T): Boolean = false

    val uid: String
}
