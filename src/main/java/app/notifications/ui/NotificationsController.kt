/*
 * Shows the notification list in a tab: the view model's items feed the adapter, and the adapter's
 * tap and load-more callbacks come back through the NotificationsScreen methods to the view model
 * or the tab's coordinator. Those handlers use the view model set up in onContextAvailable, so
 * they rely on that call having happened first.
 */
package app.notifications.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ScreenType
import app.navigation.BaseTabController
import app.resources.ResourceIds
import com.zentelor.android.R
import com.zentelor.android.data.models.ContentType
import com.zentelor.android.data.models.Notification
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import ui.base.ControllerNavigator

/**
 * The notification bell's list: the 30 most recent notifications, more on demand. Opening it marks
 * the bell seen; a tap marks the notification read and opens its thread in the same tab.
 */
class NotificationsController(bundle: Bundle) : BaseTabController(bundle), NotificationsScreen {

    /**
     * Set in onContextAvailable; reading it before then throws, since it is lateinit.
     */
    private lateinit var viewModel: NotificationsViewModel

    /**
     * Made once with this controller as its listener, so a recreated view reattaches the same
     * adapter and keeps its list.
     */
    private val adapter = NotificationAdapter(this)

    override fun getScreenType(): ScreenType = ScreenType.ALL_NOTIFICATIONS

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        viewModel = viewModelProvider().get(NotificationsViewModel::class.java)
        // Subscribes the view model to cache loads, the notification stream and org switches.
        viewModel.refresh()
        // A null list is submitted as an empty one.
        viewModel.items.observe(this) { adapter.submitList(it.orEmpty()) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return inflater.inflate(R.layout.controller_toolbar_recycler_view, container, false).apply {
            findViewById<SmallToolbar>(ResourceIds.smallToolbar).apply {
                title = context.getString(R.string.title_notifications)
                showActionButton { ControllerNavigator.navigateBack(this@NotificationsController) }
            }
            findViewById<RecyclerView>(ResourceIds.recycler).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@NotificationsController.adapter
            }
        }
    }

    override fun onNotificationClick(notification: Notification) {
        viewModel.markAsRead(notification.uid)
        // The content id is passed as the comment to open only for comment and reply
        // notifications; for any other type it is null.
        val commentId = notification.contentId
            .takeIf { notification.contentType == ContentType.COMMENT || notification.contentType == ContentType.REPLY }
        // With no thread id or no coordinator nothing opens, though the notification was already
        // marked read above.
        notification.threadId?.let { coordinator?.openThread(it, commentId) }
    }

    override fun onLoadMore() {
        viewModel.loadMore()
    }
}
