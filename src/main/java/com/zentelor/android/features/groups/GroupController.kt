/*
 * Runs the screen for one group: a toolbar, a feed list, and a sidebar shown either as a popup or
 * as a drawer, plus the callbacks that the feed adapter, the sidebar, dialogs and the notification
 * dropdown send back to it. The view models are built in onContextAvailable and the adapter in
 * onCreateView, and onViewCreated then wires both together through observeViewModels, so that
 * order is required. Results from the audience picker and the thread composer arrive in
 * onActivityResult. Picker results turn into an addToGroup call, and composer results are handed
 * to the content task manager. Most user actions lead either to a coordinator navigation call or
 * to a view model refresh.
 */
package com.zentelor.android.features.groups

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics.Analytics2
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import app.analytics.ScreenType
import app.api.Result
import app.api.DefaultResponseCallback
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.audience.AudiencePickerOption
import app.audience.AudienceState
import ui.base.BaseController
import ui.base.launch
import app.cache.ModelCache.GroupCache
import app.cache.NotificationStore
import app.navigation.AppNavigator
import app.compose.ComposerSource
import app.compose.ThreadComposerController
import app.contenttask.ContentTaskManager
import app.core.OrgStore
import app.decoration.DividerDecoration3
import app.decoration.SpacingDecoration2
import app.dropdown.DropdownItem
import app.dropdown.DropdownMenuController
import app.feed2.FeedItem
import app.feed2.FeedListViewModel
import app.feed2.HomeScreenRouter
import app.feed2.ImportantSection
import app.feed2.NotificationsAdapter
import app.feed2.Recipient
import app.feed2.ThreadFeedViewModel
import app.group.GroupDetailViewModel
import app.group.GroupSidebarController
import app.navigation.BaseTabController
import app.router.ChildRouterHost
import app.resources.ResourceIds
import app.groups2.GroupNotificationViewModel
import app.groups2.InviteMembersController
import app.groups2.TemplatePreviewController
import toolbar.ToolbarClicks

import com.google.android.material.navigation.NavigationView
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.data.models.DefaultThreadTemplate
import com.zentelor.android.data.models.FollowUp
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.GroupNotificationSetting
import com.zentelor.android.data.models.ThreadTemplate
import com.zentelor.android.ui.controller.presenter.DrawerPresenter
import com.zentelor.android.ui.controller.presenter.PopupPresenter
import com.zentelor.android.ui.recyclerview.LoadState
import com.zentelor.android.ui.widget.toolbar.LargeTitleToolbar
import com.zentelor.android.ui.widget.toolbar.ToolbarItem

import org.koin.core.component.inject

/**
 * Implements several listener interfaces, so the adapter, the sidebar, the template preview, the
 * invite dialog and the dropdown all call back into this one controller.
 */
