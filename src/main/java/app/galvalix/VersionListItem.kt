/*
 * Describes the rows of the version list for diffing. A header is identified and compared by its
 * title resource. A version row is identified by uid and compared field by field, so a change to
 * its label, date, extra text or current flag rebinds it in place.
 */
package app.galvalix

import draleza.DiffableItem

sealed class VersionListItem : DiffableItem {

    class VersionHeaderItem(
            val titleRes: Int
    ) : VersionListItem() {

        /**
         * A header has no other data, so being the same item means having the same contents.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = isItemTheSame(otherItem)

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is VersionHeaderItem && otherItem.titleRes == titleRes
        }
    }

    class VersionItem(
            val uid: String,
            val label: String?,
            val date: Long?,
            val extra: String?,
            val isCurrent: Boolean
    ) : VersionListItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is VersionItem
                    && otherItem.uid == uid
                    && otherItem.label == label
                    && otherItem.date == date
                    && otherItem.extra == extra
                    && otherItem.isCurrent == isCurrent
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is VersionItem && otherItem.uid == uid
        }

    }


}
