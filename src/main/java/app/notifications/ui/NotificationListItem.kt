/*
 * Defines the two row kinds of the notification list, and how the list diff decides whether two
 * items are the same row and whether that row must be redrawn.
 */
package app.notifications.ui

import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.Notification
import com.zentelor.android.data.models.User
import com.zentelor.android.data.models.UserList
import draleza.DiffableItem

sealed class NotificationListItem : DiffableItem {

    class NotificationEntry(
            val notification: Notification,
            val thread: ExpandedThread?,
            val user: User?,
            val group: Group?,
            val userList: UserList?,
    ) : NotificationListItem() {

        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            // Identity is the notification uid alone, so a refetched notification keeps its
            // existing row.
            return otherItem is NotificationEntry && notification.uid == otherItem.notification.uid
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean {
            // Of the notification itself, only seenState is compared. The linked thread, user,
            // group and user list are compared whole, so a cache update to any of them redraws the
            // row.
            return otherItem is NotificationEntry
                    && thread == otherItem.thread
                    && user == otherItem.user
                    && group == otherItem.group
                    && userList == otherItem.userList
                    && notification.seenState == otherItem.notification.seenState
        }

    }

    object LoadMoreItem : NotificationListItem(), DiffableItem {
        override fun isItemTheSame(otherItem: DiffableItem): Boolean {
            // Singleton footer: any two load-more items are the same row with the same contents.
            return otherItem is LoadMoreItem
        }

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = this.isItemTheSame(otherItem)
    }

}
