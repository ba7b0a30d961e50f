/*
 * Shows a group's sidebar drawer: a flexbox list of rows fed by GroupDetailViewModel, a
 * collapsible title bar, and a refresh spinner that only mirrors load state. The group id comes
 * from the arguments bundle, and the view model is built for that id once a context exists.
 * Observers are registered again each time the view attaches. Row clicks arrive through
 * SidebarActionListener and do one of three things: call the parent's SidebarHost, push another
 * controller, or enqueue a ThreadsAPI request and close the drawer at once.
 */
package app.group

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.audience2.AudienceListController
import app.core.UserSession
import app.navigation.RouterPushKt.pushController
import app.notification.settings.GroupNotificationSettingsController
import app.resources.ResourceIds
import app.ui.drawable.ExpandableRowHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.zentelor.android.R
import com.zentelor.android.data.models.ThreadTemplate
import com.zentelor.android.ui.recyclerview.LoadState
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.analytics.ScreenType
import ui.base.BaseController
import ui.base.ControllerNavigator
import app.decoration.DividerDecoration
import app.decoration.SpacingDecoration

class GroupSidebarController(bundle: Bundle) : BaseController(bundle),
    GroupSidebarAdapter.SidebarActionListener, KoinComponent {

    /**
     * Implemented by a parent controller that wants to react when the drawer opens a thread, a
     * template or the add-member flow.
     */
    interface SidebarHost {
        fun openThread(threadId: String)
        fun openTemplate(template: ThreadTemplate)
        fun openAddMember()
    }

    // -------- services --------
    private val groupApi: ThreadsAPI by inject()
    private val repository: UserSession by inject()

    // -------- state --------
    private val groupId: String by lazy { args.getString(ARG_GROUP_ID)!! }
    /**
     * Created once per controller rather than once per view; onCreateView points each new
     * RecyclerView at this same instance.
     */
    private val adapter = GroupSidebarAdapter(this)
    /**
     * Non-null only between onCreateView and onDestroyView, so title and subtitle updates that
     * arrive outside that window are dropped.
     */
    private var contextBar: ExpandableRowHolder? = null
    /**
     * Assigned in onContextAvailable. observeViewModel and the action handlers read it, so they
     * depend on a context having been provided first.
     */
    private lateinit var viewModel: GroupDetailViewModel

    /**
     * Resolved on every access. It is null whenever the parent is absent or not a SidebarHost, and
     * then the host call is skipped.
     */
    private val host: SidebarHost?
        get() = parentController as? SidebarHost

    override fun getScreenType(): ScreenType = ScreenType.SPACE_DRAWER

    // -------- lifecycle --------
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {

        val view = inflater.inflate(
            R.layout.layout_drawer,
            container,
            false
        )

        view.findViewById<RecyclerView>(ResourceIds.drawer_list).apply {
            adapter = this@GroupSidebarController.adapter
            addItemDecoration(SpacingDecoration(context))
            addItemDecoration(DividerDecoration(context))
            layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = 0
                justifyContent = 0
            }
        }.also { listView: RecyclerView ->

            val contextBarView = view.findViewById<ConstraintLayout>(
                ResourceIds.drawer_title_view
            )

            // The bar is registered as a scroll listener on the list so it reacts to scrolling. It
            // is kept in contextBar so the title observers and onDestroyView can reach it.
            ExpandableRowHolder(
                contextBarView,
                R.string.context_bar_title_group
            ).also { bar ->
                listView.addOnScrollListener(bar)
                contextBar = bar
            }
        }

        view.findViewById<SwipeRefreshLayout>(
            ResourceIds.drawer_refresh_layout
        ).apply {
            // The pull-to-refresh gesture is switched off; the spinner moves only through
            // setLoading.
            isEnabled = false
        }.also {

            // Each time the bar's height changes, the list's top padding is recomputed to follow
            // it.
            contextBar?.heightChangedSignal
                ?.addObserver(this) { applyTopPadding(view) }
        }

        return view
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // The factory is the only place groupId reaches the view model. Reading it forces the lazy
        // lookup, which throws if the bundle has no ARG_GROUP_ID.
        viewModel = viewModelProvider(
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(aClass: Class<T>): T =
                    GroupDetailViewModel(
                        groupId
                    ) as T
            }
        ).get(GroupDetailViewModel::class.java)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        observeViewModel()
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        contextBar?.let {

            // The list is found again by id because the controller keeps no reference to it. The
            // listener and observer are removed before contextBar is cleared.
            view.findViewById<RecyclerView>(
                ResourceIds.drawer_list
            ).removeOnScrollListener(it)

            it.heightChangedSignal.removeObserver(this)
        }

        contextBar = null
    }

    // -------- observers --------
    private fun observeViewModel() {
        // Removing earlier observers first means a repeated attach does not stack a second
        // observer on each LiveData. Stacked observers would submit lists and show error toasts
        // twice.
        viewModel.items.removeObservers(this)
        viewModel.stateData.removeObservers(this)
        viewModel.title.removeObservers(this)
        viewModel.description.removeObservers(this)

        viewModel.items.observe(this) { items ->
            onMembersChanged(items)
        }

        viewModel.stateData.observe(this) { state ->
            onLoadStateChanged(state)
        }

        viewModel.title.observe(this) { name ->
            onGroupNameChanged(name)
        }

        viewModel.description.observe(this) { subtitle ->
            onSubtitleChanged(subtitle)
        }
    }

    /**
     * A null list clears the rows instead of leaving stale ones.
     */
    private fun onMembersChanged(items: List<GroupListItem>?) {
        adapter.submitList(items ?: emptyList())
    }

    /**
     * NOT_LOADED shows the spinner too, so the drawer looks busy before the first load. Null and
     * any unlisted state leave the spinner as it is.
     */
    private fun onLoadStateChanged(state: LoadState?) {
        when (state) {
            LoadState.LOADING,
            LoadState.NOT_LOADED -> setLoading(true)

            LoadState.LOADED -> setLoading(false)

            LoadState.FAILED -> showLoadError()

            else -> Unit
        }
    }

    private fun onGroupNameChanged(name: String) {
        contextBar?.setTitle(name)
    }

    private fun onSubtitleChanged(subtitle: String?) {
        contextBar?.setContent(subtitle)
    }

    // -------- UI helpers --------
    private fun applyTopPadding(view: View) {

        // The list is padded by the height of the title container inside the bar, not by the whole
        // bar. For example, a container 120 px tall gives a top padding of 120 px.
        val listView = view.findViewById<RecyclerView>(
            ResourceIds.drawer_list
        )

        val bar = view.findViewById<ConstraintLayout>(
            ResourceIds.drawer_title_view
        )

        val membersRow = bar.findViewById<LinearLayout>(
            ResourceIds.drawer_title_container
        )

        listView.setPadding(
            0,
            membersRow.height,
            0,
            0
        )
    }

    /**
     * Does nothing once the view is gone.
     */
    private fun setLoading(loading: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(
            ResourceIds.drawer_refresh_layout
        )?.isRefreshing = loading
    }

    /**
     * Runs only while a view exists: it stops the spinner, then shows a short unknown-error toast.
     * With no view the failure is not reported.
     */
    private fun showLoadError() {
        view?.let {
            setLoading(false)
            Toast.makeText(
                it.context,
                R.string.unknown_error,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun openNotificationSettings() {

        // The group id goes under a literal key string, not a shared constant, so the string has
        // to match the key the pushed controller looks up.
        pushController(
            router,
            GroupNotificationSettingsController(
                Bundle().apply {
                    putString(
                        "GroupNotificationSettingsController.ARG_GROUP_ID",
                        groupId
                    )
                }
            )
        )
    }

    // -------- SidebarActionListener --------
    override fun onTemplateClick(template: ThreadTemplate) {

        // The template goes to the host before the drawer closes itself. Without a host the drawer
        // still closes.
        host?.openTemplate(template)

        ControllerNavigator.navigateBack(this)
    }

    /**
     * Unlike a template click, opening a thread leaves the drawer open.
     */
    override fun onThreadClick(threadId: String) {
        host?.openThread(threadId)
    }

    /**
     * Reached from the member-count row. Pushes the full member list for this group under a
     * literal key string.
     */
    override fun onMoreClicked() {

        pushController(
            router,
            AudienceListController(
                Bundle().apply {
                    putString(
                        "AudienceListController.ARG_GROUP_ID",
                        groupId
                    )
                }
            )
        )
    }

    /**
     * Every branch closes the drawer except NOTIFICATION_SETTINGS and a JOIN with no user id. The
     * API calls are only enqueued, so the drawer closes without waiting for the response.
     */
    override fun onActionSelected(action: GroupAction) {

        when (action) {

            GroupAction.FAVORITE -> {
                groupApi.favoriteGroup(viewModel.groupId)
                    .enqueue(StandardResponseCallback())

                ControllerNavigator.navigateBack(this)
            }

            GroupAction.UNFAVORITE -> {
                groupApi.unfavoriteGroup(viewModel.groupId)
                    .enqueue(StandardResponseCallback())

                ControllerNavigator.navigateBack(this)
            }

            GroupAction.JOIN -> {

                // When getUserId returns null, the JOIN does nothing at all and the drawer stays
                // open.
                val userId = repository.getUserId() ?: return

                // Adds only the current user to the group and passes the third argument as an
                // empty list.
                groupApi.addToGroup(
                    viewModel.groupId,
                    listOf(userId),
                    emptyList()
                ).enqueue(
                    StandardResponseCallback()
                )

                ControllerNavigator.navigateBack(this)
            }

            GroupAction.LEAVE -> {

                groupApi.leaveGroup(viewModel.groupId)
                    .enqueue(StandardResponseCallback())

                ControllerNavigator.navigateBack(this)
            }

            GroupAction.NOTIFICATION_SETTINGS -> {
                openNotificationSettings()
            }

            GroupAction.ADD_MEMBER -> {

                host?.openAddMember()

                ControllerNavigator.navigateBack(this)
            }
        }
    }

    companion object {

        /**
         * The constructor's bundle must carry the group id under this exact key; otherwise reading
         * groupId throws a NullPointerException.
         */
        private const val ARG_GROUP_ID =
            "GroupContextController.ARG_GROUP_ID"
    }
}
