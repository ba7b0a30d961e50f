/*
 * Shows notification settings for the one thread whose id arrives in the controller's args.
 * onContextAvailable builds ThreadNotificationSettingsViewModel for that id through an inline
 * factory and subscribes to its items. updateSettings hands those items to a SettingsAdapter that
 * has this controller as its listener. Of the three listener callbacks, only the thread toggle
 * acts, passing the row's setting to viewModel.settings.toggle; the channel and group callbacks do
 * nothing.
 */
package app.notification.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import app.resources.ResourceIds
import app.analytics.ScreenType
import ui.base.BaseController
import ui.base.ControllerNavigator

class ThreadNotificationSettingsController(bundle: Bundle) : BaseController(bundle), SettingsAdapter.Listener {

    /**
     * Read lazily from args; `!!` throws if the bundle has no ARG_THREAD_ID, first seen in
     * onContextAvailable when the factory runs.
     */
    private val threadId by lazy { args.getString(ARG_THREAD_ID)!! }

    override fun getScreenType(): ScreenType = ScreenType.THREAD_NOTIFICATION_SETTINGS

    /**
     * Created with the controller as listener before any view exists, and reattached in each
     * onCreateView.
     */
    private val adapter = SettingsAdapter(this)

    /**
     * Lateinit and set in onContextAvailable, so an onSettingToggled call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ThreadNotificationSettingsViewModel

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // The anonymous factory captures threadId, so the lazy lookup, and any failure from a
        // missing argument, happens here.
        viewModel = viewModelProvider(object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ThreadNotificationSettingsViewModel(threadId) as T
            }
        }).get(ThreadNotificationSettingsViewModel::class.java)

        // Each emission of items, null included, is routed to updateSettings with this controller
        // as lifecycle owner.
        viewModel.items.observe(this, ::updateSettings)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return inflater.inflate(R.layout.controller_toolbar_recycler_view, container, false).apply {

            findViewById<SmallToolbar>(ResourceIds.smallToolbar).apply {
                title = context.getString(R.string.settings_thread_notifications_title)
                showActionButton(::navigateBack)
            }
            findViewById<RecyclerView>(ResourceIds.recycler).apply {
                layoutManager = LinearLayoutManager(context)
                // The qualified this picks the controller's adapter rather than the RecyclerView's
                // own adapter property.
                adapter = this@ThreadNotificationSettingsController.adapter
            }
        }
    }

    override fun onChannelItemClicked(item: NotificationSettingsItem.ChannelItem) {
        // not used
    }

    override fun onSettingToggled(item: SettingItem.ThreadItem) {
        viewModel.settings.toggle(item.setting)
    }

    override fun onSpaceToggled(item: SettingItem.GroupItem) {
        // not used
    }

    private fun updateSettings(list: List<SettingItem>?) {
        // Null becomes an empty list, clearing the rows.
        adapter.submitList(list.orEmpty())
    }

    private fun navigateBack(view: View) {
        ControllerNavigator.navigateBack(this)
    }

    companion object {

        /**
         * The key under which threadId is read from args.
         */
        private const val ARG_THREAD_ID = "ThreadNotificationSettingsController.ARG_THREAD_ID"

    }
}