class GroupController(bundle: Bundle) :
    BaseTabController(bundle),
    GroupSidebarController.SidebarHost,
    HomeScreenRouter,
    TemplatePreviewController.TemplateSelectionListener,
    InviteMembersController.Listener,
    DropdownMenuController.DropdownItemListener {

    /**
     * Injected through Koin's inject delegate, so each service is resolved on first access rather
     * than at construction.
     */
    private val groupApi: ThreadsAPI by inject()
    private val spaceService: NotificationStore by inject()
    private val contentApi: ContentTaskManager by inject()
    private val sessionService: OrgStore by inject()

    /**
     * These lateinit view models are assigned in onContextAvailable, and reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: FeedListViewModel
    private lateinit var headerViewModel: GroupNotificationViewModel
    private lateinit var sidebarViewModel: GroupDetailViewModel
    private lateinit var adapter: NotificationsAdapter
    /**
     * Stays null unless setupContextBarPresenter ran, which needs a More button and a groupId
     * other than "-1".
     */
    private var contextBarPresenter: ChildRouterHost? = null

    /**
     * Read lazily on first use. The !! throws NullPointerException if the args carry no
     * ARG_GROUP_ID string.
     */
    private val groupId: String by lazy {
        args.getString(ARG_GROUP_ID)!!
    }

    private val isFirstVisit: Boolean by lazy {
        // Defaults to false when the flag is absent.
        args.getBoolean(ARG_IS_FIRST_VISIT, false)
    }

    /**
     * Built on the first showNotificationsMenu call and reused afterwards. It is cleared in
     * onDestroyView so that the next view gets a dropdown anchored to its own toolbar.
     */
    private var notificationSettingsDropdown: SpaceNotificationSettingsDropdown? = null

    private fun dismissContextBar() {
        // Delegates to the presenter's syncState and does nothing when no presenter exists.
        contextBarPresenter?.syncState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results for the two known request codes are handled. A missing result
        // bundle or parcelable returns silently.
        if (requestCode == RequestCode.AUDIENCE_PICKER.code && resultCode == Activity.RESULT_OK) {
            val resultBundle = data?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
            val audienceState: AudienceState = resultBundle.getParcelable(
                "AudiencePickerController.RESULT"
            ) ?: return

            // Both the picked user ids and the typed emails go to the group in one addToGroup
            // request.
            updateSpaceMembers(
                addUserIds = audienceState.users,
                emails = audienceState.emails
            )
        } else if (requestCode == RequestCode.THREAD_COMPOSER.code && resultCode == Activity.RESULT_OK) {
            val resultBundle = data?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
            val contentTask: ContentTask = resultBundle.getParcelable("ThreadComposerController.KEY_CONTENT_TASK") ?: return
            // The composer returns a task instead of posting itself, and the content task manager
            // takes over from here.
            contentApi.addTask(contentTask)
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        observeViewModels()
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // The factory ignores modelClass and always builds a GroupNotificationViewModel, so the
        // unchecked cast is sound only because get asks for that same class.
        headerViewModel = viewModelProvider(object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return GroupNotificationViewModel(groupId, isFirstVisit) as T
            }
        }).get(GroupNotificationViewModel::class.java)

        // Must run after headerViewModel is assigned, because the feed view model is built from it
        // and from two nested view models created through their own factories.
        viewModel = viewModelProvider(object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return FeedListViewModel(
                    headerViewModel,
                    viewModelProvider(object : ViewModelProvider.NewInstanceFactory() {
                        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                            @Suppress("UNCHECKED_CAST")
                            return ThreadFeedViewModel(Recipient.ByUid(groupId)) as T
                        }
                    }).get(ThreadFeedViewModel::class.java),
                    viewModelProvider(object : ViewModelProvider.NewInstanceFactory() {
                        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                            @Suppress("UNCHECKED_CAST")
                            return ImportantSection(groupId) as T
                        }
                    }).get(ImportantSection::class.java)
                ) as T
            }
        }).get(FeedListViewModel::class.java)

        // The sidebar view model is reloaded after members are added in updateSpaceMembers.
        sidebarViewModel = viewModelProvider(object : ViewModelProvider.NewInstanceFactory() {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return GroupDetailViewModel(groupId) as T
            }
        }).get(GroupDetailViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_group, container, false)
        val toolbar = view.findViewById<LargeTitleToolbar>(ResourceIds.toolbar)

        // The action button pops this controller off its router.
        toolbar.showActionButton { _ -> router.popController(this@GroupController) }
        toolbar.addToolbarImageButton(ToolbarItem.SearchItem(), object : ToolbarClicks.ClickListener {
            override fun onClick(toolbarItem: ToolbarClicks, view: View) {
                onSwitchRequested()
            }
        })

        // The More button exists only when groupId is not "-1", and its click toggles the context
        // bar through dismissContextBar.
        val moreButton = if (groupId != "-1") {
            toolbar.addToolbarImageButton(ToolbarItem.MoreItem(), object : ToolbarClicks.ClickListener {
                override fun onClick(toolbarItem: ToolbarClicks, view: View) {
                    dismissContextBar()
                }
            })
        } else {
            null
        }

        // The title comes from the cache when the group is already there. Later changes arrive
        // through the GroupCache observer in observeViewModels.
        getGroup()?.let {
            toolbar.title = it.name
        }

        // Created here so that observeViewModels, called from onViewCreated, can submit lists to
        // it.
        adapter = NotificationsAdapter(this)

        view.findViewById<RecyclerView>(ResourceIds.recycler_view).apply {
            layoutManager = LinearLayoutManager(view.context)
            val spacing = view.resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)
            addItemDecoration(SpacingDecoration2(spacing))
            addItemDecoration(DividerDecoration3(view.context))
            adapter = this@GroupController.adapter
            // A null itemAnimator disables change animations on each submitted list.
            itemAnimator = null
        }

        // Locked closed, so swipe gestures never open the drawer.
        view.findViewById<DrawerLayout>(ResourceIds.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // A non-null moreButton already implies groupId is not "-1".
        if (groupId != "-1" && moreButton != null) {
            setupContextBarPresenter(view, moreButton)
        }

        return view
    }

    private fun setupContextBarPresenter(view: View, moreButton: View) {
        // The tablet flag chooses between a popup anchored to the More button and a drawer backed
        // by the layout's NavigationView. Both build their content through
        // createContextController.
        contextBarPresenter = if (view.resources.getBoolean(R.bool.use_tablet_layout)) {
            object : PopupPresenter(this, moreButton, PopupPresenter.PopupSize.TABLET) {
                override fun getHostController(): BaseController =
                    createContextController()
            }
        } else {
            object : DrawerPresenter(
                this,
                view.findViewById<DrawerLayout>(ResourceIds.drawer_layout),
                view.findViewById<NavigationView>(ResourceIds.group_details_drawer)
            ) {
                override fun getHostController(): BaseController =
                    createContextController()
            }
        }
    }

    private fun createContextController(): BaseController {
        val bundle = Bundle()
        // The sidebar reads the group id under its own key, not ARG_GROUP_ID.
        bundle.putString("GroupContextController.ARG_GROUP_ID", groupId)
        val controller = GroupSidebarController(bundle)
        // Making this the target controller links the sidebar to this class, which implements
        // GroupSidebarController.SidebarHost.
        controller.setTargetController(this)
        return controller
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        notificationSettingsDropdown = null
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.SPACE
    }

    override fun getScreenParams(): Map<String, String> {
        // Screen analytics report the group under the key "space_id".
        return mapOf("space_id" to groupId)
    }

    override fun onCompose() {
        // The click is tracked first, then an empty composer opens.
        Analytics2.track(AnalyticsEvent.Interaction(AnalyticsEventType.START_A_THREAD_BUTTON_CLICK, null))
        openComposer(null)
    }

    override fun openLinkedGroup(spaceId: String) {
        coordinator?.openGroup(spaceId, false)
    }

    override fun onThreadOpened(threadId: String, notificationId: String?) {
        coordinator?.openThread(threadId, notificationId)
    }

    override fun onFollowUp(threadId: String) {
        // A follow-up marks the thread read through the store, while onDismiss below only marks it
        // read locally.
        spaceService.markThreadRead(threadId)
    }

    override fun onDismiss(threadId: String) {
        spaceService.markThreadLocallyRead(threadId)
    }

    override fun onComposeClicked(template: DefaultThreadTemplate?) {
        // A null template opens the composer at once. Otherwise a preview dialog opens, and its
        // choice comes back through onTemplateSelected. With no view and a non-null template, the
        // method returns before tracking anything. The slug falls back to "start_a_thread" when
        // there is no template.
        if (template == null) {
            openComposer(null)
        } else {
            val context = view?.context ?: return
            TemplatePreviewController(context, template, this).show()
        }
        Analytics2.track(
            AnalyticsEvent.Interaction(
                AnalyticsEventType.TEMPLATE_CLICK_PREVIEW,
                mapOf("template_slug" to (template?.uid ?: "start_a_thread"))
            )
        )
    }

    override fun onInviteMembers() {
        // With no view attached, nothing is shown and no click is tracked.
        val context = view?.context ?: return
        Analytics2.track(AnalyticsEvent.Interaction(AnalyticsEventType.INVITE_MEMBERS_BUTTON_CLICK, null))
        InviteMembersController(context, groupId, this).show()
    }

    override fun onSettingSelected(setting: GroupNotificationSetting) {
        // The dropdown path in onItemSelected passes false as the second argument here.
        headerViewModel.updateSetting(setting, true)
    }

    override fun onHeaderAction(item: FeedItem.ActionItem.ActionType) {
        coordinator?.openImportantFeed(groupId)
    }

    override fun openUserProfile(id: String?) {
        // A null id is ignored.
        if (id != null) {
            coordinator?.openProfile(id)
        }
    }

    /**
     * Intentionally does nothing.
     */
    fun onContentClicked(id: String) { /* no-op */ }

    override fun onBannerActionClicked() {
        headerViewModel.resetNotificationsChanged()
    }

    fun onRefreshIfLoaded() {
        viewModel.refreshIfNeeded()
    }

    override fun onPrimaryAction() {
        openComposer(null)
    }

    override fun openThread(id: String) {
        onThreadOpened(id, null)
    }

    override fun openTemplate(template: ThreadTemplate) {
        // The template itself becomes the composer's content reference, with no preview step.
        val source = ComposerSource.ContentReference(template, groupId)
        ThreadComposerController.start(this@GroupController, source, false)
    }

    override fun openAddMember() {
        val requestCode = RequestCode.AUDIENCE_PICKER
        val args = Bundle()
        // Members already in the group are excluded from the picker, or none if the group is not
        // cached. The picked result returns to onActivityResult as AUDIENCE_PICKER.
        val group = getGroup()
        args.putParcelableArrayList(
            "AudiencePickerController.ARG_PICKER_OPTIONS",
            arrayListOf(AudiencePickerOption.ExcludedUsers(group?.members ?: emptyList()))
        )
        launch(requestCode, false, args = args, forResult = true)
    }

    override fun onTemplateSelected(template: DefaultThreadTemplate?) {
        openComposer(template)
    }

    @JvmOverloads
    fun openComposer(template: DefaultThreadTemplate?, extras: Bundle = Bundle()) {
        // With no template, exampleThread is null and the composer opens empty, or with the text
        // that extras share.
        val source = ComposerSource.ContentReference(template?.exampleThread, groupId)
        ThreadComposerController.start(this@GroupController, source, false, extras)
    }

    override fun onLoadMore() {
        viewModel.reload()
    }

    override fun showNotificationsMenu(fromView: View) {
        // The dropdown keeps the fromView it was first built with, even if a later call passes
        // another view.
        if (notificationSettingsDropdown == null) {
            notificationSettingsDropdown = SpaceNotificationSettingsDropdown(this, fromView)
        }
        val setting = headerViewModel.setting
        // A null current setting falls back to THREADS as the highlighted choice.
        notificationSettingsDropdown?.show(setting ?: GroupNotificationSetting.THREADS)
    }

    override fun refresh() {
        viewModel.refresh()
    }

    override fun onActiveChanged(active: Boolean) {
        super.onActiveChanged(active)
        // Becoming active forces a full refresh, while becoming inactive refreshes only if the
        // view model judges it needed.
        if (active) {
            viewModel.refresh()
        } else {
            viewModel.refreshIfNeeded()
        }
    }

    override fun onItemSelected(item: DropdownItem) {
        // The dropdown closes first. Items that don't map to a notification setting change
        // nothing.
        notificationSettingsDropdown?.dismiss()
        SpaceNotificationSettingsDropdown.SpaceNotificationSettingsItem.fromItem(item)?.setting?.let {
            headerViewModel.updateSetting(it, false)
        }
    }

    override fun onMarkComplete(commentUid: String) {
        // Fire-and-forget: DefaultResponseCallback handles the response, and the feed is not
        // refreshed here.
        groupApi.markFollowUpAsComplete(commentUid).enqueue(DefaultResponseCallback<FollowUp>())
    }

    override fun onDismiss() {
        // The parameterless onDismiss hides the feed banner, unlike onDismiss(threadId), which
        // marks a thread read.
        viewModel.dismissBanner()
    }

    override fun onInviteDismissed() {
    }

    private fun showLoadError() {
        // Does nothing once the view is gone, so late network callbacks cannot touch a destroyed
        // view.
        view?.let {
            showRefreshing(false)
            Toast.makeText(it.context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun observeViewModels() {
        // Each observer is tied to this controller as owner. A null list is shown as empty.
        viewModel.getFeedItems().observe(this) { feedItems ->
            adapter.submitList(feedItems ?: emptyList())
        }

        viewModel.getLoadState().observe(this) { loadState ->
            when (loadState) {
                // NOT_LOADED shows the spinner just as LOADING does. FAILED shows a network error,
                // and any other state leaves the UI unchanged.
                LoadState.LOADING,
                LoadState.NOT_LOADED -> showRefreshing(true)
                LoadState.LOADED -> showRefreshing(false)
                LoadState.FAILED -> showNetworkError()
                else -> { /* no-op */ }
            }
        }

        // The title updates whenever a cache update contains this group. Updates without it leave
        // the title unchanged.
        GroupCache.updates.addObserver(this) { groups ->
            groups.find { group -> group.uid == groupId }?.let { group ->
                setToolbarTitle(group.name)
            }
        }

        // An organization change only turns on the refreshing indicator here.
        sessionService.orgIdUpdates.addObserver(this) {
            showRefreshing(true)
        }
    }

    /**
     * Returns the view it updated, or null with no change when no view is attached.
     */
    private fun setToolbarTitle(title: String): View? = view?.apply {
        findViewById<LargeTitleToolbar>(ResourceIds.toolbar).title = title
    }

    private fun updateSpaceMembers(addUserIds: List<String>, emails: List<String>) {
        // Users and emails are added in one call. On Result.Success both the feed and the sidebar
        // details reload.
        groupApi.addToGroup(groupId, addUserIds, emails).enqueue(object : StandardResponseCallback() {
            override fun onResult(result: Result<Unit>) {
                // Only Result.Success counts as success. Any other result shows the generic error
                // toast instead of refreshing.
                if (result is Result.Success) {
                    viewModel.refresh()
                    sidebarViewModel.reload()
                } else {
                    showLoadError()
                }
            }
        })
    }

    /**
     * Reads only the local cache, so the result is null until that group is cached.
     */
    private fun getGroup(): Group? = GroupCache.getById(groupId)

    companion object {
        // These are the argument keys that the lazy groupId and isFirstVisit read from the
        // controller's bundle.
        const val ARG_GROUP_ID = "GroupController.ARG_GROUP_ID"
        const val ARG_IS_FIRST_VISIT = "GroupController.ARG_IS_FIRST_VISIT"
    }
}
