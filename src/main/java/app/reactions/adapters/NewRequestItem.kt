/*
 * Models a pending request as a list row with the same diff contract as the accepted row. Identity
 * rests on request item id and request id, and contents on user uid, actor id, thread id and extra
 * text.
 */
package app.reactions.adapters

import com.zentelor.android.data.models.User
import draleza.DiffableItem

sealed class NewRequestItem : DiffableItem {

    class NewItem(
        val requestItemId: String,
        val requestId: String?,
        val user: User?,
        val actorId: String?,
        val contentId: String,
        val threadId: String,
        val extraText: String?
    ) : NewRequestItem() {

        /**
         * Any other DiffableItem type yields false, so a row never matches one from another
         * subclass.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            if (otherItem is NewItem) {
                return otherItem.user?.uid == user?.uid
                        && otherItem.actorId == actorId
                        && otherItem.threadId == threadId
                        && otherItem.extraText == extraText
            }
            return false
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            if (otherItem is NewItem) {
                return otherItem.requestItemId == requestItemId && otherItem.requestId == requestId
            }
            return false
        }

    }
}
