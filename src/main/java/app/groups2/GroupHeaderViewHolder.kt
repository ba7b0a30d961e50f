/*
 * Binds the group list's header row from a FeedItem.GroupSettingItem and forwards taps to a
 * GroupHeaderListener. init applies the icon tints once, and bind then decides for each item which
 * buttons appear. The compose button is always shown, while the invite and notifications buttons
 * depend on the group id and the enabled flag.
 */
package app.groups2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import com.zentelor.android.data.models.GroupNotificationSetting
import app.feed2.FeedItem
import kotlinx.android.synthetic.main.item_group_header_row.view.*
import app.viewutil.dpToPx
import app.viewutil.setDrawableStartTinted

/**
 * Header row of the group list. Shows the compose button and, for regular groups, the invite
 * members button and (when enabled) the group notification settings button.
 */
class GroupHeaderViewHolder(itemView: View,
                            private val delegate: GroupHeaderListener)
  : RecyclerView.ViewHolder(itemView) {

  interface GroupHeaderListener {
    fun onInviteMembers()
    fun showNotificationsMenu(anchor: View)
    fun onCompose()
  }

  /**
   * Tinting happens once here because the icons are the same for every bound item.
   */
  init {
    itemView.invite_members_button.setDrawableStartTinted(R.drawable.ic_add_member_small, R.color.iris_near_black)
    itemView.compose_button.setDrawableStartTinted(R.drawable.ic_create, R.color.iris_shell)
  }

  fun bind(data: FeedItem.GroupSettingItem) {
    itemView.compose_button.setOnClickListener { delegate.onCompose() }
    when (data.groupId) {
      // group id "-1" gets neither the invite nor the notifications button
      "-1" -> {
        itemView.invite_members_button.visibility = View.GONE
        itemView.notifications_button.visibility = View.GONE
      }
      else -> {
        itemView.invite_members_button.visibility = View.VISIBLE
        itemView.invite_members_button.setOnClickListener { delegate.onInviteMembers() }
        // When the flag is enabled, the invite button becomes icon-only: its text is cleared, the
        // icon padding is set to zero, and the side padding becomes 12dp at the start and 4dp at
        // the end.
        if (data.enabled) {
          itemView.invite_members_button.compoundDrawablePadding = 0
          itemView.invite_members_button.setPadding(
              itemView.context.dpToPx(12), 0, itemView.context.dpToPx(4), 0
          )
          itemView.invite_members_button.text = null

          itemView.notifications_button.visibility = View.VISIBLE
          // The notifications button itself is passed as the anchor view for the menu.
          itemView.notifications_button.setOnClickListener {
            delegate.showNotificationsMenu(itemView.notifications_button)
          }
          // A missing setting falls back to THREADS, so a visible button always has an icon.
          val setting = data.setting ?: GroupNotificationSetting.THREADS
          itemView.notifications_button.setImageResource(setting.iconRes())
        } else {
          // When the flag is disabled, the invite button still shows but the notifications button
          // is hidden.
          itemView.notifications_button.visibility = View.GONE
        }
      }
    }
  }

  companion object {
    fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: GroupHeaderListener): GroupHeaderViewHolder {
      val itemView = inflater.inflate(R.layout.item_group_header_row, parent, false)
      return GroupHeaderViewHolder(itemView, delegate)
    }
  }
}
