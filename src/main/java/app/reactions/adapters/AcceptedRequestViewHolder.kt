/*
 * Inflates an accepted-request row and fills it from an AcceptedItem. The header word and the
 * action button's icon both follow one check: whether the item's content is the thread itself. The
 * avatar area shows either a loaded image or the user's initials. Taps on the action button go to
 * the AcceptedRequestListener passed to bind, which receives the bound item.
 */
package app.reactions.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.core.component.KoinComponent

class AcceptedRequestViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view), KoinComponent {

    companion object AcceptedRequestViewHolderFactory {
        /**
         * Inflates without attaching to parent, since RecyclerView attaches the row itself.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): AcceptedRequestViewHolder {
            val v = inflater.inflate(
                    R.layout.item_accepted_request_header_row,
                    parent,
                    false
            )
            return AcceptedRequestViewHolder(v)
        }
    }

    private val actorAvatar: CircleImageView = view.findViewById(R.id.avatar_view)
    private val avatarContainer: LinearLayout = view.findViewById(R.id.avatar_container)
    private val initialsView: TextView = view.findViewById(R.id.initials_text_view)
    private val headerText: TextView = view.findViewById(R.id.header_text)
    private val labelText: TextView = view.findViewById(R.id.label_text)
    private val actionButton: ImageButton = view.findViewById(R.id.action_button)

    fun bind(
            acceptedRequest: AcceptedRequestItem.AcceptedItem,
            delegate: AcceptedRequestListener
    ) {
        // Content is a thread when its id equals the thread id. For example, threadId "t1" with
        // contentId "t1" gives "thread", while contentId "c9" gives "comment".
        val isThread = acceptedRequest.threadId == acceptedRequest.contentId
        headerText.text = view.context.getString(
                R.string.follow_up_on,
                if (isThread) "thread" else "comment"
        )
        labelText.text = acceptedRequest.extraText
        val avatarUrl = acceptedRequest.user?.avatarUrl()
        // A null user also lands here, leaving the initials text null. Each branch sets both
        // views' visibility because recycled holders keep whatever the previous bind left.
        if (avatarUrl.isNullOrBlank()) {
            avatarContainer.visibility = LinearLayout.VISIBLE
            actorAvatar.visibility = CircleImageView.GONE
            initialsView.visibility = View.VISIBLE
            initialsView.text = acceptedRequest.user?.initials()
        } else {
            actorAvatar.visibility = CircleImageView.VISIBLE
            initialsView.visibility = View.GONE
            actorAvatar.setPadding(0, 0, 0, 0)
            actorAvatar.loadImage(avatarUrl)
        }
        if (isThread) {
            actionButton.setImageResource(R.drawable.ic_comment_24_iris_gradient)
        } else {
            actionButton.setImageResource(R.drawable.ic_reply_24)
        }
        // Re-set on every bind so the listener captures this item rather than the one a recycled
        // holder showed before.
        actionButton.setOnClickListener {
            onActionClicked(delegate, acceptedRequest, it)
        }
    }

    private fun onActionClicked(
            delegate: AcceptedRequestListener,
            acceptedRequest: AcceptedRequestItem.AcceptedItem,
            view: View
    ) {
        delegate.onAcceptedRequestClicked(acceptedRequest)
    }

    interface AcceptedRequestListener {
        fun onAcceptedRequestClicked(requestItem: AcceptedRequestItem.AcceptedItem)
    }

}
