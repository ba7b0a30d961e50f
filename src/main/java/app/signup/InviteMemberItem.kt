/*
 * Row models for the invite list, each telling the list diff whether two rows are the same.
 */
package app.signup

import draleza.DiffableItem

sealed class InviteMemberItem: DiffableItem {

    /**
     * email is a var because the row's text watcher writes typed text back into it. Identity
     * includes both email and index, so an edited row no longer counts as the same item as its
     * earlier copy.
     */
    class EmailItem(var email: String, val index: Int): InviteMemberItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is EmailItem && this.email == otherItem.email && this.index == otherItem.index
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is EmailItem && this.email == otherItem.email && this.index == otherItem.index
        }
    }

    /**
     * Any two MoreItem instances count as the same item with the same contents.
     */
    class MoreItem: InviteMemberItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return isItemTheSame(otherItem)
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is MoreItem
        }
    }

}
