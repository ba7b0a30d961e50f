package app.audience2

import draleza.DiffableItem

sealed class AudienceListItem : DiffableItem {

    class CountItem(val count: Int, val isGuest: Boolean, val orgName: String?) :
        AudienceListItem() {
        /**
         * CountItems of the same kind (guest or member) count as the same item, so a list holds at
         * most one header of each kind. A new count shows as a content change, not a new row.
         */
        override fun isItemTheSame(otherItem: DiffableItem) =
            otherItem is CountItem && otherItem.isGuest == isGuest

        override fun areContentsTheSame(otherItem: DiffableItem) =
            otherItem is CountItem &&
                otherItem.count == count &&
                otherItem.isGuest == isGuest &&
                otherItem.orgName == orgName
    }

    class MemberItem(val uid: String, val avatarUrl: String?, val displayName: String?) :
        AudienceListItem() {
        /**
         * Members are matched by uid, so a name or avatar change updates the row in place.
         */
        override fun isItemTheSame(otherItem: DiffableItem) =
            otherItem is MemberItem && otherItem.uid == uid

        override fun areContentsTheSame(otherItem: DiffableItem) =
            otherItem is MemberItem &&
                otherItem.uid == uid &&
                otherItem.avatarUrl == avatarUrl &&
                otherItem.displayName == displayName
    }
}
