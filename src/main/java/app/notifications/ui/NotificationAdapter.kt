/*
 * Turns the notification list into RecyclerView rows. Each NotificationListItem is mapped to a
 * view type, the view type picks which holder to create, and binding hands the item to that
 * holder. Both holder kinds receive the same NotificationsScreen delegate, and list diffing is
 * left to DiffItemCallback working over the items' own comparisons.
 */
package app.notifications.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.feed2.LoadMoreViewHolder
import draleza.DiffItemCallback

class NotificationAdapter(private val delegate: NotificationsScreen) :
        ListAdapter<NotificationListItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Only the two constants below are handled, so any other view type reaches the throw.
            INDIVIDUAL_NOTIFICATION -> NotificationViewHolder.FACTORY(inflater, parent, delegate)
            LOADING_PLACEHOLDER -> LoadMoreViewHolder.Factory.create(inflater, parent, delegate)
            else -> {
                throw IllegalStateException("Unsupported view type")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.getItem(position)
        when (item) {
            is NotificationListItem.NotificationEntry -> {
                // The safe casts mean a holder of the wrong kind is skipped without binding rather
                // than crashing.
                val notificationHolder = holder as? NotificationViewHolder
                holder.setIsRecyclable(false)
                notificationHolder?.bind(item)
            }
            is NotificationListItem.LoadMoreItem -> {
                val holder = holder as? LoadMoreViewHolder
                holder?.bind()
            }
        }
    }

    /**
     * The when is exhaustive over the sealed item class, so every position yields one of the two
     * view types.
     */
    override fun getItemViewType(position: Int): Int = when (this.getItem(position)) {
        is NotificationListItem.NotificationEntry -> INDIVIDUAL_NOTIFICATION
        is NotificationListItem.LoadMoreItem -> LOADING_PLACEHOLDER
    }

    companion object {
        private const val INDIVIDUAL_NOTIFICATION = 1
        private const val LOADING_PLACEHOLDER = 2
    }


}
