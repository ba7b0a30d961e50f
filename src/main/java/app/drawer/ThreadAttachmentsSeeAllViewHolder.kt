/*
 * Binds a see-all tile for thread attachments. It shows a count formatted with the
 * thread_additional_member_count string and calls the Delegate's onSeeAllClicked on any tap of the
 * tile. Factory.create sizes the tile with the same square, third-of-width rule as the attachment
 * thumbnails, so the two line up.
 */
package app.drawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class ThreadAttachmentsSeeAllViewHolder(view: View, val delegate: Delegate) : RecyclerView.ViewHolder(view) {
    interface Delegate {
        fun onSeeAllClicked()
    }

    private val rootView: View = view
    private val memberCountText: TextView = view.findViewById(ResourceIds.additional_count)

    fun bind(memberCount: Int) {
        memberCountText.text = itemView.context.getString(R.string.thread_additional_member_count, memberCount)
        // The lambda ignores the tapped view, and each bind replaces the listener on the root
        // view.
        rootView.setOnClickListener { v: View? -> delegate.onSeeAllClicked() }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Delegate): ThreadAttachmentsSeeAllViewHolder {
            val view = inflater.inflate(R.layout.item_thread_attachments_see_all_row, parent, false)
            val params = view.getLayoutParams()
            // Three square items per row, leaving room for the section insets and item spacing
            val magicWidth = (view.context.resources.getDimensionPixelSize(R.dimen.drawer_items_section_horizontal_inset) +
                    view.context.resources.getDimensionPixelSize(R.dimen.drawer_attachments_item_spacing)) * 2
            // Integer division drops the remainder, so up to two pixels of the row are left
            // unused.
            val itemWidth = (parent.width - magicWidth) / 3
            params.width = itemWidth
            params.height = itemWidth
            view.layoutParams = params
            return ThreadAttachmentsSeeAllViewHolder(view, delegate)
        }
    }
}
