/*
 * Binds one feed row about a thread into a recycled RecyclerView item view, with text, author,
 * activity icon, time and group line, counts, optional action buttons, attachments and click
 * handling. The two public entry points, bindThread for FeedItem.EditableCommentItem and
 * bindUpdate for FeedItem.UserItem, each work out a title, description, context type, time and
 * comment id, then call bindCommon. bindCommon runs the private bind helpers in a fixed order.
 * Optional sections live in ViewStubHolder-wrapped stubs that are inflated when shown and hidden
 * otherwise. User clicks are forwarded to a ThreadActions delegate, and create inflates the row
 * layout.
 */
package app.feed2

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.TimeFormatKt.formatTimeAgo
import app.text.spans.BoldSpans
import app.text.spans.SpannableBuilder
import app.viewutil.dpToPx
import app.viewutil.getColorCompat
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.Attachment
import com.zentelor.android.data.models.ContentType
import com.zentelor.android.data.models.ContextType
import com.zentelor.android.data.models.User
import com.zentelor.android.ui.widget.ActivityIcon
import com.zentelor.android.ui.widget.ActivityIcon.ActivityType
import de.hdodenhof.circleimageview.CircleImageView
import app.decoration.DividerDecoration2
import org.koin.core.component.KoinComponent
import widgets.CompositeTouchDelegate
import widgets.ViewStubHolder

/**
 * Looks up all child views once at construction and keeps them for every later bind, because
 * RecyclerView reuses the same holder for different items.
 */
