/*
 * An item exposes a uid and the text strings it can be searched by.
 */
package app.core

interface SearchableItem {
    val uid: String

    val searchableFields: List<String>
}
