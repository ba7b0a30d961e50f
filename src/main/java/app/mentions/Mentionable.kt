/*
 * A mention suggestion row; its displayText replaces the typed token when the row is chosen.
 */
package app.mentions

interface Mentionable {

    val uid: String

    val displayText: CharSequence
}
