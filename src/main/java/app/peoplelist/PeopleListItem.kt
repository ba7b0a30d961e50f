/*
 * Row models for the people list, compared by the diffing base type to decide which rows changed.
 */
package app.peoplelist

import draleza.DiffableItem

sealed class PeopleListItem : DiffableItem {

    class UserItem(
        val avatarUrl: String?,
        val displayName: String?,
    ) : PeopleListItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is UserItem &&
                otherItem.avatarUrl == avatarUrl &&
                otherItem.displayName == displayName

        /**
         * Identity uses the same fields as contents, so a user whose name or avatar changes is
         * treated as a different row.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is UserItem &&
                otherItem.avatarUrl == avatarUrl &&
                otherItem.displayName == displayName
    }
}
