/*
 * Binds a FeedItem.LinkItem to a profile header row showing the avatar, email, role line and
 * display name. The item's generic fields are reused: subtitle feeds the image loader, icon the
 * email, caption and target the role, and label the name. create inflates the row, and bind fills
 * and hides views depending on which fields are present.
 */
package app.editprofile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedItem
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView

class ProfileHeaderViewHolder(
    private val view: View
) : RecyclerView.ViewHolder(view) {

    private val avatarView: ImageView = view.findViewById<CircleImageView>(R.id.user_avatar)
    private val displayNameView: TextView = view.findViewById<TextView>(R.id.user_display)
    private val positionView: TextView = view.findViewById<TextView>(R.id.user_position)
    private val emailView: TextView = view.findViewById<TextView>(R.id.user_email)

    fun bind(data: FeedItem.LinkItem) {
        avatarView.loadImage(data.subtitle.orEmpty())
        emailView.text = data.icon
        val role = formatRole(data.caption, data.target)
        // With no role the row is hidden, so no blank line is left.
        if (role.isNullOrEmpty()) {
            positionView.visibility = View.GONE
        } else {
            positionView.visibility = View.VISIBLE
            positionView.text = role
        }
        // A null label falls back to the placeholder name string.
        displayNameView.text = data.label ?: view.context.getString(R.string.user_placeholder_name)
    }

    /**
     * With title "Lead" and company "Ops", both go through role_company_format. With only "Ops"
     * the result is "Ops", and with only "Lead" it is "Lead". With neither, the result is the null
     * or empty company, which bind hides.
     */
    private fun formatRole(title: String?, company: String?): String? = when {
        !company.isNullOrEmpty() && !title.isNullOrEmpty() -> view.context.getString(
            R.string.role_company_format, title, company)
        title.isNullOrEmpty() -> company
        else -> title
    }

    companion object {
        /**
         * Inflated without attaching to parent, because the RecyclerView attaches the view itself.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): ProfileHeaderViewHolder = ProfileHeaderViewHolder(
            inflater.inflate(R.layout.item_profile_header_row, parent, false))
    }
}
