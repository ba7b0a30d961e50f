/*
 * Defines the row models for the feed list and the rules the list differ uses to decide whether
 * two rows are the same row and whether a row must be rebound. Every subtype implements
 * isItemTheSame and areContentsTheSame from DiffableItem. CommentItem and DraftItem also implement
 * PositionedItem, exposing a label, the start and end values they were built with, and fixed
 * flags. Header, mentions, content-draft and draft rows match any other row of the same subtype,
 * while comment rows match by comment uid.
 */
package feed

import com.zentelor.android.data.models.Comment
import com.zentelor.android.data.models.ContentDraft
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.data.models.User
import draleza.DiffableItem
import draleza.PositionedItem

sealed class FeedItem: DiffableItem {
    class ThreadHeaderItem(
            val user: User?,
            val thread: ExpandedThread?,
            private val group: Group?
            ): FeedItem() {

        /**
         * Matches any header by type alone, so the list is treated as holding a single header row
         * whose content may change.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is ThreadHeaderItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return if (otherItem is ThreadHeaderItem) {
                // Compares user, thread and group, so a change in any one of them rebinds the
                // header; equality of these models comes from their own equals.
                otherItem.user == this.user && otherItem.thread == this.thread && otherItem.group == this.group
            } else {
                false
            }
        }
    }

    class MentionsItem(
            val thread: ExpandedThread,
            private val mentionedUsers: List<User>
    ): FeedItem() {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is MentionsItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return if (otherItem is MentionsItem) {
                // Only the raw document, the mentioned users, the reactions and the request items
                // per content id are compared, so changes to other thread fields do not trigger a
                // rebind.
                otherItem.thread.rawDocument == this.thread.rawDocument
                        && otherItem.mentionedUsers == mentionedUsers
                        && otherItem.thread.reactions == this.thread.reactions
                        && otherItem.thread.requestItemsByContentId == this.thread.requestItemsByContentId
            } else {
                false
            }
        }
    }

    class CommentItem(
            val comment: Comment,
            private val highlighted: Boolean,
            private val pinned: Boolean,
            private val muted: Boolean,
            val user: User?,
            val requests: List<RequestItem>,
            private val mentionedUsers: List<User>,
            private val start: Int,
            private val end: Int
    ): FeedItem(), PositionedItem {

        val isPinned get() = pinned
        val isMuted get() = muted
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            // Identity is the comment uid, so an edited comment stays the same row and is rebound
            // only when the fields compared below differ.
            return otherItem is CommentItem && otherItem.comment.uid == this.comment.uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return if (otherItem is CommentItem) {
                // Nine fields decide the rebind, including the display flags highlighted, pinned
                // and muted, so toggling a pin rebinds the row even when the comment itself is
                // unchanged.
                return otherItem.comment.rawDocument == comment.rawDocument
                && otherItem.user == user
                && otherItem.mentionedUsers == mentionedUsers
                && otherItem.muted == muted
                && otherItem.pinned == pinned
                && otherItem.highlighted == highlighted
                && otherItem.comment.reactions == comment.reactions
                && otherItem.comment.answer == comment.answer
                && otherItem.requests == requests
            } else {
                false
            }
        }

        /**
         * Both positioned subtypes return this same literal, so the id is shared across rows
         * rather than identifying one of them.
         */
        override fun getItemId() = "RoundedCardSectionDecorator"
        /**
         * Replies are labelled by their parent id and top-level comments by their own uid, so a
         * reply shares its parent's label; for example, a reply with parentId "a" and the comment
         * "a" both give "a".
         */
        override fun getLabel(): String = if (comment.isReply) comment.parentId else comment.uid
        /**
         * The start and end values are returned unchanged, exactly as passed in by whatever builds
         * the list.
         */
        override fun getPosition(): Int = start
        override fun getCount(): Int = end
        override fun isLoadable(): Boolean = false
        override fun isEnabled(): Boolean = true
    }

    class ContentDraftItem(
            val user: User?,
            threadId: String,
            val draft: ContentDraft?
    ): FeedItem() {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is ContentDraftItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return if (otherItem is ContentDraftItem) {
                // Only the user and the draft decide a rebind here.
                return this.user == otherItem.user && draft == otherItem.draft
            } else {
                false
            }
        }
    }

    class DraftItem(
            val draft: ContentDraft,
            val user: User?,
            private val start: Int,
            private val end: Int
    ): FeedItem(), PositionedItem {
        /**
         * The draft uid is read once at construction and serves as this row's label.
         */
        private val itemKey = draft.uid

        override fun getItemId() = "RoundedCardSectionDecorator"
        override fun getLabel(): String = itemKey
        override fun getPosition(): Int = start
        override fun getCount(): Int = end
        override fun isLoadable(): Boolean = false
        override fun isEnabled(): Boolean = true

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            // Any two draft rows count as the same row by type alone, unlike comments, which match
            // by uid.
            return otherItem is DraftItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return if (otherItem is DraftItem) {
                return draft == otherItem.draft
                        && this.user == otherItem.user
            } else {
                false
            }
        }
    }
}
