/*
 * Fills a thread row from a FeedItem.ThreadItem. A tap calls onOpenThread with a null comment id,
 * so the thread opens without a target comment.
 */
package inbox

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedItem
import app.viewutil.loadImage
import com.zentelor.android.R

/**
 * A thread of the inbox feed: its author's avatar, title and snippet. A tap opens the thread.
 */
class InboxThreadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val avatar = view.findViewById<ImageView>(R.id.user_avatar)
    private val author = view.findViewById<TextView>(R.id.author_context_label)
    private val title = view.findViewById<TextView>(R.id.thread_title_label)
    private val subtitle = view.findViewById<TextView>(R.id.content_label)

    fun bind(item: FeedItem.ThreadItem, listener: InboxNotificationViewHolder.InboxActionListener) {
        avatar.loadImage(item.avatarUrl)
        // A null user sets null text, leaving the author label empty.
        author.text = item.user?.displayName()
        title.text = item.title
        // Example: with a null snippet the row shows the parent's display name instead.
        subtitle.text = item.snippet ?: item.getParentDisplayName(itemView.context)
        // With no thread, or a thread with no uid, the tap does nothing. The listener is reached
        // only with a non-null uid.
        itemView.setOnClickListener { item.thread?.uid?.let { listener.onOpenThread(it, null) } }
    }
}
