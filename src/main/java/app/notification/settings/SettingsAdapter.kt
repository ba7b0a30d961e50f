/*
 * Lists SettingItem rows with one view holder type, diffed by DiffItemCallback, and hands each
 * bound holder the listener given at construction.
 */
package app.notification.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import draleza.DiffItemCallback
import draleza.NotificationSettingViewHolder

/**
 * The option rows of the group and thread notification settings screens.
 */
class SettingsAdapter(
    private val delegate: Listener
) : ListAdapter<SettingItem, NotificationSettingViewHolder>(DiffItemCallback()) {

    /**
     * viewType is ignored, so every row uses the same holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationSettingViewHolder =
        NotificationSettingViewHolder.Factory.create(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: NotificationSettingViewHolder, position: Int) {
        holder.bindItem(getItem(position), delegate)
    }

    /**
     * Adds no members to the holder's listener.
     */
    interface Listener : NotificationSettingViewHolder.Listener
}
