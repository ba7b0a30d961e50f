/*
 * Inflates a new-request row and fills it from a NewItem with the same header, label and
 * avatar-or-initials logic as the accepted row. It then wires accept and decline buttons to the
 * NewRequestListener passed to bind. Each button forwards the bound item to its own listener
 * method, so the listener decides what accepting or declining does.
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

class NewRequestViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view), KoinComponent {

    companion object NewRequestViewHolderFactory {
        /**
         * The parent supplies layout params but the row is not attached; RecyclerView does that.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): NewRequestViewHolder {
            val v = inflater.inflate(
                    R.layout.item_new_request_header_row,
                    parent,
                    false
            )
            return NewRequestViewHolder(v)
        }
    }

    private val actorAvatar: CircleImageView = view.findViewById(R.id.avatar_view)
    private val avatarContainer: LinearLayout = view.findViewById(R.id.avatar_container)
    private val initialsView: TextView = view.findViewById(R.id.initials_text_view)
    private val headerText: TextView = view.findViewById(R.id.header_text)
    private val labelText: TextView = view.findViewById(R.id.label_text)
    private val declineButton: ImageButton = view.findViewById(R.id.decline_button)
    private val acceptButton: ImageButton = view.findViewById(R.id.accept_button)

    fun bind(
            newRequest: NewRequestItem.NewItem,
            delegate: NewRequestListener
    ) {
        // Equal thread and content ids mean the request is about the thread, otherwise about a
        // comment. That word fills the follow_up_on format string.
        val isThread = newRequest.threadId == newRequest.contentId
        headerText.text = view.context.getString(
                R.string.follow_up_on,
                if (isThread) "thread" else "comment"
        )
        labelText.text = newRequest.extraText
        val avatarUrl = newRequest.user?.avatarUrl()
        // A blank or missing URL, including a null user, shows initials instead. Both visibilities
        // are set in either branch because the holder may be reused for another request.
        if (avatarUrl.isNullOrBlank()) {
            avatarContainer.visibility = LinearLayout.VISIBLE
            actorAvatar.visibility = CircleImageView.GONE
            initialsView.visibility = View.VISIBLE
            initialsView.text = newRequest.user?.initials()
        } else {
            actorAvatar.visibility = CircleImageView.VISIBLE
            initialsView.visibility = View.GONE
            actorAvatar.setPadding(0, 0, 0, 0)
            actorAvatar.loadImage(avatarUrl)
        }
        // Listeners are replaced on each bind, so a recycled holder reports the item it now shows.
        acceptButton.setOnClickListener {
            onAcceptClicked(delegate, newRequest, it)
        }
        declineButton.setOnClickListener {
            onDeclineClicked(delegate, newRequest, it)
        }
    }

    private fun onAcceptClicked(
            delegate: NewRequestListener,
            requestItem: NewRequestItem.NewItem,
            view: View
    ) {
        delegate.onAccept(requestItem)
    }

    private fun onDeclineClicked(
            delegate: NewRequestListener,
            requestItem: NewRequestItem.NewItem,
            view: View
    ) {
        delegate.onDecline(requestItem)
    }

    /**
     * Called on the main thread from the click listeners, with the row's item.
     */
    interface NewRequestListener {
        fun onAccept(requestItem: NewRequestItem.NewItem)
        fun onDecline(requestItem: NewRequestItem.NewItem)
    }

}
