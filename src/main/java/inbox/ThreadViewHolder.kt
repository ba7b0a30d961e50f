/*
 * Binds one request row of the inbox to its views. bind fills the title, summary, subtitle,
 * avatar, author label and timestamp label, and sets a row click that opens the thread. Depending
 * on the item's collapsed or expanded flag, it then sets the background, text colors, which action
 * stub is shown and which buttons call the RequestActionListener. The subtitle is built from the
 * request's due state, and the text before its "·" separator is colored, with the colors read once
 * per holder and kept. The label formatter is created on first use with a UserSession injected
 * through Koin.
 */
package inbox

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.UserSession
import app.core.TimeFormatKt.parseIsoTimestamp
import inbox.RequestDueStatusKt.getDueStatus
import app.feed2.FeedItem
import app.resources.ResourceIds
import app.viewutil.loadImage
import widgets.ViewStubHolder
import com.zentelor.android.R
import com.zentelor.android.data.models.RequestItem
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ThreadViewHolder(view: View) : RecyclerView.ViewHolder(view), KoinComponent {

    private val rootView = view
    /**
     * Lazy, so the UserSession is only injected when the first row is bound.
     */
    private val labelFormatter by lazy {
        val userSession by inject<UserSession>()
        ThreadLabelFormatter(userSession)
    }

    private val titleLabel: TextView = view.findViewById(ResourceIds.thread_title_label)
    private val contentLabel: TextView = view.findViewById(ResourceIds.content_label)
    private val dueDateLabel: TextView = view.findViewById(ResourceIds.due_date_label)
    private val avatarView: CircleImageView = view.findViewById(ResourceIds.user_avatar)
    private val authorContextLabel: TextView = view.findViewById(ResourceIds.author_context_label)
    private val updateContextLabel: TextView = view.findViewById(ResourceIds.update_context_label)

    private val pendingActionsStub = ViewStubHolder(view.findViewById(ResourceIds.pending_request_action_items))
    private val acceptedActionsStub = ViewStubHolder(view.findViewById(ResourceIds.accepted_request_action_items))

    private fun formatAuthorLabel(item: FeedItem.RequestRowItem): String =
        labelFormatter.format(item)

    fun bind(item: FeedItem.RequestRowItem, delegate: RequestActionListener) {
        titleLabel.text = item.title
        contentLabel.text = item.summary
        // With no end-date label, the subtitle is just the parent's display name in upper case.
        // Otherwise buildSubtitle adds the due status.
        dueDateLabel.text = if (item.getEndDateLabel().isEmpty()) {
            item.getParentDisplayName(rootView.context).uppercase(Locale.getDefault())
        } else {
            buildSubtitle(rootView.context, item)
        }
        loadImage(avatarView, item.avatarUrl)
        authorContextLabel.text = formatAuthorLabel(item)
        updateContextLabel.text = item.getTimestampLabel(rootView.context)
        // Reset to white on every bind, because a recycled holder may still carry the dark stone
        // color set by bindPendingRequest.
        updateContextLabel.setTextColor(
            ContextCompat.getColor(rootView.context, R.color.ef_white)
        )
        rootView.setOnClickListener { onItemClick(item, delegate, it) }

        // Stub visibility, background and listeners change only when one of these flags is set.
        // Collapsed rows are the received (pending) requests, expanded rows the accepted ones.
        if (item.isCollapsed) {
            bindPendingRequest(item, delegate)
        } else if (item.isExpanded) {
            bindAcceptedRequest(item, delegate)
        }
    }

    private fun onItemClick(item: FeedItem.RequestRowItem, delegate: RequestActionListener, view: View) {
        // Nothing happens when the item has no thread or the thread has no uid.
        item.thread?.uid?.let { delegate.onMessage(it, item.contentId) }
    }

    private fun bindPendingRequest(item: FeedItem.RequestRowItem, delegate: RequestActionListener) {
        // Sets the tinted background and dark text colors, shows acceptedActionsStub and hides
        // pendingActionsStub.
        rootView.findViewById<View>(ResourceIds.background_view)
            .setBackgroundResource(R.drawable.iris_tint_gradient)
        updateContextLabel.setTextColor(
            ContextCompat.getColor(rootView.context, R.color.iris_dark_stone)
        )
        authorContextLabel.setTextColor(Color.BLACK)
        pendingActionsStub.visibility = View.GONE
        acceptedActionsStub.visibility = View.VISIBLE
        val view = acceptedActionsStub.view
        val requestItem = item.request
        // Accept and decline listeners are attached only when the item carries a request.
        requestItem?.let { request ->
            view.findViewById<ImageButton>(ResourceIds.accept_button)
                .setOnClickListener { onAcceptClick(delegate, request, it) }
            view.findViewById<ImageButton>(ResourceIds.decline_button)
                .setOnClickListener { onDeclineClick(delegate, request, it) }
        }
    }

    private fun onAcceptClick(delegate: RequestActionListener, requestItem: RequestItem, view: View) {
        delegate.onAccept(requestItem)
    }

    private fun onDeclineClick(delegate: RequestActionListener, requestItem: RequestItem, view: View) {
        delegate.onDecline(requestItem)
    }

    /**
     * Sets the plain gradient and white author text, shows pendingActionsStub and hides
     * acceptedActionsStub. Its ignore button calls onIgnore only when the item still has a request
     * at click time.
     */
    private fun bindAcceptedRequest(item: FeedItem.RequestRowItem, delegate: RequestActionListener) {
        rootView.findViewById<View>(ResourceIds.background_view)
            .setBackgroundResource(R.drawable.iris_gradient)
        authorContextLabel.setTextColor(Color.WHITE)
        pendingActionsStub.visibility = View.VISIBLE
        acceptedActionsStub.visibility = View.GONE
        pendingActionsStub.view.findViewById<ImageButton>(ResourceIds.ignore_button)
            .setOnClickListener { onAcceptedRequestClick(item, delegate, it) }
    }

    private fun onAcceptedRequestClick(item: FeedItem.RequestRowItem, delegate: RequestActionListener, view: View) {
        val requestItem = item.request
        requestItem?.let { delegate.onIgnore(it) }
    }

    /**
     * Each color is read from resources on first use and then reused for every later bind of this
     * holder.
     */
    private var alchemyColor: Int? = null
    private var primaryColor: Int? = null

    /**
     * The format receives the end-date label as its first argument and the parent display name as
     * its second, and the result is uppercased with the default locale.
     */
    private fun formatWithGroup(format: String, context: Context, item: FeedItem.RequestRowItem): CharSequence {
        return String.format(
            format,
            item.getEndDateLabel(),
            item.getParentDisplayName(context),
        ).uppercase(Locale.getDefault())
    }

    /**
     * Days since the end date, truncated by TimeUnit: an end date 36 hours ago is 129,600,000 ms,
     * which converts to 1 day. Without an end date the subtitle is an empty string.
     */
    private fun formatStaleDate(context: Context, item: FeedItem.RequestRowItem): CharSequence {
        val endDate = item.request?.endDate
        return if (endDate != null) {
            val days = TimeUnit.DAYS.convert(
                (System.currentTimeMillis() - parseIsoTimestamp(endDate)),
                TimeUnit.MILLISECONDS,
            )
            context.getString(
                R.string.due_date_and_group_stale,
                days.toString(),
                item.getParentDisplayName(context),
            ).uppercase(Locale.getDefault())
        } else {
            ""
        }
    }

    /**
     * Chooses the text by due state, then colors the segment from the start up to the first "·".
     * For "X · Y", the span ends at the index of "·" and is exclusive, so it covers "X " including
     * the space.
     */
    private fun buildSubtitle(context: Context, item: FeedItem.RequestRowItem): CharSequence {
        val status = getDueStatus(item)
        val res: CharSequence = when (status) {
            // DUE_SOON shares NOT_DUE's text but is still colored by the else branch below.
            DueState.NOT_DUE, DueState.DUE_SOON -> {
                formatWithGroup(
                    context.getString(R.string.due_date_and_group),
                    context,
                    item,
                )
            }
            DueState.OVERDUE -> {
                formatWithGroup(
                    context.getString(R.string.due_date_and_group_overdue),
                    context,
                    item,
                )
            }
            // Stale requests show the day count from formatStaleDate instead of the end-date
            // label.
            DueState.STALE -> formatStaleDate(context, item)
        }
        val spannable = SpannableStringBuilder(res)
        when (status) {
            // Rows that are not due keep the label's default color.
            DueState.NOT_DUE -> {}
            DueState.STALE -> {
                if (primaryColor == null) {
                    primaryColor = ContextCompat.getColor(
                        context,
                        R.color.iris_primary,
                    )
                }
                primaryColor?.let { color ->
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        spannable.toString().indexOf("·"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
            else -> {
                // DUE_SOON and OVERDUE both use the alchemy color, while STALE uses the primary
                // color.
                if (alchemyColor == null) {
                    alchemyColor = ContextCompat.getColor(
                        context,
                        R.color.iris_alchemy,
                    )
                }
                alchemyColor?.let { color ->
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        0,
                        spannable.toString().indexOf("·"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
        }
        return spannable
    }
}
