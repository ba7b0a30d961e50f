/*
 * Binds one drawer action tile, an icon and a title, for either a thread action through
 * bindDrawerItem or a group action through bindConversationItem. Each bind method maps its enum
 * value to a string and a drawable resource with two when expressions. It then hands both
 * resources, with the caller's click listener, to bindAction. Factory.create gives each tile a
 * third of the parent's width after the section insets and leaves the height as the layout defines
 * it.
 */
package app.drawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.group.GroupAction
import app.group.GroupListItem
import app.resources.ResourceIds
import com.zentelor.android.R

class DrawerActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleText: TextView = view.findViewById(ResourceIds.action_title)
    private val iconView: ImageView = view.findViewById(ResourceIds.action_icon)

    /**
     * The same listener goes on both the title and the whole item, so a tap on the title runs the
     * same action as a tap elsewhere on the tile.
     */
    private fun bindAction(@StringRes titleId: Int, @DrawableRes imageId: Int, clickListener: View.OnClickListener) {
        titleText.setText(titleId)
        titleText.setOnClickListener(clickListener)
        iconView.setImageResource(imageId)

        itemView.setOnClickListener(clickListener)
    }

    fun bindDrawerItem(item: DrawerItem.ThreadActionItem, clickListener: View.OnClickListener) {
        // These when expressions have no else branch, so a new ThreadAction value stops
        // compilation until both its title and its icon are mapped here.
        val titleId: Int = when (item.threadAction) {
            ThreadAction.DELETE_THREAD -> R.string.option_delete_thread
            ThreadAction.SHARE_THREAD -> R.string.option_share_thread
            ThreadAction.FOLLOW_UP -> R.string.mark_for_followup
            ThreadAction.COMPLETE_FOLLOW_UP -> R.string.mark_complete
            ThreadAction.NOTIFICATION_SETTINGS -> R.string.notification_settings
            ThreadAction.EDIT_THREAD -> R.string.option_edit_thread
            ThreadAction.ADD_SOMEONE -> R.string.add_member
            ThreadAction.THREAD_HISTORY -> R.string.thread_history
        }

        val imageId: Int = when (item.threadAction) {
            ThreadAction.DELETE_THREAD -> R.drawable.ic_trash
            ThreadAction.SHARE_THREAD -> R.drawable.ic_share
            // Marking a follow-up and completing one share a single icon and differ only by title.
            ThreadAction.FOLLOW_UP,
            ThreadAction.COMPLETE_FOLLOW_UP -> R.drawable.ic_follow_up_light

            ThreadAction.NOTIFICATION_SETTINGS -> R.drawable.ic_bell
            ThreadAction.EDIT_THREAD -> R.drawable.ic_edit
            ThreadAction.ADD_SOMEONE -> R.drawable.ic_add_member
            ThreadAction.THREAD_HISTORY -> R.drawable.ic_history
        }

        bindAction(titleId, imageId, clickListener)
    }

    fun bindConversationItem(item: GroupListItem.DrawerActionItem, clickListener: View.OnClickListener) {
        val titleId: Int = when (item.groupAction) {
            GroupAction.FAVORITE -> R.string.favorite
            GroupAction.UNFAVORITE -> R.string.unfavorite
            GroupAction.NOTIFICATION_SETTINGS -> R.string.notification_settings
            GroupAction.ADD_MEMBER -> R.string.add_member
            GroupAction.LEAVE -> R.string.leave_group
            GroupAction.JOIN -> R.string.join_group
        }

        val imageId: Int = when (item.groupAction) {
            // FAVORITE and UNFAVORITE share the star icon, so only the title tells them apart.
            GroupAction.FAVORITE,
            GroupAction.UNFAVORITE -> R.drawable.ic_star
            GroupAction.NOTIFICATION_SETTINGS -> R.drawable.ic_bell
            GroupAction.ADD_MEMBER -> R.drawable.ic_add_member
            GroupAction.LEAVE -> R.drawable.ic_leave
            GroupAction.JOIN -> R.drawable.ic_join
        }

        bindAction(titleId, imageId, clickListener)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): DrawerActionViewHolder {
            val view = inflater.inflate(R.layout.item_drawer_action, parent, false)
            val params = view.layoutParams
            // Three items per row, leaving room for the section insets
            val magicWidth = view.context.resources.getDimensionPixelSize(R.dimen.drawer_items_section_horizontal_inset) * 2
            // For example, a 1080 px parent with a 24 px inset gives magicWidth 48 and itemWidth
            // (1080 - 48) / 3 = 344.
            val itemWidth = (parent.width - magicWidth) / 3
            params.width = itemWidth
            view.layoutParams = params
            return DrawerActionViewHolder(view)
        }
    }
}
