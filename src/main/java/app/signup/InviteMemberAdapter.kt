/*
 * Shows invite rows in a RecyclerView: email rows use InviteMemberViewHolder and "more" rows use
 * MoreMembersViewHolder. getItemViewType maps each sealed item subtype to 0 or 1.
 * onCreateViewHolder inflates the holder for that number, and onBindViewHolder passes the item and
 * the shared delegate to it.
 */
package app.signup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class InviteMemberAdapter(private val delegate: InviteMemberDelegate) :
    ListAdapter<InviteMemberItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    /**
     * One object handles both email edits and more-button clicks, so the adapter needs only a
     * single delegate.
     */
    interface InviteMemberDelegate : InviteMemberViewHolder.EmailChangeListener, MoreMembersViewHolder.MoreClickListener

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is InviteMemberItem.EmailItem -> 0
            is InviteMemberItem.MoreItem -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItem(position)) {
            is InviteMemberItem.EmailItem -> (holder as? InviteMemberViewHolder)?.bind(getItem(position) as InviteMemberItem.EmailItem, delegate)
            is InviteMemberItem.MoreItem -> (holder as? MoreMembersViewHolder)?.bind(delegate)
        }
    }

    /**
     * These view types must match the numbers from getItemViewType; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> InviteMemberViewHolder.FACTORY.create(inflater, parent)
            1 -> MoreMembersViewHolder.FACTORY.create(inflater, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

}
