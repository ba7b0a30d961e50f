/*
 * Defines the three kinds of row the group list can hold. Each kind tells the diff callback
 * whether another item is the same row and whether its shown values changed.
 */
package app.groups2

import draleza.DiffableItem

sealed class GroupListItem : DiffableItem {

  class GroupItem(
      val uid: String,
      val title: String,
      val description: String?,
      val membersCount: Int?,
      val unreadCount: Int?
  ) : GroupListItem() {

    /**
     * Identity rests on uid alone, so a renamed group is diffed as the same row with changed
     * contents.
     */
    override fun isItemTheSame(otherItem: DiffableItem): Boolean {
      return when (otherItem) {
        is GroupItem -> uid == otherItem.uid
        else -> false
      }
    }

    override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
      return when (otherItem) {
        is GroupItem -> uid == otherItem.uid
            && title == otherItem.title
            && description == otherItem.description
            && membersCount == otherItem.membersCount
            && unreadCount == otherItem.unreadCount
        else -> false
      }
    }
  }

  class OrgItem(
      val orgName: String,
      val memberCount: Int?,
      val orgId: String,
      val archived: Boolean
  ) : GroupListItem() {

    /**
     * Identity compares all four fields, so a change in member count or archived state makes the
     * old and new OrgItem count as different rows rather than one updated row.
     */
    override fun isItemTheSame(otherItem: DiffableItem): Boolean {
      return when (otherItem) {
        is OrgItem -> orgName == otherItem.orgName && memberCount == otherItem.memberCount && orgId == otherItem.orgId && archived == otherItem.archived
        else -> false
      }
    }

    override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
      // Because identity already compares every field, two items that pass isItemTheSame never
      // differ in content.
      return isItemTheSame(otherItem)
    }
  }

  class HeaderItem(
      val titleRes: Int,
      val iconRes: Int,
      val actionRes: Int,
      val badgeCount: Int?
  ) : GroupListItem() {

    /**
     * Any two HeaderItems count as the same row, so a new title or badge count is reported as a
     * content change of that row.
     */
    override fun isItemTheSame(otherItem: DiffableItem): Boolean {
      return otherItem is HeaderItem
    }

    override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
      return when (otherItem) {
        is HeaderItem -> titleRes == otherItem.titleRes
            && iconRes == otherItem.iconRes
            && actionRes == otherItem.actionRes
            && badgeCount == otherItem.badgeCount
        else -> false
      }
    }
  }
}
