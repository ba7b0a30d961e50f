/*
 * Renders one comment or reply row in the thread details list and routes its taps to a
 * CommentActions delegate. Views are looked up once per holder, and bind is then called for each
 * item the holder shows. Because a holder is reused for other comments, bind resets every button
 * label, background, padding, answer card and reaction button on each call. It fills the author,
 * the rich content, the grouped reactions, the time and the answer card, and finally hands the
 * item and the current user id to the request view.
 */
package app.threaddetails

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.cache.EmojiRepository
import app.core.UserSession
import app.reactions.summary.ReactionButton
import app.reactions.summary.ReactionSummaryView
import app.request.RequestItemView
import app.richtext.WidgetViewProviderManager
import app.viewutil.dpToPx
import app.viewutil.loadImage
import com.google.android.flexbox.FlexboxLayout
import com.zentelor.android.R
import com.zentelor.android.data.models.Answer
import com.zentelor.android.data.models.Comment
import com.zentelor.android.data.models.User
import com.zentelor.android.features.requests.RequestView
import com.zentelor.android.ui.widget.actionbutton.ActionButton
import com.zentelor.android.ui.widget.content.ContentRenderLayout
import de.hdodenhof.circleimageview.CircleImageView
import feed.FeedItem

/**
 * A [RecyclerView.ViewHolder] that renders a comment or reply item in the thread details feed.
 */
