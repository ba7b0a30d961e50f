/*
 * Renders a list of FeedItem values in a RecyclerView by mapping each sealed subtype to a numeric
 * view type and a matching holder. getItemViewType picks the number, and onCreateViewHolder builds
 * the holder for that number from the callbacks, session and widget manager passed in.
 * onBindViewHolder then casts the holder back by item subtype and binds it. All three methods must
 * keep the same pairing of subtype, number and holder.
 */
package feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.UserSession
import app.richtext.WidgetViewProviderManager
import app.threaddetails.BodyViewHolder
import app.threaddetails.CommentRowHolder
import app.threaddetails.ContextRowHolder
import app.threaddetails.DraftViewHolder
import app.threaddetails.ReplyViewHolder
import draleza.PositionedListAdapter

class FeedAdapter(
        private val delegate: ThreadCallbacks,
        private val authHelper: UserSession,
        private val widgetViewProviderManager: WidgetViewProviderManager
) : PositionedListAdapter<FeedItem, RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed FeedItem, so a new subtype forces a new number
        // here; for example, a CommentItem yields 3, which onCreateViewHolder turns into a
        // CommentRowHolder.
        return when (getItem(position)) {
            is FeedItem.ThreadHeaderItem -> 1
            is FeedItem.MentionsItem -> 2
            is FeedItem.CommentItem -> 3
            is FeedItem.ContentDraftItem -> 4
            is FeedItem.DraftItem -> 5
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Each cast relies on RecyclerView handing back a holder created for this position's view
        // type, so a mismatch between these branches and onCreateViewHolder would throw
        // ClassCastException.
        when (item) {
            is FeedItem.ThreadHeaderItem -> {
                holder as ContextRowHolder
                holder.bind(item)
            }
            is FeedItem.MentionsItem -> {
                holder as BodyViewHolder
                holder.bind(item)
            }
            is FeedItem.CommentItem -> {
                holder as CommentRowHolder
                holder.bind(item)
            }
            is FeedItem.ContentDraftItem -> {
                holder as ReplyViewHolder
                holder.bind(item)
            }
            is FeedItem.DraftItem -> {
                holder as DraftViewHolder
                holder.bind(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> ContextRowHolder.create(inflater, parent, delegate)
            2 -> BodyViewHolder.create(inflater, parent, delegate, widgetViewProviderManager)
            // Only the comment holder receives the session, and only the body and comment holders
            // receive the widget manager.
            3 -> CommentRowHolder.create(inflater, parent, delegate, authHelper, widgetViewProviderManager)
            4 -> ReplyViewHolder.create(inflater, parent, delegate)
            5 -> DraftViewHolder.create(inflater, parent, delegate)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }
}
