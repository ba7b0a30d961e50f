package inbox

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedItem
import app.viewutil.loadImage
import com.zentelor.android.R

/**
 * An unread-notification row: the actor's avatar, what they did, and where. A tap opens the thread
 * at the comment the notification is about.
 */
class InboxNotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface InboxActionListener {
        fun onOpenThread(threadId: String, commentId: String?)

        fun onMarkRead(threadId: String)

        fun onDismiss(threadId: String)
    }

    private val avatar = view.findViewById<ImageView>(R.id.user_avatar)
    private val title = view.findViewById<TextView>(R.id.title)
    private val subtitle = view.findViewById<TextView>(R.id.subtitle)

    fun bind(item: FeedItem.CommentItem, listener: InboxActionListener) {
        val context = itemView.context
        avatar.loadImage(item.avatarUrl)
        title.text = item.getActorLabel(context)
        subtitle.text = item.title ?: item.getGroupParentDisplayName(context)
        itemView.setOnClickListener { listener.onOpenThread(item.threadId, item.contentId) }
    }
}