class ThreadRowViewHolder(
    view: View
) : RecyclerView.ViewHolder(view),
    KoinComponent {

    /**
     * Used for strings, colors and dp conversion throughout the bind helpers; bindAuthor and
     * bindThread have a parameter that shadows this name, so they reach it as this.context.
     */
    private val context = view.context

    private val rootView = view

    private val constraintLayout: ConstraintLayout =
        view.findViewById(R.id.thread_row_container)

    private val avatarView: ImageView =
        view.findViewById<CircleImageView>(R.id.user_avatar)

    private val updateContextLabel: TextView =
        view.findViewById(R.id.update_context_label)

    private val authorLabel: TextView =
        view.findViewById(R.id.author_context_label)

    private val titleLabel: TextView =
        view.findViewById(R.id.thread_title_label)

    private val contentLabel: TextView =
        view.findViewById(R.id.content_label)

    private val activityIcon: ActivityIcon =
        view.findViewById(R.id.activity_icon)

    private val answersCountLabel: TextView =
        view.findViewById(R.id.answers_count_label)

    /**
     * The four optional sections are only inflated through these holders; the bind methods call
     * inflate() on every bind where a section is shown and only change visibility otherwise.
     */
    private val importantActionsStub =
        ViewStubHolder(view.findViewById(R.id.important_actions_viewstub))

    private val markCompleteStub =
        ViewStubHolder(view.findViewById(R.id.mark_complete_viewstub))

    private val attachmentsStub =
        ViewStubHolder(view.findViewById(R.id.attachments_viewstub))

    private val answersIndicatorStub =
        ViewStubHolder(view.findViewById(R.id.answers_indicator_viewstub))

    /**
     * Callbacks the row raises, identified only by ids; onThreadOpened gets null as its second
     * argument when the row click should not target a particular comment.
     */
    interface ThreadActions {

        fun onThreadOpened(
            threadId: String,
            scrollToCommentId: String?
        )

        fun onMarkComplete(commentUid: String)

        fun onDismiss(threadId: String)

        fun onFollowUp(threadId: String)
    }

    /**
     * When show is true, wires the dismiss and follow-up buttons, fixes the content to exactly two
     * lines and caps the title at one line to make room; when false, hides the section and
     * restores content to one to three lines and the title to two. bindThread always passes false
     * here.
     */
    private fun bindImportantActions(
        threadId: String,
        show: Boolean,
        delegate: ThreadActions) {

        if (show) {

            importantActionsStub.setVisibility(View.VISIBLE)
            val inflatedView =
                importantActionsStub.inflate()

            inflatedView
                .findViewById<Button>(R.id.dismiss_button)
                .setOnClickListener { onDismissClicked(delegate, threadId, it) }

            inflatedView
                .findViewById<Button>(R.id.follow_up_button)
                .setOnClickListener { onFollowUpClicked(delegate, threadId, it) }

            contentLabel.setMinLines(2)
            contentLabel.setMaxLines(2)
            titleLabel.setMaxLines(1)

            // expand the touch targets
            val actionButtons =
                listOf(
                    inflatedView.findViewById<Button>(R.id.dismiss_button),
                    inflatedView.findViewById<Button>(R.id.follow_up_button))

            // A new CompositeTouchDelegate replaces any already installed on inflatedView, so
            // delegates from earlier binds are not kept.
            val compositeDelegate =
                CompositeTouchDelegate(inflatedView)

            inflatedView.post { expandTouchTargets(actionButtons, inflatedView, compositeDelegate) }

        } else {

            importantActionsStub.setVisibility(View.GONE)

            contentLabel.setMinLines(1)
            contentLabel.setMaxLines(3)
            titleLabel.setMaxLines(2)
        }
    }

    private fun onDismissClicked(
        delegate: ThreadActions,
        threadId: String,
        v: View) {
        delegate.onDismiss(threadId)
    }

    private fun onFollowUpClicked(
        delegate: ThreadActions,
        threadId: String,
        v: View) {
        delegate.onFollowUp(threadId)
    }

    /**
     * Grows each button's hit rectangle, which getHitRect gives in its parent's coordinates, by 50
     * raw pixels above and below (not dp), leaving left and right unchanged. For example, a button
     * spanning top 10 to bottom 58 becomes touchable from -40 to 108. Each button gets its own
     * TouchDelegate added to the composite.
     */
    private fun expandTouchTargets(
        actionButtons: List<View>,
        parent: View,
        compositeDelegate: CompositeTouchDelegate
    ) {
        for (button in actionButtons) {
            val delegateArea = Rect()
            button.getHitRect(delegateArea)
            delegateArea.top -= 50
            delegateArea.bottom += 50
            val delegate = TouchDelegate(delegateArea, button)
            compositeDelegate.add(delegate)
        }
        // A view holds a single touch delegate, so the composite is installed to route touches for
        // every expanded button.
        parent.touchDelegate = compositeDelegate
    }

    /**
     * Maps the row's context to an icon kind. STARTED_A_THREAD and EDITED_A_THREAD both show the
     * thread icon, and COMMENT_ON_THREAD shows the comment icon. A null context or OTHER hides the
     * icon.
     */
    private fun bindActivityIcon(
        context: ContextType?,
        highlighted: Boolean) {

        val activityType =
            when (context) {

                null ->
                    null

                ContextType.STARTED_A_THREAD,
                ContextType.EDITED_A_THREAD ->
                    ActivityType.THREAD

                ContextType.COMMENT_ON_THREAD ->
                    ActivityType.COMMENT

                ContextType.OTHER ->
                    null
            }

        if (activityType != null) {
            activityIcon.setVisibility(View.VISIBLE)
            activityIcon.setActivity(activityType, highlighted)
        }
        else {
            activityIcon.setVisibility(View.GONE)
        }

    }

    /**
     * When shown, the current constraints are cloned first so only the title's end constraint
     * changes; the title then ends 16dp before the indicator and does not run under it.
     */
    private fun bindAnswersIndicator(show: Boolean) {

        if (show) {

            answersIndicatorStub.setVisibility(View.VISIBLE)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                R.id.thread_title_label,
                ConstraintSet.END,
                R.id.answers_indicator,
                ConstraintSet.START,
                context.dpToPx(16))
            constraintSet.applyTo(constraintLayout)
        }
        else {
            answersIndicatorStub.setVisibility(View.GONE)
        }
    }

    /**
     * Shown only when the list has at least one entry and show is true; bindCommon passes the
     * inverse of showActions, so attachments and the important-action buttons are never shown
     * together.
     */
    private fun bindAttachments(
        attachments: List<Attachment>?,
        show: Boolean) {

        if (!attachments.isNullOrEmpty() && show) {

            attachmentsStub.setVisibility(View.VISIBLE)

            val inflatedView =
                attachmentsStub.inflate()

            val recyclerView: RecyclerView =
                inflatedView.findViewById(R.id.attachments_recyclerview)

            // The layout manager doubles as a marker that one-time setup already ran on this
            // inflated list; without the check, every rebind would add another divider decoration
            // and stack the spacing.
            if (recyclerView.getLayoutManager() == null) {

                val layoutManager =
                    LinearLayoutManager(inflatedView.getContext())

                layoutManager.setOrientation(RecyclerView.HORIZONTAL)

                recyclerView.setLayoutManager(layoutManager)

                val padding =
                    inflatedView
                        .context
                        .dpToPx(8)

                recyclerView.addItemDecoration(
                    DividerDecoration2(
                        padding,
                        padding))
            }

            // Reuses the list's existing adapter when it is an AttachmentsAdapter, so a rebind
            // only submits the new list.
            val adapter =
                (recyclerView.getAdapter() as? AttachmentsAdapter)
                    ?:
                    AttachmentsAdapter()

            adapter.submitList(attachments)

            recyclerView.setAdapter(adapter)
        }
        else {

            attachmentsStub.setVisibility(View.GONE)
        }
    }

    /**
     * A null context clears the label and loads an empty avatar URL. Otherwise a missing user
     * falls back to an empty URL and the placeholder name, and the string chosen by context type
     * is formatted with that name.
     */
    private fun bindAuthor(
        user: User?,
        context: ContextType?) {

        if (context == null) {

            authorLabel.text = ""
            avatarView.loadImage("")
        }
        else {

            val avatarUrl = user?.avatarUrl().orEmpty()
            avatarView.loadImage(avatarUrl)

            val name = user?.firstName ?: this.context.getString(R.string.user_placeholder_name )

            authorLabel.text =
                this.context.getString(
                    when (context) {

                        ContextType.COMMENT_ON_THREAD ->
                            R.string.update_context_action_commented

                        ContextType.EDITED_A_THREAD ->
                            R.string.update_context_action_edited

                        ContextType.STARTED_A_THREAD ->
                            R.string.update_context_action_posted

                        ContextType.OTHER ->
                            R.string.update_context_other

                    },
                    name)
        }

    }

    /**
     * Writes title and description directly, then runs the helpers in order. bindMarkComplete runs
     * before bindAnswersIndicator, and both rewire the title's end, so if both applied the
     * indicator's constraint would win. The count label hides at zero and otherwise shows the
     * number, e.g. 3 becomes "3". The answers indicator shows only for a non-null numAnswers above
     * zero.
     */
    private fun bindCommon(
        threadId: String,
        title: String?,
        description: String?,
        user: User?,
        context: ContextType?,
        timeMs: Long?,
        groupName: String?,
        showActions: Boolean,
        item: FeedItem,
        delegate: ThreadActions,
        totalComments: Int,
        highlighted: Boolean = true,
        attachments: List<Attachment>?,
        numAnswers: Int?,
        comment: String?,
        scrollToComment: Boolean) {

        this.titleLabel.text = title
        this.contentLabel.text = description

        bindActivityIcon(context, highlighted)
        bindAuthor(user, context)
        bindImportantActions(threadId, showActions, delegate)
        bindMarkComplete(item, delegate)
        bindGroupContext(timeMs, groupName)
        bindRowClick(scrollToComment, threadId, comment, delegate)

        if (totalComments == 0) {
            answersCountLabel.setVisibility(View.GONE)
        } else {
            answersCountLabel.setVisibility(View.VISIBLE)
            answersCountLabel.text = totalComments.toString()
        }

        this.bindTextColors(highlighted)
        this.bindAttachments(attachments, !showActions)
        this.bindAnswersIndicator(numAnswers != null && numAnswers > 0)
    }

    /**
     * Replaces the root view's click listener on every bind, so a recycled row never keeps an
     * earlier item's handler. With scrollToComment the given comment id is passed on, and it may
     * itself be null; otherwise null is always passed.
     */
    private fun bindRowClick(
        scrollToComment: Boolean,
        threadId: String,
        commentId: String?,
        delegate: ThreadActions) {

        if (scrollToComment) {

            rootView.setOnClickListener {

                onRowWithCommentClicked(
                    delegate,
                    threadId,
                    commentId,
                    it)
            }

        }
        else {

            rootView.setOnClickListener {

                onRowClicked(
                    delegate,
                    threadId,
                    it)
            }
        }
    }

    private fun onRowWithCommentClicked(
        delegate: ThreadActions,
        threadId: String,
        commentId: String?,
        v: View) {

        delegate.onThreadOpened(
            threadId,
            commentId)
    }

    private fun onRowClicked(
        delegate: ThreadActions,
        threadId: String, v:
        View) {

        delegate.onThreadOpened(
            threadId,
            null)
    }

    /**
     * Highlighted rows use near-black for title, content and author and dark stone for the context
     * line; other rows use stone gray for all four.
     */
    private fun bindTextColors(highlighted: Boolean) {

        if (highlighted) {

            val black = context.getColorCompat(R.color.iris_near_black)

            contentLabel.setTextColor(black)
            titleLabel.setTextColor(black)
            authorLabel.setTextColor(black)
            updateContextLabel.setTextColor(context.getColorCompat(R.color.iris_dark_stone))
        }
        else {

            val gray = context.getColorCompat(R.color.iris_stone)

            contentLabel.setTextColor(gray)
            titleLabel.setTextColor(gray)
            authorLabel.setTextColor(gray)
            updateContextLabel.setTextColor(gray)
        }
    }

    /**
     * The line is cleared unless both time and group name are present. The relative time and group
     * name are formatted into the group_context string, and the group name's text within it is
     * given a bold span. It is set as a spannable buffer so the span is kept.
     */
    private fun bindGroupContext(
        timeMs: Long?,
        groupName: String?) {

        if (timeMs == null || groupName == null) {
            updateContextLabel.text = ""
        }
        else {

            val time =
                formatTimeAgo(
                    context, timeMs,
                    true)

            val text =
                context.getString(
                    R.string.group_context,
                    time,
                    groupName)

            val formattedText =
                SpannableBuilder(text)

                    .addSpans(
                        groupName,
                        BoldSpans.bold())

            updateContextLabel.setText(
                formattedText,
                TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Rows built from an editable comment item. When draft equals commentUid, the description is
     * the thread's plain text, the context is STARTED_A_THREAD and there is no scroll target.
     * Otherwise the description is the comment's plain text, or an empty string with no comment,
     * the context is COMMENT_ON_THREAD and the row targets commentUid. draft is used as the thread
     * id and must be non-null, or the !! throws.
     */
    fun bindThread(
        item: FeedItem.EditableCommentItem,
        delegate: ThreadActions) {

        // a comment uid equal to this id means the row shows the thread itself

        val draft = item.draft
        val thread = item.thread

        val title = thread?.title

        val comment = item.comment

        val description =
            if (draft == item.commentUid) {
                thread?.plainText
            } else if (comment != null) {
                comment.plaintext
            } else {
                ""
            }

        // The comment's creation time wins; the thread's is used only when there is no comment.
        val timeMs =
            if (comment != null) {
                comment.createdTimeMs
            } else {
                thread?.createdTimeMs
            }

        val context =
            if (draft == item.commentUid) {
                ContextType.STARTED_A_THREAD
            } else {
                ContextType.COMMENT_ON_THREAD
            }

        val scrollToCommentId =
            if (draft == item.commentUid) {
                null
            } else {
                item.commentUid
            }

        val groupName = thread?.parentDisplayName(this.context, item.group)

        val totalComments = thread?.getTotalComments() ?: 0

        // Important actions are always off here, highlighting stays at its default of true, and
        // numAnswers of 0 keeps the answers indicator hidden. The row click targets the comment
        // only when item.editing is set.
        bindCommon(
            draft!!,
            title,
            description,
            item.user,
            context,
            timeMs,
            groupName,
            false,
            item,
            delegate,
            totalComments = totalComments,
            attachments = thread?.attachments,
            numAnswers = 0,
            comment = scrollToCommentId,
            scrollToComment = item.editing
        )
    }

    /**
     * The description is null without a thread. For COMMENT_ON_THREAD it is the update context's
     * plain text (or an empty string) when an actor id is present, and null when it is absent. Any
     * other context uses the thread's plain text. Action buttons follow item.pinned, highlighting
     * follows item.muted, and comment scrolling follows item.hidden.
     */
    fun bindUpdate(
        item: FeedItem.UserItem,
        delegate: ThreadActions) {

        val threadId = item.uid
        val thread = item.thread

        val title = thread?.title
        val updateContext = thread?.updateContext

        val context = updateContext?.contextType

        val timeMs = updateContext?.time

        val groupName = thread?.parentDisplayName(this.context, item.group)

        val description =
            if (thread == null) {
                null
            }
            else if (context == ContextType.COMMENT_ON_THREAD) {

                if (updateContext?.actorId != null) {
                    thread.updateContext?.plaintext ?: ""
                } else {
                    null
                }
            } else {
                thread.plainText
            }

        val commentId =
            if (updateContext?.contentType == ContentType.COMMENT ||
                updateContext?.contentType == ContentType.REPLY) {
                // This branch is reached only when a comparison matched, which requires
                // updateContext to be non-null.
                updateContext.contentId
            } else {
                null
            }

        val totalComments = thread?.getTotalComments() ?: 0

        bindCommon(
            threadId,
            title,
            description,
            item.user,
            context,
            timeMs,
            groupName,
            item.pinned,
            item,
            delegate,
            totalComments = totalComments,
            highlighted = item.muted,
            attachments = thread?.attachments,
            numAnswers = thread?.numAnswers,
            comment = commentId,
            scrollToComment = item.hidden
        )
    }

    /**
     * Only editable comment items get the mark-complete button, and the title's end is pinned 16dp
     * before it. The stub's inflated view is cast to Button, so the stub's layout root must be a
     * Button.
     */
    private fun bindMarkComplete(item: FeedItem, delegate: ThreadActions) {

        if (item is FeedItem.EditableCommentItem) {

            markCompleteStub.setVisibility(View.VISIBLE)

            val button = markCompleteStub.inflate() as Button
            button.setOnClickListener { onMarkCompleteClicked(delegate, item, it) }

            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                R.id.thread_title_label,
                ConstraintSet.END,
                R.id.mark_complete_button,
                ConstraintSet.START,
                context.dpToPx(16))
            constraintSet.applyTo(constraintLayout)

        } else {

            markCompleteStub.setVisibility(View.GONE)
        }
    }

    /**
     * The !! throws if commentUid is null; the cast holds because this listener is only set for
     * EditableCommentItem.
     */
    private fun onMarkCompleteClicked(
        delegate: ThreadActions,
        data: FeedItem,
        v: View) {

        delegate.onMarkComplete(
            (data as FeedItem.EditableCommentItem).commentUid!!)
    }

    companion object {

        /**
         * Inflates with attachToRoot false, since RecyclerView attaches item views itself.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): ThreadRowViewHolder {

            val v =
                inflater.inflate(
                    R.layout.item_thread_row,
                    parent, false)

            return ThreadRowViewHolder(v)
        }
    }
}
