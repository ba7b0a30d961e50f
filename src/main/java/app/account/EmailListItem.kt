/*
 * Defines the rows of the email settings list as a sealed hierarchy that the adapter diffs and
 * positions. Each subtype decides identity by type alone in isItemTheSame and compares the fields
 * it holds in areContentsTheSame. The shared base carries two mutable padding values, which start
 * at zero for every subtype. The setters change them, and getPosition and getCount read them back.
 */
package app.account

import draleza.DiffableItem
import draleza.PositionedItem

sealed class EmailListItem(
    private var topPadding: Int,
    private var bottomPadding: Int
) : DiffableItem, PositionedItem {

    /**
     * description is a nullable string resource id. Two titles match in content only when both ids
     * are equal, with null equal to null.
     */
    class TitleItem(val titleRes: Int, val description: Int?) : EmailListItem(0, 0) {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TitleItem && titleRes == otherItem.titleRes && description == otherItem.description
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is TitleItem
        }
    }

    /**
     * email is private and only takes part in the content check; the adapter binds just
     * verifiedEmails.
     */
    class PrimaryEmailItem(private val email: String, val verifiedEmails: List<String>) : EmailListItem(0, 0) {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is PrimaryEmailItem &&
                    email == otherItem.email && verifiedEmails == otherItem.verifiedEmails
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is PrimaryEmailItem
        }
    }

    /**
     * Has no fields, so content equality reduces to being another AddEmailItem.
     */
    class AddEmailItem : EmailListItem(0, 0) {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return isItemTheSame(otherItem)
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is AddEmailItem
        }
    }

    class UserEmailItem(
        val email: String,
        val verified: Boolean,
        val primary: Boolean
    ) : EmailListItem(0, 0) {
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is UserEmailItem &&
                    email == otherItem.email && verified == otherItem.verified && primary == otherItem.primary
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is UserEmailItem
        }
    }

    override fun getItemId(): String {
        return decoratorName
    }

    override fun getLabel(): String {
        return itemName
    }

    override fun getPosition(): Int {
        return topPadding
    }

    override fun getCount(): Int {
        return bottomPadding
    }

    override fun isLoadable(): Boolean = false

    override fun isEnabled(): Boolean = true

    fun setTopPadding(topPadding: Int) {
        this.topPadding = topPadding
    }

    fun setBottomPadding(bottomPadding: Int) {
        this.bottomPadding = bottomPadding
    }

    /**
     * These are initialized in the constructor after the padding properties and hold the same
     * values for every instance.
     */
    private val itemName: String = "AudienceItem"
    private val decoratorName: String = "RoundedCardSectionDecorator"
}
