/*
 * Provides a collapsing app bar with a large expanded title, a smaller collapsed title, an
 * optional subtitle and action button, and two request lists, one of new and one of accepted
 * requests. Scroll offsets drive a three-state machine that fades the collapsed title in or out.
 * Callers feed RequestItem lists through setNewRequests and setAcceptedRequests, which map them to
 * adapter items and remember them in viewerNewItems and viewerAcceptedItems. Accept and decline
 * callbacks from the adapters filter those stored lists, resubmit them and then enqueue the
 * matching API call. Adding toolbar buttons or the action button schedules one recomputation of
 * the collapsed title's margins after the next layout.
 */
package com.zentelor.android.ui.widget.toolbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reactions.adapters.AcceptedRequestItem.AcceptedItem
import app.reactions.adapters.AcceptedRequestViewHolder.AcceptedRequestListener
import app.reactions.adapters.NewRequestItem.NewItem
import app.reactions.adapters.NewRequestViewHolder.NewRequestListener
import app.reactions.adapters.ReactionPickerAdapter
import app.reactions.adapters.ReactionUserAdapter
import app.api.ThreadsAPI as ApiService
import app.api.StandardResponseCallback
import app.cache.ModelCache
import app.core.TimeFormatKt.formatDayLabel
import app.core.TimeFormatKt.formatShortDate
import app.core.TimeFormatKt.parseIsoTimestamp
import app.decoration.DividerDecoration3
import app.decoration.SpacingDecoration2
import app.resources.ResourceIds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zentelor.android.R
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.ui.widget.RoundedImageButton
import kotlin.math.abs
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import toolbar.ToolbarClicks
import toolbar.ToolbarHost

