/*
 * Renders one recently viewed thread row: avatar, title, a bookmark icon with its tint, and a
 * subtitle built from the org name, the space name and the direct flag. bind reads everything from
 * a RecentlyViewedItem and replaces both click listeners on each call, so a recycled row reports
 * the item it was last bound to. A row tap sends the thread id to Delegate.onRowSelected. A
 * bookmark tap sends the thread id together with the bookmarked state captured at bind time.
 */
package app.recentlyviewed

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.viewutil.getColor
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView

class RecentlyViewedViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface Delegate {
        fun onRowSelected(threadId: String)

        fun onBookmarkChanged(threadId: String, bookmarked: Boolean)
    }

    /**
     * Binds a [RecentlyViewedItem] to the item_recently_viewed_row layout and
     * wires row and bookmark clicks to [Delegate].
     */
    fun bind(data: RecentlyViewedItem, delegate: Delegate) {
        val avatarView = itemView.findViewById<CircleImageView>(R.id.avatar_image_view)

        val avatarUrl = data.avatarUrl
        // A null avatar URL is passed on as an empty string instead of skipping the call.
        avatarView.loadImage(avatarUrl ?: "")

        itemView.findViewById<TextView>(R.id.title).text = data.threadTitle

        val bookmarkIcon =
            if (data.isBookmarked) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark_heavy
        itemView.findViewById<ImageButton>(R.id.bookmarkBtn).setImageResource(bookmarkIcon)

        // Bookmark tint follows the bookmarked state.
        val bookmarkTint = if (data.isBookmarked) R.color.iris_primary else R.color.iris_stone
        itemView.findViewById<ImageButton>(R.id.bookmarkBtn)
            .setColorFilter(getColor(itemView.context, bookmarkTint), PorterDuff.Mode.SRC_IN)


        // Subtitle cases, for example: a direct thread in org "Sales" shows "Sales · " plus the
        // direct_group string, and without an org it shows that string alone. A non-direct thread
        // in org "Sales" with space "Design" shows "Sales · Design", and "Sales" when the space is
        // null. Without an org it shows the space name alone, which may be null.
        if (data.threadIsDirect) {
            if (data.orgName != null) {
                val subtitle = data.orgName + " · " +
                        itemView.context.resources.getString(R.string.direct_group)
                itemView.findViewById<TextView>(R.id.itemSubtitle).text = subtitle
            } else {
                itemView.findViewById<TextView>(R.id.itemSubtitle).setText(R.string.direct_group)
            }
        } else {
            if (data.orgName != null) {
                val subtitle = data.orgName + (data.spaceName?.let { " · $it" } ?: "")
                itemView.findViewById<TextView>(R.id.itemSubtitle).text = subtitle
            } else {
                itemView.findViewById<TextView>(R.id.itemSubtitle).text = data.spaceName
            }
        }

        // The listeners capture this bind's data and delegate, so they must be set again on every
        // bind rather than once per holder.
        itemView.setOnClickListener { v: View? ->
            this.onRowClick(
                delegate,
                data,
                v
            )
        }
        itemView.findViewById<ImageButton>(R.id.bookmarkBtn)
            .setOnClickListener { v: View? -> this.onBookmarkClick(delegate, data, v) }
    }

    private fun onRowClick(delegate: Delegate, data: RecentlyViewedItem, v: View?) {
        delegate.onRowSelected(data.threadId)
    }


    private fun onBookmarkClick(delegate: Delegate, data: RecentlyViewedItem, v: View?) {
        // Passes the current bookmarked state to the delegate.
        delegate.onBookmarkChanged(data.threadId, data.isBookmarked)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): RecentlyViewedViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent only
            // supplies layout params.
            val view = inflater.inflate(R.layout.item_recently_viewed_row, parent, false)
            return RecentlyViewedViewHolder(view)
        }
    }
}
