/*
 * Shows a user's profile screen: a toolbar with optional recent-threads and more-menu buttons
 * above a RecyclerView feed. The feed is driven by a FeedListViewModel built from a header view
 * model and a thread feed view model, both for the same userId. The view model is created in
 * onContextAvailable, and bindViewModelObservers reads it from onViewCreated, so the context step
 * must come first. Feed lists go to the EmptyStateAdapter together with the current load state,
 * and load-state changes drive the refreshing indicator. Toolbar, dropdown and feed callbacks lead
 * to coordinator navigation, request-code launches or logout, and becoming active triggers a
 * refresh.
 */
package app.editprofile

import accounts.persistence.AccountRepository
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ScreenType
import app.compose.ComposerSource
import app.compose.ThreadComposerController
import app.core.FeatureFlag
import app.core.GettingStartedPrefs
import app.core.OrgStore
import app.core.RemoteFeatureFlags
import app.core.UserSession
import app.decoration.DividerDecoration
import app.decoration.SpacingDecoration
import app.dropdown.DropdownItem
import app.dropdown.DropdownMenuController
import app.feed2.FeedItem
import app.feed2.FeedListViewModel
import app.feed2.HomeScreenRouter
import app.feed2.NotificationsAdapter
import app.feed2.Recipient
import app.feed2.ThreadFeedViewModel
import app.navigation.BaseTabController
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.DefaultThreadTemplate
import com.zentelor.android.data.models.GroupNotificationSetting
import com.zentelor.android.features.profile.ProfileDialogHelper
import com.zentelor.android.features.profile.ProfileDialogHelper.ProfileItem
import com.zentelor.android.ui.recyclerview.LoadState
import com.zentelor.android.ui.widget.toolbar.SearchToolbar
import com.zentelor.android.ui.widget.toolbar.ToolbarItem
import org.koin.core.component.inject
import draleza.EmptyStateAdapter
import draleza.EmptyStateConfig
import toolbar.ToolbarClicks
import ui.base.launch

