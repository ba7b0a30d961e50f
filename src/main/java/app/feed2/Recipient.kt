/*
 * Addresses a recipient by user id, by uid, or everyone.
 */
package app.feed2

sealed class Recipient {
    class ByUserId(val userId: String): Recipient()
    class ByUid(val uid: String): Recipient() {
        val isBroadcast = uid == "-1"
    }
    object Everyone: Recipient()
}
