/*
 * Shows at most one request card inside a ConstraintLayout, for a thread or for a comment.
 * bindThread and bindComment ask RequestViewFactory for a RequestItemView built from the request
 * list and the current user's id. A null result hides the whole layout; otherwise the previous
 * card is removed and the new one is added with 16dp margins. The factory picks a role, checking
 * receiver before sender, and a state of closed, completed or open, then maps the pair to a
 * concrete view class and binds it. The layout is inflated at construction and stays hidden until
 * a bind call produces a card.
 */
package com.zentelor.android.features.requests

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.zentelor.android.R
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.RequestItem
import feed.FeedItem
import org.koin.core.component.KoinComponent
import app.request.ClosedRequestView
import app.request.ClosedSentRequestView
import app.request.CompletedRequestView
import app.request.OpenReceivedRequestView
import app.request.OpenSentRequestView
import app.request.RequestItemView
import app.request.RequestItemView.RequestActionListener

class RequestView : ConstraintLayout, KoinComponent {
    private var currentView: RequestItemView? = null

    /**
     * Scales by densityDpi divided by DENSITY_DEFAULT (160); for example, 16dp on a 480 dpi screen
     * gives 16 × 3 = 48px.
     */
    private fun dpToPx(
        dp: Float,
        context: Context,
    ): Float = dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

    private fun inflateLayout() {
        inflate(context, R.layout.view_request, this)
        // Stays hidden until setRequestView receives a non-null card.
        isVisible = false
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    /**
     * This initializer runs after super(...) and before the secondary constructor's body, so
     * context is already set when the factory captures it.
     */
    private val factory = RequestViewFactory(context)

    fun bindThread(
        thread: ExpandedThread,
        currentUserId: String?,
        delegate: RequestActionListener,
    ) {
        setRequestView(factory.forThread(thread, currentUserId, delegate))
    }

    fun bindComment(
        commentItem: FeedItem.CommentItem,
        currentUserId: String?,
        delegate: RequestActionListener,
    ) {
        setRequestView(factory.forComment(commentItem, currentUserId, delegate))
    }

    private fun setRequestView(view: RequestItemView?) {
        // When there is no matching request, the layout is only hidden, and the previous card is
        // neither removed nor cleared from currentView.
        if (view == null) {
            isVisible = false
            return
        }
        isVisible = true
        // indexOfChild returns -1 for a null or detached view, so this removes the previous card
        // only while it is still a child, which also covers the first call.
        if (indexOfChild(currentView) != -1) {
            removeView(currentView)
        }
        currentView = view
        val layoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            )
        // The 16dp value becomes the left, right and bottom margins and the bottom padding, while
        // the top margin stays at the params' default.
        val padding = dpToPx(16f, context).toInt()
        layoutParams.setMargins(
            padding,
            layoutParams.topMargin,
            padding,
            padding,
        )
        // Replaces only the bottom padding and keeps the other three sides as they are.
        setPadding(paddingLeft, paddingTop, paddingRight, padding)
        view.layoutParams = layoutParams
        addView(view)
    }

    class RequestViewFactory(
        private val context: Context,
    ) {
        fun forThread(
            thread: ExpandedThread,
            currentUserId: String?,
            delegate: RequestActionListener,
        ): RequestItemView? {
            // Looks up the thread's requests by the thread's own uid; a null map or a missing key
            // gives null, which resolveView treats as no requests.
            val requests = thread.requestItemsByContentId?.get(thread.uid)
            return resolveView(requests, currentUserId, true, delegate)
        }

        fun forComment(
            commentItem: FeedItem.CommentItem,
            currentUserId: String?,
            delegate: RequestActionListener,
        ): RequestItemView? {
            return resolveView(commentItem.requests, currentUserId, false, delegate)
        }

        private fun resolveView(
            requests: List<RequestItem>?,
            currentUserId: String?,
            isContentThread: Boolean,
            delegate: RequestActionListener,
        ): RequestItemView? {
            // If the current user received any request, the first such request is shown in the
            // receiver role, even when the user also sent one. A null currentUserId matches only
            // requests whose ids are null.
            if (requests.isNullOrEmpty()) return null
            val received = requests.firstOrNull { it.receiverId == currentUserId }
            if (received != null) {
                return createView(RequestRole.RECEIVER, resolveState(received), received, requests, isContentThread, delegate)
            }

            val sent = requests.firstOrNull { it.actorId == currentUserId }
            return if (sent != null) {
                createView(RequestRole.SENDER, resolveState(sent), sent, requests, isContentThread, delegate)
            } else {
                null
            }
        }

        /**
         * Being closed by the actor and being declined both give CLOSED, and both are checked
         * before completion, so a request that is both declined and completed shows as CLOSED. A
         * null flag counts as false.
         */
        private fun resolveState(request: RequestItem): RequestState {
            return when {
                request.isClosedByActor == true -> RequestState.CLOSED
                request.isDeclined == true -> RequestState.CLOSED
                request.isCompleted == true -> RequestState.COMPLETED
                else -> RequestState.OPEN
            }
        }

        private fun createView(
            role: RequestRole,
            state: RequestState,
            currentRequest: RequestItem,
            requests: List<RequestItem>,
            isContentThread: Boolean,
            delegate: RequestActionListener,
        ): RequestItemView {
            // resolveState never returns HIDDEN, so that branch throws only when a caller passes
            // HIDDEN directly. A completed request uses ClosedSentRequestView for the sender and
            // CompletedRequestView for the receiver, and a closed request uses the same view for
            // both roles.
            val view =
                when (state) {
                    RequestState.HIDDEN -> {
                        throw IllegalArgumentException("Cannot call with HIDDEN state.")
                    }

                    RequestState.OPEN -> {
                        when (role) {
                            RequestRole.SENDER -> OpenSentRequestView(context)
                            RequestRole.RECEIVER -> OpenReceivedRequestView(context)
                        }
                    }

                    RequestState.COMPLETED -> {
                        when (role) {
                            RequestRole.SENDER -> ClosedSentRequestView(context)
                            RequestRole.RECEIVER -> CompletedRequestView(context)
                        }
                    }

                    RequestState.CLOSED -> {
                        ClosedRequestView(context)
                    }
                }
            // The view is bound to the request that was chosen, together with the full list and
            // the thread-or-comment flag.
            view.bind(currentRequest, requests, isContentThread, delegate)
            return view
        }
    }

    enum class RequestState {
        OPEN,
        CLOSED,
        COMPLETED,
        HIDDEN,
    }

    enum class RequestRole {
        SENDER,
        RECEIVER,
    }
}
