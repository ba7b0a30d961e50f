/*
 * Row model for the org invitation list, compared by the list diff.
 */
package app.signup

import com.zentelor.android.data.models.Org
import draleza.DiffableItem

sealed class OrgInvitationItem: DiffableItem {

    /**
     * Identity covers both org and joined, so a change to joined makes a new item. The contents
     * check is the same as the identity check.
     */
    class OrgItem(val org: Org, val joined: Boolean): OrgInvitationItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            return isItemTheSame(otherItem)
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            return otherItem is OrgItem && this.org == otherItem.org && this.joined == otherItem.joined
        }
    }

}