class CommentRowHolder(
  view: View,
  private val delegate: CommentActions,
  private val authHelper: UserSession,
  widgetViewProviderManager: WidgetViewProviderManager
) :
  RecyclerView.ViewHolder(view) {

  /**
   * Inflates the row layout with attachToRoot false, because RecyclerView attaches the returned
   * holder's view itself.
   */
  companion object {
    fun create(
      inflater: LayoutInflater,
      parent: ViewGroup,
      delegate: CommentActions,
      authHelper: UserSession,
      widgetViewProviderManager: WidgetViewProviderManager
    ): CommentRowHolder {
      return CommentRowHolder(
        inflater.inflate(R.layout.item_thread_details_comment_row, parent, false), delegate, authHelper,
        widgetViewProviderManager
      )
    }
  }

  /**
   * These views are found once in the constructor and kept for every later bind of this holder.
   */
  private val rootView = view
  private val context: Context = view.context
  private val contentLayout: ConstraintLayout = view.findViewById(R.id.content_layout)
  private val userAvatar: CircleImageView = view.findViewById(R.id.user_avatar)
  private val userName: TextView = view.findViewById(R.id.author_textView)
  private val contentView: ContentRenderLayout = view.findViewById(R.id.content)
  private val voteButton: ActionButton = view.findViewById(R.id.vote_button)
  private val reactionButtonsLayout: FlexboxLayout = view.findViewById(R.id.reaction_buttons_layout)
  private val timeText: TextView = view.findViewById(R.id.date)
  private val replyButton: ActionButton = view.findViewById(R.id.reply_button)
  private val moreButton: ActionButton = view.findViewById(R.id.pin_button)
  private val answerView: View = view.findViewById(R.id.answer_card)
  private val requestView: RequestView = view.findViewById(R.id.request_item_view)

  init {
    view.findViewById<Button>(R.id.draft_button)
    // The provider manager is set here, before bind ever calls setContent on this view.
    contentView.setViewProviderManager(widgetViewProviderManager)
  }

  /**
   * Binds data to the comment row content.
   */
  fun bind(item: FeedItem.CommentItem) {
    val comment = item.comment
    val user = item.user

    // Falls back to a placeholder string when the item has no user or the user has no display
    // name.
    userName.text = user?.displayName() ?: context.getString(R.string.user_placeholder_name)
    userName.setOnClickListener { onNameClicked(user, it) }

    contentView.setContent(comment.contentHolder())

    // Resets the vote, reply and more buttons on every bind so that state from a previously bound
    // comment does not carry over.
    voteButton.state = ActionButton.State.NEUTRAL
    voteButton.labelText = ""
    replyButton.state = ActionButton.State.NEUTRAL
    replyButton.labelText = "Reply"
    moreButton.state = ActionButton.State.NEUTRAL

    val reactions = comment.reactions
    // Reactions are grouped by emoji code and then sorted, and one button is built for each group.
    val groupedReactions = EmojiRepository.groupReactionsByEmojiCode(reactions)
    val sortedReactions = EmojiRepository.sortReactionLists(groupedReactions)

    // Remove previously added reaction buttons, keeping the first two children.
    reactionButtonsLayout.removeViews(2, reactionButtonsLayout.childCount - 2)

    // Each button is bound with the comment uid and the delegate, then appended after the two
    // children that were kept.
    sortedReactions.forEach { reactionGroup ->
      val button = ReactionButton(context)
      ReactionSummaryView(button, delegate)
        .bind(context, comment.uid, reactionGroup)
      reactionButtonsLayout.addView(button, reactionButtonsLayout.childCount)
    }

    timeText.text = comment.displayTime(context, true)

    bindAvatar(user)
    bindReplyButton(comment)

    // For example, a loadable reply gets reply padding on both sides and the reply bottom margin
    // as its bottom padding.
    applyPadding(comment.isReply, item.isLoadable)
    applyBackground(comment.isReply)
    bindAnswer(comment.answer, comment.isReply)

    voteButton.setOnClickListener { onVoteClicked(comment, item, it) }
    moreButton.setOnClickListener { onMoreClicked(item, it) }

    // Only pinned items get the brief background flash.
    if (item.isPinned) {
      highlightRow()
    }

    // The request view receives the current user id from the session together with the delegate.
    requestView.bindComment(item, authHelper.getUserId(), delegate)
  }

  private fun onNameClicked(user: User?, view: View) {
    user?.let { delegate.onAvatarTapped(it.uid) }
  }

  private fun onVoteClicked(comment: Comment, item: FeedItem.CommentItem, view: View) {
    delegate.onCommentVote(comment, item.isMuted)
  }

  private fun onMoreClicked(item: FeedItem.CommentItem, view: View) {
    delegate.onRepostRequested(item.comment.uid)
  }

  private fun bindAvatar(user: User?) {
    val imageURL: String = user?.avatarUrl() ?: ""
    userAvatar.loadImage(imageURL)

    userAvatar.setOnClickListener {
      onAvatarClicked(user, it)
    }
  }

  private fun onAvatarClicked(user: User?, view: View) {
    user?.let { delegate.onAvatarTapped(it.uid) }
  }

  /**
   * For a reply the answer header is offset 1dp from the top and sides, and for a top-level
   * comment it is offset 2dp on the sides with no top offset. The layout's current constraints are
   * cloned first, so only the answer header is rewired before the set is applied back.
   */
  private fun bindAnswer(answer: Answer?, isReply: Boolean) {
    if (answer == null) {
      answerView.visibility = View.GONE
    } else {
      answerView.visibility = View.VISIBLE

      val sideMargin = if (isReply) context.dpToPx(1) else context.dpToPx(2)
      val topMargin = if (isReply) context.dpToPx(1) else 0

      ConstraintSet().apply {
        clone(contentLayout)
        connect(R.id.answer_header, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, topMargin)
        connect(R.id.answer_header, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, sideMargin)
        connect(R.id.answer_header, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, sideMargin)

        applyTo(contentLayout)
      }
    }
  }

  private fun bindReplyButton(comment: Comment) {
    // Replying to a reply targets its parent id, so the new reply goes to the top-level comment
    // and not to the nested one.
    val uid = if (comment.isReply) comment.parentId else comment.uid

    replyButton.setOnClickListener { onReplyButtonClicked(uid, it) }
  }

  private fun onReplyButtonClicked(parentId: String, view: View) {
    delegate.onRespondToThread(parentId)
  }

  /*
   * Briefly flash the row background.
   */
  private fun highlightRow() {
    // If the background is not a TransitionDrawable, the cast gives null and neither transition
    // runs. Otherwise the highlight fades in over 250 ms and starts reversing 1000 ms later.
    val drawable = rootView.background as? TransitionDrawable
    drawable?.startTransition(250)
    rootView.postDelayed({ unhighlightRow(drawable) }, 1000)
  }

  private fun unhighlightRow(drawable: TransitionDrawable?) {
    drawable?.reverseTransition(250)
  }

  // Horizontal padding depends on whether the row is a reply.
  private fun applyPadding(isReply: Boolean, isLoadable: Boolean) {
    // Start and end padding are equal: the reply padding for replies and the comment padding
    // otherwise. The bottom padding is the reply bottom margin only for loadable items, and the
    // top padding is kept unchanged.
    val junior = context.resources.getDimensionPixelSize(R.dimen.thread_details_comment_view_padding)
    val deeper = context.resources.getDimensionPixelSize(R.dimen.thread_details_reply_view_padding)
    val bottomMargin = context.resources.getDimensionPixelSize(R.dimen.thread_details_reply_bottom_margin)

    val start = if (isReply) deeper else junior
    val end = start
    val bottom = if (isLoadable) bottomMargin else junior

    rootView.setPaddingRelative(start, rootView.paddingTop, end, bottom)
  }

  private fun applyBackground(isReply: Boolean) {
    // The background is cleared for top-level rows so that a reply background from an earlier bind
    // does not remain.
    if (isReply) {
      contentLayout.setBackgroundResource(R.drawable.thread_reply_background)
    } else {
      contentLayout.background = null
    }
  }

  /**
   * Combines the reaction long-click and request-action listeners with the row's own callbacks, so
   * that one delegate can serve the reaction buttons, the request view and the row.
   */
  interface CommentActions :
    ReactionSummaryView.ReactionLongClickListener,
    RequestItemView.RequestActionListener {

    fun onCommentVote(comment: Comment, isMuted: Boolean): Boolean

    fun onAvatarTapped(userId: String)

    /**
     * Called with the comment uid when the more button is tapped.
     */
    fun onRepostRequested(commentId: String)
  }
}
