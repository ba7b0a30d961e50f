package draleza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.notification.settings.NotificationItem
import app.notification.settings.NotificationSettingsItem
import com.zentelor.android.R

/**
 * One row layout serves channel, group and thread settings. The title comes from the setting's
 * description, and the image shows only when the item is enabled.
 */
class NotificationSettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface Listener {
        fun onChannelClicked(item: NotificationSettingsItem.ChannelItem)
        fun onThreadClicked(item: NotificationItem.ThreadItem)
        fun onGroupClicked(item: NotificationItem.GroupItem)
    }

    fun bindChannel(item: NotificationSettingsItem.ChannelItem, l: Listener) {
        itemView.findViewById<TextView>(R.id.title).text =
            item.setting.getDescription(itemView.context)
        itemView.findViewById<ImageView>(R.id.image).visibility =
            if (item.isEnabled) View.VISIBLE else View.GONE
        // The listener is replaced on each bind, so it reports the item currently shown.
        itemView.setOnClickListener { onChannelClick(l, item, it) }
    }

    /**
     * Items that are neither GroupItem nor ThreadItem change nothing, so a reused row keeps its
     * previous title, image and listener.
     */
    fun bindItem(item: NotificationItem, l: Listener) {
        when (item) {
            is NotificationItem.GroupItem -> {
                itemView.findViewById<TextView>(R.id.title).text =
                    item.setting.getDescription(itemView.context)
                itemView.findViewById<ImageView>(R.id.image).visibility =
                    if (item.isEnabled) View.VISIBLE else View.GONE
                itemView.setOnClickListener { onGroupClick(l, item, it) }
            }
            is NotificationItem.ThreadItem -> {
                itemView.findViewById<TextView>(R.id.title).text =
                    item.setting.getDescription(itemView.context)
                itemView.findViewById<ImageView>(R.id.image).visibility =
                    if (item.isEnabled) View.VISIBLE else View.GONE
                itemView.setOnClickListener { onThreadClick(l, item, it) }
            }
            else -> {}
        }
    }

    private fun onGroupClick(l: Listener, v: NotificationItem, w: View) {
        // This cast holds because it is reached only from the GroupItem branch of bindItem.
        l.onGroupClicked(v as NotificationItem.GroupItem)
    }

    private fun onThreadClick(l: Listener, v: NotificationItem, w: View) {
        // This cast holds because it is reached only from the ThreadItem branch of bindItem.
        l.onThreadClicked(v as NotificationItem.ThreadItem)
    }

    private fun onChannelClick(l: Listener, v: NotificationSettingsItem.ChannelItem, w: View) {
        l.onChannelClicked(v)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): NotificationSettingViewHolder {
            val view = inflater.inflate(R.layout.item_list_option_row, parent, false)
            return NotificationSettingViewHolder(view)
        }
    }
}
