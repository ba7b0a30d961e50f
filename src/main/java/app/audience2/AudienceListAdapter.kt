/*
 * Turns a list of AudienceListItem into RecyclerView rows: count items become section headers and
 * member items become MemberViewHolder rows. getItemViewType maps each item's subclass to one of
 * two view-type constants, onCreateViewHolder picks the holder from that constant, and
 * onBindViewHolder casts the holder back by the item's subclass, so the two mappings must stay in
 * step or the cast fails. Row changes are diffed by the DiffItemCallback passed to ListAdapter.
 */
package app.audience2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import draleza.DiffItemCallback
import draleza.DrawerSectionHeaderViewHolder

class AudienceListAdapter :
    ListAdapter<AudienceListItem, RecyclerView.ViewHolder>(DiffItemCallback<AudienceListItem>()) {

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is AudienceListItem.CountItem -> MESSAGE_ITEM
            is AudienceListItem.MemberItem -> MEMBER_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val li = LayoutInflater.from(parent.context)
        // Any view type other than the two constants throws IllegalStateException.
        return when (viewType) {
            MESSAGE_ITEM -> DrawerSectionHeaderViewHolder.create(li, parent)
            MEMBER_ITEM -> MemberViewHolder.create(li, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is AudienceListItem.CountItem -> {
                val resources = holder.itemView.context.resources
                // The guest flag is checked first, so a guest header ignores orgName. For example,
                // count 3, isGuest false and orgName "X" use group_member_org_name with 3 and "X"
                // as format arguments, while count alone also picks the plural form.
                val message = when {
                    item.isGuest -> {
                        val formatId = R.plurals.group_member_guests
                        resources.getQuantityString(formatId, item.count, item.count)
                    }
                    item.orgName == null -> {
                        val formatId = R.plurals.group_member_org
                        resources.getQuantityString(formatId, item.count, item.count)
                    }
                    else -> {
                        val formatId = R.plurals.group_member_org_name
                        resources.getQuantityString(formatId, item.count, item.count, item.orgName)
                    }
                }
                (holder as DrawerSectionHeaderViewHolder).setText(message)
            }
            is AudienceListItem.MemberItem -> {
                (holder as MemberViewHolder).bind(item)
            }
        }
    }

    /**
     * These values only need to differ from each other; they are never shown.
     */
    companion object {
        private const val MESSAGE_ITEM = 0

        private const val MEMBER_ITEM = 1
    }
}
