/*
 * Builds and fills an invitation modal view. The factory inflates the layout, and the holder looks
 * up the accept and not-now buttons once. bindInvitation reads the inviting user and the target
 * from each InvitationDetails variant. It writes the user's name, email and avatar, and builds a
 * sentence with the target name in bold, which it sets on the invitation text view. For Other or
 * an empty chain it hides the container and shows an invalid message. The text view still gets the
 * empty builder afterwards. showAcceptOnly and setContentPadding change the layout after
 * inflation.
 */
package invitation

import android.view.View

import com.zentelor.android.R
import com.zentelor.android.data.models.InvitationDetails

import app.resources.ResourceIds
import app.text.spans.BoldSpans
import app.text.spans.SpannableBuilder
import app.viewutil.dpToPx
import app.viewutil.loadImage
import app.viewutil.setLayoutMargins

class InvitationModalHolder(view: View) {

    companion object Factory {
        fun create(inflater: android.view.LayoutInflater, parent: android.view.ViewGroup): InvitationModalHolder {
            // attachToRoot is false, so the view is not added to parent; parent only supplies
            // layout params, and the caller must attach the root view itself.
            val view = inflater.inflate(
                R.layout.layout_invitation_modal,
                parent,
                false
            )

            return InvitationModalHolder(view)
        }
    }

    val rootView: View = view

    /**
     * Both buttons are looked up once here and exposed so callers can attach click handlers
     * without searching the view tree again.
     */
    val acceptButton: android.widget.Button = rootView.findViewById<android.widget.Button>(ResourceIds.accept_button)
    val notNowButton: android.widget.Button = rootView.findViewById<android.widget.Button>(ResourceIds.not_now_button)

    private fun bindUser(user: com.zentelor.android.data.models.User) {
        rootView.findViewById<android.widget.TextView>(ResourceIds.user_name).text = user.displayName()
        rootView.findViewById<android.widget.TextView>(ResourceIds.user_email).text = user.email

        val avatarImageView: de.hdodenhof.circleimageview.CircleImageView = rootView.findViewById<de.hdodenhof.circleimageview.CircleImageView>(ResourceIds.user_profile_picture)
        loadImage(avatarImageView, user.avatarUrl())
    }

    /**
     * hide negative invitation choice
     */
    fun showAcceptOnly() {
        // The not-now button is hidden, and the accept button gets margins of zero except one 20
        // dp value. That value is converted to pixels for this context's density.
        rootView.findViewById<android.widget.Button>(ResourceIds.not_now_button).visibility = View.GONE

        val acceptButton = rootView.findViewById<android.widget.Button>(ResourceIds.accept_button)
        val context = rootView.context
        setLayoutMargins(acceptButton, 0, context.dpToPx(20), 0, 0)
    }

