/*
 * Defines the two kinds of rows in the audience list, a section header and a user, along with the
 * identity and content checks that the list diff uses. isItemTheSame decides whether two items are
 * the same row, and areContentsTheSame decides whether that row needs redrawing.
 */
package app.ui.audience

import com.zentelor.android.data.models.ThreadSeenState
import draleza.DiffableItem

sealed class AudienceListItem : DiffableItem {

    class UserItem(
        val userId: String,
        val avatarUrl: String?,
        val name: String?,
        override val seenState: ThreadSeenState,
        override val isPinned: Boolean
    ) : AudienceListItem(), AudienceEntry {

        /**
         * Compares every displayed field except userId, which isItemTheSame has already matched.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is UserItem &&
                    otherItem.avatarUrl == avatarUrl &&
                    otherItem.name == name &&
                    otherItem.seenState == seenState &&
                    otherItem.isPinned == isPinned

        /**
         * Identity rests on userId alone, so a user whose name or seen state changes is redrawn in
         * place instead of being removed and inserted.
         */
        override fun isItemTheSame(otherItem: DiffableItem) =
            otherItem is UserItem && otherItem.userId == userId
    }

    class SectionItem(
        val sectionType: AudienceType,
        val count: Int
    ) : AudienceListItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is SectionItem &&
                    otherItem.count == count &&
                    otherItem.sectionType == sectionType

        /**
         * There is one header per section type, so a count change redraws the existing header.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is SectionItem && otherItem.sectionType == sectionType
    }
}
