/*
 * Binds one row of the notification settings list: a title taken from the setting's description,
 * and an image shown only while the item is enabled. bindChannel handles channel items and
 * bindItem handles group and thread items. Each installs a row click listener that passes the
 * bound item to the matching Listener callback. All three kinds share one layout and its view ids,
 * so a recycled row is rewritten by whichever bind method runs.
 */
package draleza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.notification.settings.SettingItem
import app.notification.settings.NotificationSettingsItem
import com.zentelor.android.R

class NotificationSettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface Listener {
        fun onChannelItemClicked(item: NotificationSettingsItem.ChannelItem)
        fun onSettingToggled(item: SettingItem.ThreadItem)
        fun onSpaceToggled(item: SettingItem.GroupItem)
    }

    fun bindChannel(item: NotificationSettingsItem.ChannelItem, l: Listener) {
        itemView.findViewById<TextView>(R.id.title).text =
            item.setting.getDescription(itemView.context)
        itemView.findViewById<ImageView>(R.id.image).visibility =
            if (item.enabled) View.VISIBLE else View.GONE
        itemView.setOnClickListener { onChannelClick(l, item, it) }
    }

    fun bindItem(item: SettingItem, l: Listener) {
        // Any other SettingItem leaves the row as it was, keeping the text, image visibility and
        // click listener from its previous bind.
        when (item) {
            is SettingItem.GroupItem -> {
                itemView.findViewById<TextView>(R.id.title).text =
                    item.setting.getDescription(itemView.context)
                itemView.findViewById<ImageView>(R.id.image).visibility =
                    if (item.isEnabled) View.VISIBLE else View.GONE
                // The listener is replaced on each bind so that it captures the current item.
                itemView.setOnClickListener { onGroupClick(l, item, it) }
            }
            is SettingItem.ThreadItem -> {
                itemView.findViewById<TextView>(R.id.title).text =
                    item.setting.getDescription(itemView.context)
                itemView.findViewById<ImageView>(R.id.image).visibility =
                    if (item.isEnabled) View.VISIBLE else View.GONE
                itemView.setOnClickListener { onThreadClick(l, item, it) }
            }
            else -> {}
        }
    }

    /**
     * The cast holds for the listener set in bindItem, which only routes GroupItem here;
     * ThreadItem goes through onThreadClick the same way.
     */
    private fun onGroupClick(l: Listener, v: SettingItem, w: View) {
        l.onSpaceToggled(v as SettingItem.GroupItem)
    }

    private fun onThreadClick(l: Listener, v: SettingItem, w: View) {
        l.onSettingToggled(v as SettingItem.ThreadItem)
    }

    private fun onChannelClick(l: Listener, v: NotificationSettingsItem.ChannelItem, w: View) {
        l.onChannelItemClicked(v)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): NotificationSettingViewHolder {
            val view = inflater.inflate(R.layout.item_list_option_row, parent, false)
            return NotificationSettingViewHolder(view)
        }
    }
}