    fun bindInvitation(invitationDetails: InvitationDetails) {
        // Every branch appends to this one builder, so the final text is only what the chosen
        // branch wrote, or empty if it wrote nothing.
        val stringBuilder = SpannableBuilder()

        when (invitationDetails) {

            is InvitationDetails.ThreadInvitation -> {
                bindUser(invitationDetails.invitingUser)

                stringBuilder
                    .append(rootView.context.getString(R.string.invitation_join_x))
                    .append(" ")
                    .appendStyled(invitationDetails.threadToJoin.title, BoldSpans.bold())
            }

            is InvitationDetails.SpaceInvitation -> {
                bindUser(invitationDetails.invitingUser)

                stringBuilder
                    .append(rootView.context.getString(R.string.invitation_join_group))
                    .append(" ")
                    .appendStyled(invitationDetails.spaceToJoin.name, BoldSpans.bold())
            }

            is InvitationDetails.OrgInvitation -> {
                bindUser(invitationDetails.invitingUser)

                stringBuilder
                    .append(rootView.context.getString(R.string.invitation_join_org))
                    .append(" ")
                    .appendStyled(invitationDetails.orgToJoin.name ?: "", BoldSpans.bold())
            }

            is InvitationDetails.ChainedInvitations -> {
                bindUser(invitationDetails.invitingUser)

                // Only the first invitation is named in the text; the rest are only counted in the
                // plural suffix.
                val chainedCount = invitationDetails.invitations.size

                /**
                 * view just the first chained invite
                 */
                if (chainedCount > 0) {
                    val firstInvite = invitationDetails.invitations.first()
                    val thread = firstInvite.thread
                    val space = firstInvite.space
                    val organization = firstInvite.org

                    // Thread wins over space, and space over organization. If all three are null
                    // on the first invite, nothing is appended and the invalid state is not shown.
                    when {
                        thread != null -> {
                            // Example: three chained invitations whose first is a thread titled
                            // Design. This gives the join prefix, then bold Design, then a bold
                            // plural for 2. The quantity selects the plural form and also fills in
                            // the count.
                            if (chainedCount > 1) {
                                stringBuilder
                                    .append(rootView.context.getString(R.string.invitation_join_prefix))
                                    .append(" ")
                                    .appendStyled(thread.title, BoldSpans.bold())
                                    .append(" ")
                                    .appendStyled(rootView.context.resources.getQuantityString(R.plurals.invitation_suffix_threads, chainedCount - 1, chainedCount - 1), BoldSpans.bold())
                            } else {
                                stringBuilder
                                    .append(rootView.context.getString(R.string.invitation_join_x))
                                    .append(" ")
                                    .appendStyled(thread.title, BoldSpans.bold())
                            }
                        }

                        space != null -> {
                            if (chainedCount > 1) {
                                stringBuilder
                                    .append(rootView.context.getString(R.string.invitation_join_prefix))
                                    .append(" ")
                                    .appendStyled(space.name, BoldSpans.bold())
                                    .append(" ")
                                    .appendStyled(rootView.context.resources.getQuantityString(R.plurals.invitation_suffix_forums, chainedCount - 1, chainedCount - 1), BoldSpans.bold())
                            } else {
                                stringBuilder
                                    .append(rootView.context.getString(R.string.invitation_join_group))
                                    .append(" ")
                                    .appendStyled(space.name, BoldSpans.bold())
                            }
                        }

                        organization != null -> {
                            if (chainedCount > 1) {
                                stringBuilder
                                    .append(rootView.context.getString(R.string.invitation_join_prefix))
                                    .append(" ")
                                    .appendStyled(organization.name ?: "", BoldSpans.bold())
                                    .append(" ")
                                    .appendStyled(rootView.context.resources.getQuantityString(R.plurals.invitation_suffix_orgs, chainedCount - 1, chainedCount - 1), BoldSpans.bold())
                            } else {
                                stringBuilder
                                    .append(rootView.context.getString(R.string.invitation_join_org))
                                    .append(" ")
                                    .appendStyled(organization.name ?: "", BoldSpans.bold())
                            }
                        }
                    }
                } else {
                    showInvalidState()
                }
            }

            is InvitationDetails.Other -> {
                showInvalidState()
            }

        }

        rootView.findViewById<android.widget.TextView>(ResourceIds.invitation_text).text = stringBuilder
    }

    fun showInvalidState() {
        // The container is hidden and the invalid text is shown. Nothing in this class makes the
        // container visible again, so a reused holder stays in this state.
        rootView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ResourceIds.invitation_container).visibility = View.GONE

        rootView.findViewById<android.widget.TextView>(ResourceIds.invalid_invitation_text).apply {
            visibility = View.VISIBLE
            text = rootView.context.getString(R.string.alert_invitation_invalid)
        }
    }

    fun setContentPadding(start: Int, top: Int, end: Int, bottom: Int) {
        rootView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(ResourceIds.invitation_container).apply {
            // setPadding takes pixel values, so callers working in dp must convert first; only the
            // container is padded, not the root view.
            setPadding(start, top, end, bottom)
        }
    }
}
