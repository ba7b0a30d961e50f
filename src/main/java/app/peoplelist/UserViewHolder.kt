/*
 * Holds one people-list row, finding its picture and name views once at construction. bind writes
 * the display name and loads the avatar, and create inflates the row layout without attaching it,
 * leaving that to the RecyclerView.
 */
package app.peoplelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.core.component.KoinComponent

class UserViewHolder(private val view: View) : RecyclerView.ViewHolder(view), KoinComponent {
    private val profilePicture =
        itemView.findViewById<CircleImageView>(ResourceIds.PROFILE_PICTURE_ID)
    private val nameText = itemView.findViewById<TextView>(ResourceIds.NAME_TEXT_ID)

    fun bind(user: PeopleListItem.UserItem) {
        nameText.text = user.displayName
        // A null avatar URL is passed on as an empty string.
        profilePicture.loadImage(user.avatarUrl.orEmpty())
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder =
            UserViewHolder(
                inflater.inflate(R.layout.item_people_list_modal_row, parent, false)
            )
    }
}
