/*
 * Binds a row for one thread audience member: the avatar, the name with a placeholder when it is
 * missing, and a status line for how far the member has seen or received the thread. bind sets the
 * status text first and then the colors, and both come from the same ThreadSeenState, with null
 * handled like any unlisted state. When willFollowUp is set, the status gains a follow-up suffix
 * built as spannable text.
 */
package app.drawer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.text.spans.SpannableBuilder
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.ThreadSeenState
import de.hdodenhof.circleimageview.CircleImageView

class AudienceMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context: Context = view.context
    private val avatarView: CircleImageView = view.findViewById(ResourceIds.user_avatar)
    private val nameText: TextView = view.findViewById(ResourceIds.user_name)
    private val statusText: TextView = view.findViewById(ResourceIds.status_label)

    fun bind(avatarUrl: String?, name: String?, seenState: ThreadSeenState?, willFollowUp: Boolean) {
        avatarView.loadImage(avatarUrl ?: "")
        // A null name falls back to the placeholder string resource.
        nameText.text = name ?: context.getString(R.string.user_placeholder_name)

        applyStateText(seenState, willFollowUp)
        applyStateColors(seenState)
    }

    private fun applyStateColors(seenState: ThreadSeenState?) {
        // Only SEEN and CAUGHT_UP count as seen for coloring, so email states and null give both
        // texts the lighter stone colors.
        val isSeenState = (seenState == ThreadSeenState.SEEN || seenState == ThreadSeenState.CAUGHT_UP)

        val nameColorId = if (isSeenState) R.color.iris_near_black else R.color.iris_stone
        val statusColorId: Int = if (isSeenState) R.color.iris_dark_stone else R.color.iris_stone

        nameText.setTextColor(ContextCompat.getColor(context, nameColorId))
        statusText.setTextColor(ContextCompat.getColor(context, statusColorId))
    }

    private fun applyStateText(seenState: ThreadSeenState?, willFollowUp: Boolean) {
        // Null and any state not listed here map to the unseen string, so an absent state reads as
        // unseen.
        val stateTextId: Int = when (seenState) {
            ThreadSeenState.SEEN -> R.string.seen
            ThreadSeenState.CAUGHT_UP -> R.string.caught_up
            ThreadSeenState.EMAIL_DELIVERED -> R.string.email_delivered
            ThreadSeenState.EMAIL_OPENED -> R.string.email_opened
            ThreadSeenState.EMAIL_FAILED -> R.string.email_failed
            ThreadSeenState.EMAIL_SENDING -> R.string.email_sending
            else -> R.string.unseen
        }

        // For example, SEEN with willFollowUp gives the seen string, then " - ", then the
        // will_follow_up string, all as one spannable text.
        if (willFollowUp) {
            val stateString = statusText.context.getString(stateTextId)
            statusText.setText(
                SpannableBuilder(stateString)
                    .append(" - ")
                    .append(statusText.context.getString(R.string.will_follow_up)),
                TextView.BufferType.SPANNABLE
            )
        } else {
            // Setting the resource id replaces any spannable text left from an earlier bind of
            // this recycled row.
            statusText.setText(stateTextId)
        }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): AudienceMemberViewHolder {
            val view = inflater.inflate(R.layout.item_thread_audience_member_row, parent, false)
            return AudienceMemberViewHolder(view)
        }
    }
}
