/*
 * Holds one member row: create inflates the row layout without attaching it, and bind writes the
 * display name and loads the avatar, with a null URL passed as an empty string.
 */
package app.audience2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView

class MemberViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The view is looked up as CircleImageView but kept only as an ImageView.
     */
    private val avatarView: ImageView = itemView.findViewById<CircleImageView>(R.id.user_avatar)
    private val nameView: TextView = itemView.findViewById<TextView>(R.id.user_name_label)

    fun bind(data: AudienceListItem.MemberItem) {
        // A null displayName clears the label, so a reused row keeps no stale name.
        nameView.text = data.displayName
        avatarView.loadImage(data.avatarUrl.orEmpty())
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup) =
            MemberViewHolder(
                inflater.inflate(R.layout.item_group_audience_member, parent, false)
            )
    }
}
