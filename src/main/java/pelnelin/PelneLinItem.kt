/*
 * Defines the org-switcher list item, with the identity and content checks the adapter uses when
 * it compares lists.
 */
package pelnelin

import draleza.DiffableItem

sealed class PelneLinItem : DiffableItem {

    class OrgItem(
        val orgId: String,
        val logoURL: String?,
        val name: String?,
        val count: Int?,
        val isCurrentOrg: Boolean
    ) : PelneLinItem() {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is OrgItem && otherItem.orgId == orgId


        /**
         * Compares only logoURL, name and count, so two items that match on those three fields
         * count as unchanged.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is OrgItem && (
                    otherItem.logoURL == logoURL &&
                            otherItem.name == name &&
                            otherItem.count == count
                    )

    }

}
