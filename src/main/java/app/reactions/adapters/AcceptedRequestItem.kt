/*
 * Models an accepted request as a list row for diffing. Two rows are the same item when request
 * item id and request id match, and their shown data is unchanged when user uid, content text,
 * thread id and extra text all match.
 */
package app.reactions.adapters

import com.zentelor.android.data.models.User
import draleza.DiffableItem

sealed class AcceptedRequestItem : DiffableItem {

    class AcceptedItem(
        private val requestItemId: String,
        private val requestId: String?,
        val user: User?,
        private val contentText: String?,
        val contentId: String,
        val threadId: String,
        val extraText: String?
    ) : AcceptedRequestItem() {

        /**
         * Any other DiffableItem type yields false, so a row never matches one from another
         * subclass.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            if (otherItem is AcceptedItem) {
                return otherItem.user?.uid == user?.uid
                        && otherItem.contentText == contentText
                        && otherItem.threadId == threadId
                        && otherItem.extraText == extraText
            }
            return false
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            if (otherItem is AcceptedItem) {
                // Two items whose requestId are both null count as the same item if their
                // requestItemId matches.
                return otherItem.requestItemId == requestItemId && otherItem.requestId == requestId
            }
            return false
        }

    }
}
