package app.notifications.ui

import app.feed2.LoadMoreViewHolder

/**
 * The screen behind NotificationAdapter: it opens a tapped notification and loads the next page.
 */
interface NotificationsScreen : NotificationViewHolder.OnNotificationClickListener, LoadMoreViewHolder.LoadMoreListener
