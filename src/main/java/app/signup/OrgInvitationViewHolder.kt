/*
 * Shows one organization invitation: name, logo, an optional inviting-user line and a join button.
 * Child views are looked up once in the constructor. bind fills them from an OrgItem and wires the
 * button. A tap reports the org uid to JoinListener and then marks the row joined locally through
 * setJoined.
 */
package app.signup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView

class OrgInvitationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface JoinListener {
        fun onJoinRequested(orgId: String)
    }

    private val orgNameText = view.findViewById<TextView>(ResourceIds.org_name)
    private val orgLogoView = view.findViewById<CircleImageView>(ResourceIds.org_logo)
    private val orgInvitationText = view.findViewById<TextView>(ResourceIds.org_invitation)
    private val joinButton = view.findViewById<Button>(ResourceIds.join_button)


    fun bind(data: OrgInvitationItem.OrgItem, delegate: JoinListener) {
        // A null name shows as empty text.
        orgNameText.text = data.org.name ?: ""

        // Visibility is set in both branches, because a recycled row may still carry the previous
        // row's state.
        if (data.org.invitingUser != null) {
            orgInvitationText.visibility = View.VISIBLE
            orgInvitationText.text = itemView.context.getString(R.string.description_inviting_user, data.org.invitingUser.displayName())
        } else {
            orgInvitationText.visibility = View.GONE
        }

        // A null logo URL is passed to loadImage as an empty string.
        orgLogoView.loadImage(data.org.logoURL ?: "")

        setJoined(data.joined)

        joinButton.setOnClickListener {
            delegate.onJoinRequested(data.org.uid)
            // The button switches to joined at once, without waiting for the list to be
            // resubmitted.
            setJoined(true)
        }
    }

    private fun setJoined(joined: Boolean) {
        // When joined, the button shows the joined label and is disabled, so it cannot fire again.
        // When not joined, it shows the join label and is enabled.
        val textRes = if (joined) R.string.action_joined else R.string.action_join

        joinButton.setText(textRes)
        joinButton.isEnabled = !joined
    }

    class Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): OrgInvitationViewHolder {
            val view = inflater.inflate(R.layout.item_org_invitation, parent, false)
            return OrgInvitationViewHolder(view)
        }
    }

    companion object {
        val FACTORY = Factory()
    }

}