class ProfileController(
    bundle: Bundle
) : BaseTabController(bundle), HomeScreenRouter, DropdownMenuController.DropdownItemListener {

    /**
     * Assigned in onContextAvailable; the observers, feed callbacks and onActiveChanged all read
     * it, so any of them running earlier throws because the property is uninitialized.
     */
    private lateinit var viewModel: FeedListViewModel

    /**
     * Created anew in each onCreateView; with an empty list it shows the home empty-state drawable
     * and generic text instead of the NotificationsAdapter rows.
     */
    private lateinit var adapter: EmptyStateAdapter<FeedItem>

    private val userId: String by lazy {
        // The !! means a missing KEY_USER_ID throws on first read, for example when the view model
        // factory or the permission check runs.
        args.getString(KEY_USER_ID)!!
    }

    private val sessionService: AccountRepository by inject()
    private val userFeatureAccess: UserSession by inject()

    private val featureFlags: RemoteFeatureFlags by inject()

    /**
     * Set only when the permission check in onCreateView passes, otherwise it stays null, which is
     * why the more-button and onItemSelected use safe calls.
     */
    private var dialogHelper: ProfileDialogHelper? = null
    private val profileStore: OrgStore by inject()

    /**
     * onViewCreated can run again for a new view, and the observers are owned by the controller
     * rather than the view, so binding twice would deliver each update twice.
     */
    private var observersBound = false

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        bindViewModelObservers()
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // ViewModelProvider.get only runs a factory when no instance of that class is stored, so
        // the inner header and feed lookups happen only while building a new FeedListViewModel.
        viewModel = viewModelProvider(
            viewModelFactory {
                val header = viewModelProvider(viewModelFactory {
                    ProfileHeaderViewModel(userId)
                }).get(ProfileHeaderViewModel::class.java)
                val feed = viewModelProvider(
                    viewModelFactory {
                        ThreadFeedViewModel(Recipient.ByUserId(userId))
                    }
                ).get(ThreadFeedViewModel::class.java)
                FeedListViewModel(headerViewModel = header, recentFeedViewModel = feed)
            }
        ).get(FeedListViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_profile, container, false)

        // Toolbar
        val toolbar = view.findViewById<SearchToolbar>(R.id.search_toolbar).apply {
            title = view.context.getString(R.string.title_me)
        }

        // Toolbar actions appear only when the session grants permission for this userId; the
        // clock button also needs the remote flag.
        if (userFeatureAccess.hasPermission(userId)) {
            if (featureFlags.isEnabled(FeatureFlag.ENABLE_RECENT_THREADS)) {
                toolbar.addToolbarImageButton(ToolbarItem.ClockItem(), object : ToolbarClicks.ClickListener {
                    override fun onClick(toolbarItem: ToolbarClicks, view: View) {
                        coordinator?.openRecentlyViewed()
                    }
                })
            }
            val anchor = toolbar.addToolbarImageButton(ToolbarItem.MoreItem(), object : ToolbarClicks.ClickListener {
                override fun onClick(toolbarItem: ToolbarClicks, view: View) {
                    dialogHelper?.show()
                }
            })
            // The dropdown is anchored to the more button that addToolbarImageButton returned.
            dialogHelper = ProfileDialogHelper(this, anchor)
        }

        // Feed
        adapter = EmptyStateAdapter(
            NotificationsAdapter(this),
            EmptyStateConfig(R.drawable.empty_state_home, R.string.generic_empty_state_text)
        )
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(view.context)
            findViewById<RecyclerView>(R.id.recycler_view)
                .addItemDecoration(
                    SpacingDecoration(
                        view.resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)
                    )
                )
            addItemDecoration(
                DividerDecoration(view.context)
            )
            // The label is needed because inside apply a bare adapter would resolve to
            // RecyclerView.adapter itself.
            adapter = this@ProfileController.adapter
        }
        return view
    }

    private fun bindViewModelObservers() {
        // All three observers are tied to this controller's lifecycle. An org id change only sets
        // the refreshing state; ThreadFeedViewModel reloads itself on it.
        if (observersBound) return
        observersBound = true
        // Each list is submitted with the load state read at that moment, so the adapter can tell
        // an empty list that is still loading from one that has finished.
        viewModel.getFeedItems().observe(this) { list -> submitThreads(list) }
        viewModel.getLoadState().observe(this) { state -> handleLoadState(state) }
        profileStore.orgIdUpdates.addObserver(this) { handleHeaderChanged() }
    }

    private fun submitThreads(list: List<FeedItem>?) {
        // A null list becomes empty and a null state counts as NOT_LOADED.
        adapter.submitList(list ?: emptyList(), viewModel.getLoadState().value ?: LoadState.NOT_LOADED)
    }

    private fun handleLoadState(state: LoadState?) {
        // FAILED only calls showNetworkError and leaves the indicator as it is; a null state
        // changes nothing.
        when (state) {
            LoadState.FAILED -> showNetworkError()
            LoadState.LOADED -> setRefreshing(false)
            LoadState.LOADING, LoadState.NOT_LOADED -> setRefreshing(true)
            else -> {}
        }
    }

    private fun handleHeaderChanged() {
        setRefreshing(true)
    }

    override fun onActiveChanged(active: Boolean) {
        super.onActiveChanged(active)
        // Becoming active always forces a refresh, while going inactive calls refreshIfNeeded.
        if (active) viewModel.refresh()
        else viewModel.refreshIfNeeded()
    }

    private fun setRefreshing(refreshing: Boolean) {
        // The refreshing flag is passed straight through to the refreshing indicator.
        showRefreshing(refreshing)
    }

    override fun refresh() { viewModel.refresh() }
    /**
     * Loading more calls reload on the view model.
     */
    override fun onLoadMore() { viewModel.reload() }
    override fun onHeaderAction(action: FeedItem.ActionItem.ActionType) {}
    override fun onDismiss() { viewModel.dismissBanner() }

    override fun onThreadOpened(threadId: String, providerId: String?) {
        coordinator?.openThread(threadId, providerId)
    }
    /**
     * These callbacks do nothing on this screen.
     */
    override fun onFollowUp(threadId: String) {}
    override fun onMarkComplete(threadId: String) {}
    override fun onDismiss(contentId: String) {}
    override fun showNotificationsMenu(fromView: View) {}
    override fun onSettingSelected(setting: GroupNotificationSetting) {}
    override fun onInviteMembers() {}
    override fun onCompose() {}
    override fun onComposeClicked(template: DefaultThreadTemplate?) {}
    override fun onBannerActionClicked() {}
    override fun onPrimaryAction() {
        // The action depends on the header's updateState: UPDATE_PROFILE opens profile editing,
        // PROFILE opens the thread composer, and any other value is ignored.
        when (viewModel.getHeaderViewModel().updateState) {
            GettingStartedPrefs.GettingStartedType.UPDATE_PROFILE -> openEditProfile()
            GettingStartedPrefs.GettingStartedType.PROFILE -> openCreateThread()
            else -> {}
        }
    }

    override fun openLinkedGroup(spaceId: String) {}
    override fun openUserProfile(userId: String?) {}

    private fun openCreateThread() {
        ThreadComposerController.start(
            this, ComposerSource.ContentReference(), false
        )
    }

    private fun openEditProfile() {
        // Launched with an empty Bundle and without waiting for a result, so nothing returns to
        // this controller.
        launch(RequestCode.EDIT_PROFILE, false, args = Bundle(), forResult = false)
    }

    /**
     * Analytics parameters carry only the viewed userId.
     */
    override fun getScreenParams(): Map<String, String> = mapOf("user_id" to userId)

    override fun getScreenType(): ScreenType = ScreenType.USER
    override fun onItemSelected(item: DropdownItem) {
        // The dropdown is dismissed before any action, including for items that map to nothing.
        dialogHelper?.dismiss()
        // Items that map to no handled ProfileItem return without further action.
        when (ProfileItem.fromItem(item)) {
            ProfileItem.NOTIFICATION_SETTINGS -> coordinator?.openBlockList()
            ProfileItem.ACCOUNT_SETTINGS -> coordinator?.openEmailVerification(null)
            ProfileItem.SEND_FEEDBACK ->
                launch(RequestCode.FEEDBACK_REPORTER, false, args = Bundle(), forResult = false)
            ProfileItem.LOG_OUT -> sessionService.logOut()
            ProfileItem.EDIT_PROFILE -> openEditProfile()
            else -> return
        }
    }

    /**
     * Wraps a lambda as a ViewModelProvider.Factory. The cast to T is unchecked, so the lambda
     * must build the class passed to get, or a ClassCastException appears where the result is
     * used.
     */
    private inline fun viewModelFactory(crossinline create: () -> ViewModel) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = create() as T
    }

    companion object {
        private const val KEY_USER_ID = "ProfileController.KEY_USER_ID"
    }
}
