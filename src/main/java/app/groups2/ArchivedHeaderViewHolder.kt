/*
 * Binds the header row of an archived group: who archived it, their name and avatar, and an
 * optional button that leads to a linked group. create inflates the row layout, init styles the
 * link button once, and bind fills every view from a FeedItem.UserInfoItem and routes taps to the
 * ArchivedHeaderListener.
 */
package app.groups2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import app.feed2.FeedItem
import kotlinx.android.synthetic.main.item_group_archived_header_row.view.*
import app.viewutil.loadImage
import app.viewutil.setDrawableStartTinted

class ArchivedHeaderViewHolder(itemView: View,
                               private val delegate: ArchivedHeaderListener)
  : RecyclerView.ViewHolder(itemView) {

  /**
   * The link icon does not depend on the bound data, so it is tinted once per holder rather than
   * on every bind.
   */
  init {
    itemView.linked_space_button.setDrawableStartTinted(R.drawable.ic_link_horizontal, R.color.iris_alchemy)
  }

  interface ArchivedHeaderListener {
    fun openUserProfile(userId: String?)
    fun openLinkedGroup(groupId: String)
  }

  fun bind(data: FeedItem.UserInfoItem) {
    // Both the text and the avatar open the profile. When the item has no user, the uid is null
    // and the listener receives that null.
    itemView.archived_by_text.setOnClickListener { delegate.openUserProfile(data.user?.uid) }
    itemView.user_avatar.setOnClickListener { delegate.openUserProfile(data.user?.uid) }
    if (TextUtils.isEmpty(data.name)) {
      itemView.user_name.visibility = View.GONE
    } else {
      itemView.user_name.visibility = View.VISIBLE
      itemView.user_name.text = data.name
    }
    // Each branch sets both the avatar and the text, so a recycled row never keeps the previous
    // user's values.
    data.user?.let {
      itemView.user_avatar.loadImage(it.avatarUrl())
      itemView.archived_by_text.text = itemView.context.getString(R.string.archived_by_x, it.displayName())
    } ?: run {
      itemView.user_avatar.setImageResource(R.drawable.ic_avatar_placeholder)
      itemView.archived_by_text.text = null
    }
    val space = data.location
    val type = data.role
    // The button shows only when both location and role are present. The role fills the label, and
    // the location is the id sent to openLinkedGroup.
    if (space != null && type != null) {
      itemView.linked_space_button.visibility = View.VISIBLE
      itemView.linked_space_button.text = itemView.context.getString(R.string.linked_group, type)
      itemView.linked_space_button.setOnClickListener { delegate.openLinkedGroup(space) }
    } else {
      itemView.linked_space_button.visibility = View.GONE
    }
  }

  companion object {
    fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: ArchivedHeaderListener): ArchivedHeaderViewHolder {
      val itemView = inflater.inflate(R.layout.item_group_archived_header_row, parent, false)
      return ArchivedHeaderViewHolder(itemView, delegate)
    }
  }
}
