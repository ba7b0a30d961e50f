/*
 * Shows a user's comment draft in thread details: the user's avatar, their name, the draft's plain
 * text and a bracketed label coloured iris_red. Taps on the avatar or the name report the user
 * uid, and a tap on the row reports the draft, all through the Listener. bind fills every view per
 * item and sets the bottom padding according to whether the item is loadable.
 */
package app.threaddetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.text.spans.SpannableBuilder
import app.viewutil.getForegroundColor
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.ContentDraft
import com.zentelor.android.data.models.User
import de.hdodenhof.circleimageview.CircleImageView
import feed.FeedItem

class DraftViewHolder(private val rowView: View, private val delegate: Listener) : RecyclerView.ViewHolder(rowView) {
    private val context = rowView.context
    private val userAvatar = rowView.findViewById<CircleImageView>(ResourceIds.draftUserAvatar)
    private val nameView = rowView.findViewById<TextView>(ResourceIds.draftUserName)
    private val bodyView = rowView.findViewById<TextView>(ResourceIds.draftBody)
    private val draftLabel = rowView.findViewById<TextView>(ResourceIds.draftLabel)

    interface Listener {
        fun onAvatarTapped(uid: String)
        fun onDraftTapped(draft: ContentDraft)
    }
    
    /**
     * The label does not depend on the item, so it is built once per holder rather than on every
     * bind.
     */
    init {
        // initialize draft label
        draftLabel.setText(
            SpannableBuilder()
                .append("[")
                .appendStyled(
                    context.getText(R.string.draft),
                    context.getForegroundColor(R.color.iris_red)
                )
                .append("]"),
            TextView.BufferType.SPANNABLE)
    }

    private fun bindAvatar(user: User?) {
        // A null user passes an empty URL, and the click handler then does nothing, because it
        // checks the user captured at this bind.
        userAvatar.loadImage(user?.avatarUrl() ?: "")
        userAvatar.setOnClickListener {
            if (user != null) {
                delegate.onAvatarTapped(user.uid)
            }
        }
    }

    /**
     * When isLoadable is true, the row uses the reply bottom margin dimension; otherwise it uses
     * the comment padding. Start, top and end padding are carried over unchanged, so only the
     * bottom changes.
     */
    private fun applyBottomPadding(hasReply: Boolean) {
        val bottomPadding = if (hasReply) {
            context.resources.getDimensionPixelSize(R.dimen.thread_details_reply_bottom_margin)
        } else {
            context.resources.getDimensionPixelSize(R.dimen.thread_details_comment_view_padding)
        }
        rowView.setPaddingRelative(
            rowView.paddingStart,
            rowView.paddingTop,
            rowView.paddingEnd,
            bottomPadding
        )
    }

    fun bind(item: FeedItem.DraftItem) {
        bindAvatar(item.user)

        bodyView.text = item.draft.plainText

        val user = item.user
        // Falls back to the placeholder name string when the item has no user.
        nameView.text = user?.displayName() ?: context.getString(R.string.user_placeholder_name)
        nameView.setOnClickListener {
            if (user != null) {
                delegate.onAvatarTapped(user.uid)
            }
        }

        // The listener captures this item's draft, so a recycled row reports the draft from its
        // latest bind.
        rowView.setOnClickListener {
            delegate.onDraftTapped(item.draft)
        }

        applyBottomPadding(item.isLoadable)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Listener): DraftViewHolder {
            val view = inflater.inflate(R.layout.item_thread_details_comment_draft_row, parent, false)
            return DraftViewHolder(view, delegate)
        }
    }
}
