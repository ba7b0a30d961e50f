/*
 * Lists organization invitations, with one OrgInvitationViewHolder per OrgItem. The sealed item
 * type has one subtype, so getItemViewType always returns 0. onCreateViewHolder builds the holder
 * for that type, and onBindViewHolder passes the item and the delegate to it.
 */
package app.signup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class OrgInvitationAdapter(private val delegate: OrgInvitationDelegate) :
    ListAdapter<OrgInvitationItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    /**
     * Join requests from every row go to this delegate.
     */
    interface OrgInvitationDelegate : OrgInvitationViewHolder.JoinListener

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is OrgInvitationItem.OrgItem -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItem(position)) {
            is OrgInvitationItem.OrgItem ->
                (holder as? OrgInvitationViewHolder)?.bind(getItem(position) as OrgInvitationItem.OrgItem, delegate)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Only view type 0 exists; other values throw.
        return when (viewType) {
            0 -> OrgInvitationViewHolder.FACTORY.create(inflater, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

}
