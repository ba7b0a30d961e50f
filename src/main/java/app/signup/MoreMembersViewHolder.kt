/*
 * Row with a single button that forwards clicks to MoreClickListener; it is created through
 * FACTORY and bound by InviteMemberAdapter.
 */
package app.signup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class MoreMembersViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface MoreClickListener {
        fun onMoreClick()
    }

    fun bind(delegate: MoreClickListener) {
        // Each bind replaces the click listener, so a recycled row calls only the latest delegate.
        itemView.findViewById<Button>(ResourceIds.more_button).setOnClickListener {
            delegate.onMoreClick()
        }
    }

    class Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): MoreMembersViewHolder {
            // Inflated unattached, because RecyclerView attaches the view.
            val view = inflater.inflate(R.layout.item_invite_member_more_row, parent, false)
            return MoreMembersViewHolder(view)
        }
    }

    companion object {
        val FACTORY = Factory()
    }

}
