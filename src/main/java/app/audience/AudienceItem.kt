/*
 * Models the rows of an audience list as four item kinds: email addresses, groups, users and
 * member lists. The constructor is private, so only the nested classes can extend the abstract
 * base. Each item carries a uid, an optional name and two mutable integers, which are read back
 * through getPosition and getCount. Diffing treats two items as the same item when their uids
 * match, and as having the same contents when all four base fields match.
 */
package app.audience

import app.core.SearchableItem
import draleza.DiffableItem
import draleza.PositionedItem

abstract class AudienceItem private constructor(open val uid: String,
                                                open val name: String?,
                                                private var position: Int,
                                                private var count: Int) : DiffableItem, PositionedItem {
    override fun getPosition(): Int = position

    override fun getCount(): Int = count

    /**
     * Overwrites the value that getPosition returns, so calling this after construction changes
     * the result of areContentsTheSame.
     */
    fun setPrimaryCount(primaryCount: Int) {
        position = primaryCount
    }

    /**
     * Overwrites the value that getCount returns.
     */
    fun setSecondaryCount(secondaryCount: Int) {
        count = secondaryCount
    }

    /**
     * The email is both uid and name, so two EmailItems with the same address are the same item,
     * and have the same contents if both counts also match.
     */
    class EmailItem(val email: String, primaryCount: Int = 0, secondaryCount: Int = 0) : AudienceItem(email, email, primaryCount, secondaryCount)

    /**
     * Search matches only the group name, so a null name leaves no searchable fields. memberCount
     * is not part of the content comparison.
     */
    class GroupItem(override val uid: String, private val groupName: String?, val memberCount: Int, primaryCount: Int = 0, secondaryCount: Int = 0) : AudienceItem(uid, groupName, primaryCount, secondaryCount), SearchableItem {
        override val searchableFields: List<String>
            get() = listOfNotNull(groupName)
    }

    class UserItem(override val uid: String, override val name: String?, val avatarUrl: String?,
                   val isSelected: Boolean, primaryCount: Int = 0, secondaryCount: Int = 0)
        : AudienceItem(uid, name, primaryCount, secondaryCount), SearchableItem {
        /**
         * Adds the avatar and the selection to the base comparison, so toggling isSelected makes a
         * UserItem differ in content while it stays the same item.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return super.areContentsTheSame(otherItem) && otherItem is UserItem && avatarUrl == otherItem.avatarUrl && otherItem.isSelected == isSelected
        }

        override val searchableFields: List<String>
            get() = listOfNotNull(name)
    }

    class MemberListItem(override val uid: String, override val name: String?, val memberIds: List<String>, primaryCount: Int = 0, secondaryCount: Int = 0) : AudienceItem(uid, name, primaryCount, secondaryCount), SearchableItem {
        override val searchableFields: List<String>
            get() = listOfNotNull(name)
    }

    /**
     * Every AudienceItem returns this same id, whatever its uid.
     */
    override fun getItemId() = "RoundedCardSectionDecorator"

    override fun getLabel() = "AudienceItem"

    /**
     * Fields that belong only to a subclass are ignored here; UserItem adds its own fields in its
     * override.
     */
    override fun areContentsTheSame(otherItem: DiffableItem) = otherItem is AudienceItem && uid == otherItem.uid && name == otherItem.name && position == otherItem.position && count == otherItem.count

    override fun isItemTheSame(otherItem: DiffableItem) = otherItem is AudienceItem && otherItem.uid == uid
}
