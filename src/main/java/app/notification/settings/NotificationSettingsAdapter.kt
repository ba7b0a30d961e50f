/*
 * Displays NotificationSettingsItem rows in a RecyclerView, with DiffItemCallback working out the
 * updates between submitted lists. getItemViewType turns each item class into a number, and
 * onCreateViewHolder turns that number into the matching holder. onBindViewHolder then casts the
 * holder back by the same item class, so all three must stay in step. Channel and switch holders
 * receive the delegate to report clicks.
 */
package app.notification.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.notification.settings.NotificationSettingsItem.ChannelItem
import app.notification.settings.NotificationSettingsItem.FooterItem
import app.notification.settings.NotificationSettingsItem.HeaderItem
import app.notification.settings.NotificationSettingsItem.SwitchItem
import draleza.DiffItemCallback
import draleza.NotificationSettingViewHolder
import draleza.SectionFooterViewHolder
import draleza.SectionHeaderViewHolder
import draleza.SwitchViewHolder

class NotificationSettingsAdapter(
        private val delegate: Listener
) : ListAdapter<NotificationSettingsItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    /**
     * Exhaustive over the sealed class, so no else is needed, and a new subclass stops compilation
     * here until it gets a number.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is HeaderItem -> 0
        is ChannelItem -> 1
        is FooterItem -> 2
        is SwitchItem -> 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on the holder having been created for this item's view type; a mismatch
        // throws ClassCastException.
        when (val item = getItem(position)) {
            is HeaderItem -> (holder as SectionHeaderViewHolder).setTitleRes(item.titleRes)
            is ChannelItem -> (holder as NotificationSettingViewHolder).bindChannel(item, delegate)
            is FooterItem -> (holder as SectionFooterViewHolder).run {
                // Footer text is formatted at bind time with the holder's context.
                setTitle(item.getFooterText(itemView.context))
            }
            is SwitchItem -> (holder as SwitchViewHolder).bind(item, delegate)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Numbers 0 to 3 mirror getItemViewType; any other value throws.
        return when (viewType) {
            0 -> SectionHeaderViewHolder.Factory.create(inflater, parent)
            1 -> NotificationSettingViewHolder.Factory.create(inflater, parent)
            2 -> SectionFooterViewHolder.Factory.create(inflater, parent)
            3 -> SwitchViewHolder.Factory.create(inflater, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    /**
     * One delegate serves both holder types by combining their listener interfaces.
     */
    interface Listener : NotificationSettingViewHolder.Listener, SwitchViewHolder.SwitchListener
}