class LargeTitleToolbar: AppBarLayout, ToolbarHost, NewRequestListener, AcceptedRequestListener,
    KoinComponent {
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        val view = View.inflate(context, R.layout.layout_large_title_toolbar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.compromise))
        findViewById<CollapsingToolbarLayout>(ResourceIds.collapsing_toolbar).isTitleEnabled = false
        // Offset 0 means fully expanded, and an absolute offset at least totalScrollRange means
        // fully collapsed. With a range of 300, offset -300 gives COLLAPSED and -120 gives IDLE.
        // The listener fires on every scroll step, and setToolbarState filters out repeats.
        addOnOffsetChangedListener(OnOffsetChangedListener { _, verticalOffset ->
            when {
                verticalOffset == 0 -> setToolbarState(ToolbarState.EXPANDED)
                abs(verticalOffset) >= totalScrollRange -> setToolbarState(ToolbarState.COLLAPSED)
                else -> setToolbarState(ToolbarState.IDLE)
            }
        })
        // On tablet layouts the title container is pinned to the bottom centre. If its layout
        // params are not FrameLayout params, new ones are created before the gravity is applied.
        if (context.resources.getBoolean(R.bool.use_tablet_layout)) {
            ((findViewById<FrameLayout>(ResourceIds.title_container).layoutParams as? FrameLayout.LayoutParams)
                ?: FrameLayout.LayoutParams(context, null)).run {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                findViewById<FrameLayout>(ResourceIds.title_container).layoutParams = this
            }
        }

        setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.expanded_toolbar_bottom_padding))
        // Both lists get the same vertical layout and decorations. They differ only in which
        // lazily created adapter they use, each taking this view as its listener.
        view.findViewById<RecyclerView>(ResourceIds.new_requests_list).run {
            layoutManager = LinearLayoutManager(context)
            val margin = resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)
            addItemDecoration(SpacingDecoration2(margin))
            addItemDecoration(DividerDecoration3(context))
            adapter = newItemsAdapter
        }
        view.findViewById<RecyclerView>(ResourceIds.accepted_requests_list).run {
            layoutManager = LinearLayoutManager(context)
            val margin = resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)
            addItemDecoration(SpacingDecoration2(margin))
            addItemDecoration(DividerDecoration3(context))
            adapter = acceptedItemsAdapter
        }
    }

    private var state = ToolbarState.IDLE
    private val newItemsAdapter by lazy {
        ReactionUserAdapter(this)
    }
    private val acceptedItemsAdapter by lazy {
        ReactionPickerAdapter(this)
    }
    /**
     * Trimmed before storing, so "  Inbox " becomes "Inbox", and both title views are updated
     * together on every assignment.
     */
    override var title: CharSequence = ""
        set(value) {
            field = value.trim()
            updateTitleText()
        }

    /**
     * These stay uninitialised until setAcceptedRequests and setNewRequests have run. onAccept and
     * onDecline read them, so both setters must be called before any adapter callback arrives.
     */
    private lateinit var viewerAcceptedItems : MutableList<AcceptedItem>
    private lateinit var viewerNewItems : MutableList<NewItem>
    /**
     * onAcceptedRequestClicked dereferences this, so setOnRequestHeaderClickListener must be
     * called before an accepted request can be clicked.
     */
    private lateinit var onClickRequestHeader: HeaderClickListener
    private val api: ApiService by inject()

    override fun getToolbarMargin(): Int = context.resources.getDimensionPixelSize(R.dimen.default_toolbar_banner_margin)

    /**
     * The new button changes the width of toolbar_items, which updateTitleMargin reads. The
     * listener removes itself on its first call, so the margin is recomputed exactly once, after
     * layout has measured the new width.
     */
    override fun addToolbarImageButton(item: ToolbarItem, clickListener: ToolbarClicks.ClickListener): FrameLayout {
        val view = super<ToolbarHost>.addToolbarImageButton(item, clickListener)
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateTitleMargin()
            }
        })
        return view
    }

    fun setOnRequestHeaderClickListener(onClickListener: HeaderClickListener) {
        onClickRequestHeader = onClickListener
    }

    /**
     * Showing the button changes the width that updateTitleMargin subtracts at the start. The same
     * one-shot layout listener defers the recalculation until that width is measured.
     */
    fun showActionButton(clickListener: View.OnClickListener) {
        findViewById<RoundedImageButton>(ResourceIds.action_button).run {
            visibility = View.VISIBLE
            setOnClickListener(clickListener)
        }
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateTitleMargin()
            }
        })
    }

    fun setSubtitle(text: String?) {
        // A null or blank value returns early, leaving any earlier subtitle text and its
        // visibility as they were.
        if (text.isNullOrBlank())
            return
        findViewById<TextView>(ResourceIds.expanded_subtitle).run {
            setText(text)
            visibility = View.VISIBLE
        }
    }

    fun setAcceptedRequests(requests: List<RequestItem>) {
        val items: MutableList<AcceptedItem> = mutableListOf()
        for (request in requests) {
            val user = ModelCache.UserCache.instance.getById(request.actorId)
            // When endDate is null or blank, the request's timestamp, turned into a string, is
            // parsed instead. The label then reads "sent " followed by the day label of that
            // timestamp, and otherwise "by " followed by the end date's day label.
            val endDate = parseIsoTimestamp(request.endDate
                .takeIf { !it.isNullOrBlank() }
                ?: "${request.timestamp}"
            )
            val prefix = if (request.endDate.isNullOrBlank()) "sent " else "by "
            items.add(
                AcceptedItem(
                    requestItemId = request.uid,
                    requestId = request.uuid,
                    user,
                    contentText = request.receiverId,
                    contentId = request.contentId,
                    threadId = request.threadId,
                    extraText = "$prefix${formatDayLabel(endDate)}"
                )
            )
        }
        setAcceptedItems(items)
    }

    fun setNewRequests(requests: List<RequestItem>) {
        val items: MutableList<NewItem> = mutableListOf()
        for (request in requests) {
            val user = ModelCache.UserCache.instance.getById(request.actorId)
            val endDate = parseIsoTimestamp(request.endDate
                .takeIf { !it.isNullOrBlank() }
                ?: "${request.timestamp}"
            )
            // This differs from the accepted list only in the "sent" case, which uses
            // formatShortDate instead of formatDayLabel. The "by" case still uses formatDayLabel.
            val extra = if (request.endDate.isNullOrBlank())
                "sent ${formatShortDate(endDate)}"
            else "by ${formatDayLabel(endDate)}"
            items.add(
                NewItem(
                    requestItemId = request.uid,
                    requestId = request.uuid,
                    user,
                    actorId = request.receiverId,
                    contentId = request.contentId,
                    threadId = request.threadId,
                    extraText = extra
                )
            )
        }
        setNewItems(items)
    }

    companion object

    /**
     * Storing the list is what lets onAccept and onDecline work from the current contents. An
     * empty list hides the whole section, and any non-empty one shows it.
     */
    private fun setAcceptedItems(items: MutableList<AcceptedItem>) {
        viewerAcceptedItems = items
        acceptedItemsAdapter.submitList(items)
        findViewById<LinearLayout>(ResourceIds.accepted_requests_section).visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun setNewItems(items: MutableList<NewItem>) {
        viewerNewItems = items
        newItemsAdapter.submitList(items)
        findViewById<LinearLayout>(ResourceIds.new_requests_section).visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The early return keeps the per-scroll-step offset callbacks from restarting the 150 ms fade.
     * A fade therefore runs only when the state actually changes.
     */
    private fun setToolbarState(newState: ToolbarState) {
        if (state == newState) return
        state = newState
        when (newState) {
            ToolbarState.EXPANDED, ToolbarState.IDLE -> {
                // EXPANDED and IDLE both fade the collapsed title to alpha 0. It is then made
                // INVISIBLE, not GONE, so its space in the layout is kept.
                findViewById<TextView>(ResourceIds.collapsed_title).animate().alpha(0f).setDuration(150).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<TextView>(ResourceIds.collapsed_title).visibility = View.INVISIBLE
                    }
                })
            }
            ToolbarState.COLLAPSED -> {
                // Visibility is set before the fade starts, because a view left INVISIBLE by the
                // previous fade-out would not show the alpha animation.
                findViewById<TextView>(ResourceIds.collapsed_title).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.collapsed_title).animate().alpha(1f).setDuration(150).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        findViewById<TextView>(ResourceIds.collapsed_title).visibility = View.VISIBLE
                    }
                })
            }
        }
    }

    private fun updateTitleText() {
        findViewById<TextView>(ResourceIds.expanded_title).text = title
        findViewById<TextView>(ResourceIds.collapsed_title).text = title
    }

    // Centres the collapsed title, taking the action button and the toolbar items into account
    private fun updateTitleMargin() {
        // Before the first layout every width reads 0, so the calculation is skipped.
        if (!isLaidOut)
            return
        val start = if (findViewById<RoundedImageButton>(ResourceIds.action_button).visibility == View.VISIBLE ) findViewById<RoundedImageButton>(ResourceIds.action_button).width else 0
        val end = findViewById<LinearLayout>(ResourceIds.toolbar_items).width
        val titleWidth = findViewById<TextView>(ResourceIds.collapsed_title).width
        // The width of toolbar_items is reserved on both sides, and margin is half of what remains
        // after the title. For example, content 400, items 80, title 120 gives (400 - 160 - 120) /
        // 2 = 60. With a visible 48 px action button, marginStart = 80 + 60 - 48 = 92 and
        // marginEnd = 60.
        val margin = (findViewById<View>(ResourceIds.toolbar_content).width - end * 2 - titleWidth) / 2
        (findViewById<TextView>(ResourceIds.collapsed_title).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            marginStart = end + margin - start
            marginEnd = margin
            findViewById<TextView>(ResourceIds.collapsed_title).layoutParams = this
        }
    }

    override fun getToolbarItemsLayout(): ViewGroup {
        return findViewById<LinearLayout>(ResourceIds.toolbar_items)
    }

    override fun getToolbarWidget(): Toolbar {
        return findViewById(ResourceIds.tools_toolbar)
    }

    override fun onDecline(item: NewItem) {
        // Every entry sharing the declined requestId is removed from the list and the section is
        // refreshed before the decline call is enqueued.
        setNewItems(viewerNewItems.filter { it.requestId != item.requestId } as MutableList<NewItem>)
        api.declineMyRequestItemsForContents(listOf(item.contentId), "").enqueue(StandardResponseCallback())
    }

    override fun onAccept(item: NewItem) {
        setNewItems(viewerNewItems.filter { it.requestId != item.requestId } as MutableList<NewItem>)
        // The accepted copy keeps the new item's ids, user and extra text. It puts actorId into
        // contentText, and actorId was filled from receiverId by setNewRequests, so it matches
        // what setAcceptedRequests would produce.
        setAcceptedItems(
            (viewerAcceptedItems + AcceptedItem(
                item.requestItemId,
                item.requestId,
                user = item.user,
                contentText = item.actorId,
                threadId = item.threadId,
                contentId = item.contentId,
                extraText = item.extraText
            )) as MutableList<AcceptedItem>
        )
        api.acceptMyRequestItemsForContents(listOf(item.contentId)).enqueue(StandardResponseCallback())
    }

    override fun onAcceptedRequestClicked(item: AcceptedItem) {
        // Only the item's contentId is handed to the registered HeaderClickListener.
        onClickRequestHeader.onClick(item.contentId)
    }

    interface HeaderClickListener {
        fun onClick(contentId: String)
    }
}
