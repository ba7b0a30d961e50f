/*
 * Shows the important feed of one group in a RecyclerView and routes list callbacks to a
 * notification store or to the coordinator. onContextAvailable creates the view model, using the
 * group id from the arguments. onCreateView builds the toolbar, the list and the adapter, and
 * onViewCreated then subscribes to items and load state, so both lateinit fields must be set
 * before observation begins. Many router callbacks are empty; the others mark threads read,
 * confirm a dismiss-all, or open a thread.
 */
package app.feed2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.NotificationStore
import app.navigation.BaseTabController
import com.zentelor.android.R
import com.zentelor.android.data.models.DefaultThreadTemplate
import com.zentelor.android.data.models.GroupNotificationSetting
import com.zentelor.android.ui.recyclerview.LoadState
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import com.zentelor.android.ui.widget.toolbar.ToolbarItem
import app.analytics.ScreenType
import toolbar.ToolbarClicks
import app.resources.ResourceIds
import ui.base.ControllerNavigator
import app.decoration.DividerDecoration3
import app.decoration.SpacingDecoration2

class ImportantFeedController(bundle: Bundle) : BaseTabController(bundle), HomeScreenRouter {

    /**
     * Declared as the base ThreadListAdapter, but it holds the ImportantFeedViewModel created in
     * onContextAvailable.
     */
    private lateinit var viewModel: ThreadListAdapter
    /**
     * Assigned in onCreateView; applyFeedItems relies on it already existing.
     */
    private lateinit var adapter: NotificationsAdapter

    /**
     * Read once from the args; it is null when the key is absent and is passed straight to the
     * view model.
     */
    private val groupId: String? by lazy {
        args.getString(ImportantFeedController.ARG_GROUP_ID, null)
    }

    private val settings: app.cache.NotificationStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<app.cache.NotificationStore>()
    }

    override fun getScreenType() = ScreenType.ALL_NOTIFICATIONS

    override fun onBannerActionClicked() {}

    override fun onDismiss() {}

    override fun onLoadMore() {
        viewModel.loadMore()
    }

    override fun openLinkedGroup(spaceId: String) {}

    /**
     * Dismissing a thread uses markThreadLocallyRead, while following up uses markThreadRead.
     */
    override fun onDismiss(threadId: String) {
        settings.markThreadLocallyRead(threadId)
    }

    override fun onFollowUp(threadId: String) {
        settings.markThreadRead(threadId)
    }

    override fun onCompose() {}

    override fun onComposeClicked(template: DefaultThreadTemplate?) {}

    override fun onPrimaryAction() {}

    /**
     * The controller's refresh maps to reload on the view model.
     */
    override fun refresh() {
        viewModel.reload()
    }

    override fun onInviteMembers() {}

    /**
     * Only DISMISS is handled, and it goes through a confirmation dialog before markAllRead.
     * Without a view there is no context, so nothing happens.
     */
    override fun onHeaderAction(action: FeedItem.ActionItem.ActionType) {
        if (action == FeedItem.ActionItem.ActionType.DISMISS) {
            val context = view?.context ?: return
            AlertDialog.Builder(context)
                .setTitle(R.string.dismiss_all_confirmation)
                .setPositiveButton(R.string.dismiss) { _, _ -> settings.markAllRead() }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .show()
        }
    }

    override fun showNotificationsMenu(fromView: View) {}

    override fun openUserProfile(userId: String?) {}

    /**
     * When coordinator is null the call is skipped.
     */
    override fun onThreadOpened(threadId: String, requestId: String?) {
        coordinator?.openThread(threadId, requestId)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        observeViewModel()
    }

    /**
     * The factory ignores the requested class and always builds ImportantFeedViewModel with
     * groupId. ViewModelProvider reuses a stored instance for this class key, so the factory runs
     * only when none exists.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        viewModel = getViewModelProvider(object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return ImportantFeedViewModel(groupId) as T
            }
        }).get(ImportantFeedViewModel::class.java)
    }

    override fun onSettingSelected(setting: GroupNotificationSetting) {}

    override fun onMarkComplete(contentId: String) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        val rootView = inflater.inflate(R.layout.controller_important, container, false)

        val smallToolbar = rootView.findViewById<SmallToolbar>(R.id.small_toolbar)
        smallToolbar.title = rootView.resources.getString(R.string.important_header_notifications)
        // The toolbar action button navigates back, and the search item calls onSwitchRequested.
        smallToolbar.showActionButton { view ->
            onToolbarBack(view)
        }
        smallToolbar.addToolbarImageButton(ToolbarItem.SearchItem(), object : ToolbarClicks.ClickListener {
            override fun onClick(toolbarItem: ToolbarClicks, view: View) {
                onSwitchRequested()
            }
        })

        adapter = NotificationsAdapter(this)
        val recyclerView = rootView.findViewById(ResourceIds.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(rootView.context)

        // Spacing is added first and the divider second, both sized from the view's own resources.
        val spacing = rootView.resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)
        recyclerView.addItemDecoration(SpacingDecoration2(spacing))
        recyclerView.addItemDecoration(DividerDecoration3(rootView.context))

        recyclerView.adapter = adapter

        return rootView
    }

    /**
     * Without a view this returns early, so the refreshing indicator is left as it was.
     */
    private fun showErrorToast() {
        val rootView = view ?: return
        setRefreshing(false)
        Toast.makeText(rootView.context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
    }

    private fun onToolbarBack(view: View) {
        ControllerNavigator.navigateBack(this)
    }

    private fun setRefreshing(refreshing: Boolean) = showRefreshing(refreshing)

    private fun observeViewModel() {
        viewModel.getItems().observe(this) {
            applyFeedItems(it)
        }
        viewModel.getStateData().observe(this) { onLoadStateChanged(it) }
    }

    private fun applyFeedItems(list: List<FeedItem>) {
        adapter.submitList(list)
    }

    /**
     * LOADING and NOT_LOADED show the spinner, LOADED hides it, and FAILED hides it and shows a
     * toast. A null state is ignored.
     */
    private fun onLoadStateChanged(state: LoadState?) {
        when (state) {
            LoadState.FAILED -> showErrorToast()
            LoadState.LOADED -> setRefreshing(false)
            LoadState.LOADING, LoadState.NOT_LOADED -> setRefreshing(true)
            null -> {}
        }
    }

    companion object {

        /**
         * This private key under which groupId is read from the args.
         */
        private const val ARG_GROUP_ID = "ImportantFeedController.ARG_GROUP_ID"
    }
}
