/*
 * Shows the reply entry row of a thread: the item user's avatar and either the plain text of a
 * saved reply draft or a hint string. A tap anywhere on the row hands the item's draft, or null
 * when there is none, to the Listener.
 */
package app.threaddetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.getColorCompat
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.ContentDraft
import de.hdodenhof.circleimageview.CircleImageView
import feed.FeedItem

class ReplyViewHolder(private val rowView: View, private val delegate: Listener) : RecyclerView.ViewHolder(rowView) {

    interface Listener {
        fun onReplyTapped(draft: ContentDraft?)
    }

    private val userAvatar = rowView.findViewById<CircleImageView>(ResourceIds.replyUserAvatar)
    private val replyLabel = rowView.findViewById<TextView>(ResourceIds.replyLabel)

    fun bind(item: FeedItem.ContentDraftItem) {
        // The draft passed on a tap is the one captured at this bind, and it may be null.
        rowView.setOnClickListener {
            delegate.onReplyTapped(item.draft)
        }

        userAvatar.loadImage(item.user?.avatarUrl() ?: "")

        // Each branch sets the background, text and colour, so a recycled row never keeps the
        // styling from a previous bind.
        if (item.draft != null) {
            // if there is a reply draft, display its preview text, otherwise display placeholder
            replyLabel.setBackgroundResource(R.drawable.background_comment_reply_label)
            replyLabel.text = item.draft.plainText
            replyLabel.setTextColor(rowView.context.getColorCompat(R.color.iris_dark_stone))
        } else {
            // Clearing the background removes the label drawable that the draft branch may have
            // applied to this reused view.
            replyLabel.background = null
            replyLabel.text = rowView.context.getString(R.string.comment_hint)
            replyLabel.setTextColor(rowView.context.getColorCompat(R.color.iris_near_black))
        }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Listener): ReplyViewHolder {
            val view = inflater.inflate(R.layout.item_thread_details_reply_row, parent, false)
            return ReplyViewHolder(view, delegate)
        }
    }
}
