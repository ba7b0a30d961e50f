/*
 * Renders the body of a thread in thread details: its rich content, a row of reaction buttons
 * grouped by emoji, comment and repost buttons, and a request view. The constructor wires the
 * content layout to the widget provider manager and shapes the card corners, while bind rebuilds
 * the per-item state. Reaction long clicks and request actions go through the Listener, which
 * extends both of those listener interfaces. The request view is bound directly in bind and is
 * bound again from the thread cache whenever the cache subscription reports an update.
 */
package app.threaddetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cache.EmojiRepository
import app.cache.ModelCache
import app.core.UserSession
import app.reactions.summary.ReactionButton
import app.reactions.summary.ReactionSummaryView
import app.request.RequestItemView
import app.resources.ResourceIds
import app.richtext.WidgetViewProviderManager
import app.ui.list.CacheSubscriptions
import com.google.android.flexbox.FlexboxLayout
import com.zentelor.android.R
import com.zentelor.android.features.requests.RequestView
import com.zentelor.android.ui.widget.CardLayout
import com.zentelor.android.ui.widget.actionbutton.ActionButton
import com.zentelor.android.ui.widget.content.ContentRenderLayout
import feed.FeedItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BodyViewHolder(
    view: View,
    private val delegate: Listener,
    widgetViewProviderManager: WidgetViewProviderManager
) : RecyclerView.ViewHolder(view), KoinComponent {

    interface Listener : ReactionSummaryView.ReactionLongClickListener, RequestItemView.RequestActionListener {
        fun onRepostRequested(threadUid: String)
    }

    private val contentLayout = view.findViewById<ContentRenderLayout>(ResourceIds.bodyContent)
    private val context = view.context

    private val requestView = view.findViewById<RequestView>(R.id.request_view)

    // Emoji
    private val reactionButtonsLayout = view.findViewById<FlexboxLayout>(ResourceIds.reactionButtonsLayout)

    // Clicks
    private val commentButton = view.findViewById<ActionButton>(ResourceIds.commentButton)
    private val repostButton = view.findViewById<ActionButton>(ResourceIds.repostButton)

    /**
     * Subscription over the thread cache; the uids added to it in bind select what the updates
     * observer below is told about.
     */
    private val threadStore = CacheSubscriptions(ModelCache.ThreadCache.instance)

    /**
     * Resolved lazily through Koin on first access, which is why the holder implements
     * KoinComponent.
     */
    private val service: UserSession by inject()

    init {
        contentLayout.setViewProviderManager(widgetViewProviderManager)

        // The card receives eight radius values: the first four are zero and the last four equal
        // this dimension. A 12px dimension therefore gives [0,0,0,0,12,12,12,12].
        val length = context.resources.getDimensionPixelSize(R.dimen.thread_details_body_radius)
        (view.findViewById<CardLayout>(ResourceIds.bodyCard))
            .setCornerRadii(floatArrayOf(0f,0f,0f,0f,length.toFloat(), length.toFloat(), length.toFloat(), length.toFloat()))
    }

    fun bind(item: FeedItem.MentionsItem) {
        contentLayout.setContent(item.thread.contentHolder())

        // Reactions are grouped by emoji code first and the groups are then sorted, so each button
        // added below stands for one emoji and follows the repository's order.
        val groups = EmojiRepository.sortReactionLists(
            EmojiRepository.groupReactionsByEmojiCode(
                item.thread.reactions
            )
        )

        // remove old reaction buttons (after index 1, since index 0 and 1 are Comment and Repost buttons)
        reactionButtonsLayout.removeViews(2, reactionButtonsLayout.childCount - 2)

        for (group in groups) {
            // Each group gets a fresh ReactionButton, which ReactionSummaryView binds with the
            // thread uid so long clicks reach the delegate. The button is then appended after the
            // buttons already in the layout.
            val reactionButton = ReactionButton(context)
            ReactionSummaryView(reactionButton, delegate)
                .bind(
                    context,
                    item.thread.uid,
                    group
                )

            reactionButtonsLayout.addView(reactionButton, reactionButtonsLayout.childCount)
        }

        commentButton.apply {
            state = ActionButton.State.NEUTRAL
            labelText = "Comment"
            setOnClickListener {
                delegate.onDismiss()
            }
        }
        repostButton.apply {
            state = ActionButton.State.NEUTRAL
            setOnClickListener {
                delegate.onRepostRequested(item.thread.uid)
            }
        }

        threadStore.threadUids.add(item.thread.uid)
        // Without a user id, only the thread uid is tracked, and the request view still receives
        // the null user id.
        val userId = service.userId
        if(userId != null) {
            threadStore.userUids.add(userId)
        }
        // The request view shows the item's thread now; the callback reads the thread from the
        // cache again on each update. If the thread isn't cached, it returns without binding
        // requestView.
        requestView.bindThread(item.thread, service.userId, delegate)
        threadStore.updates.addObserver(this) {
            val thread = ModelCache.ThreadCache.instance.getById(item.thread.uid) ?: return@addObserver
            requestView.bindThread(thread, service.userId, delegate)
        }
    }

    companion object {
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            delegate: Listener,
            widgetViewProviderManager: WidgetViewProviderManager
        ): BodyViewHolder {
            return BodyViewHolder(
                inflater.inflate(R.layout.item_thread_details_body_row, parent, false),
                delegate,
                widgetViewProviderManager
            );
        }
    }
}
