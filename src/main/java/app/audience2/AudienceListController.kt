/*
 * Shows the members of one group, either as a full screen or inside a bottom sheet.
 * onContextAvailable builds GroupMembersPresenter for the group id read from the arguments.
 * onCreateView inflates the list and creates the adapter. onViewCreated then observes the
 * presenter: item lists go to the adapter and load states drive the refresh indicator. refresh
 * asks the presenter to reload, and launchAsModal builds the arguments and opens the screen in a
 * styled bottom sheet.
 */
package app.audience2

import app.analytics.ScreenType
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.router.StyledBottomSheetPresenter
import com.zentelor.android.R
import com.zentelor.android.data.models.Group
import com.zentelor.android.ui.recyclerview.LoadState
import com.zentelor.android.ui.recyclerview.PullActionController
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import ui.base.BaseController
import ui.base.RefreshableScreen
import ui.base.navigateBack

class AudienceListController(args: Bundle) :
    BaseController(args), RefreshableScreen {

    /**
     * Nullable: if ARG_GROUP_ID is absent, the presenter factory below throws a
     * NullPointerException on groupId!!.
     */
    private val groupId by lazy {
        requireArgs().getString(ARG_GROUP_ID)
    }
    private val isModal by lazy {
        requireArgs().getBoolean(ARG_IS_MODAL, false)
    }
    override var scrollTarget: PullActionController? = null

    private lateinit var viewModel: GroupMembersPresenter
    /**
     * Null until onCreateView runs; the observers use adapter?. so updates with no adapter are
     * dropped.
     */
    private var adapter: AudienceListAdapter? = null

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // ViewModelProvider calls this factory only when its store holds no GroupMembersPresenter
        // yet, so later calls reuse the existing presenter and its loaded data.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                GroupMembersPresenter(groupId!!) as T
        }
        viewModel = viewModelProvider(factory).get(
            GroupMembersPresenter::class.java
        )
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.SPACE_MEMBERS
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.controller_toolbar_refresh_recycler_view,
            container,
            false
        )
        // In modal mode the toolbar is hidden, because launchAsModal gives the bottom sheet the
        // group name as its title.
        if (isModal) {
            view.findViewById<SmallToolbar>(R.id.small_toolbar).visibility = View.GONE
        } else {
            view.findViewById<SmallToolbar>(R.id.small_toolbar)
                .title = view.context.getString(R.string.members)
            view.findViewById<SmallToolbar>(R.id.small_toolbar)
                .showActionButton { onToolbarNavigationClick(it) }
        }

        val grpList = view.findViewById<RecyclerView>(R.id.list)
        grpList.layoutManager = LinearLayoutManager(view.context)
        // Keeps the adapter for the observers and attaches it to the list in one step.
        adapter = AudienceListAdapter().also(grpList::setAdapter)

        setupView(view, false)
        return view
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        scrollTarget = null
    }

    override fun refresh() {
        viewModel.reload()
    }

    fun onResume() {}

    override fun onLoadMore() {}

    private fun onToolbarNavigationClick(view: View) {
        navigateBack()
    }

    private fun updateRefreshState(isRefreshing: Boolean) {
        showRefreshing(isRefreshing)
    }

    private fun observeViewModel() {
        // A null list is submitted as empty, which clears all rows.
        viewModel.getItems().observe(this) { members ->
            adapter?.submitList(members.orEmpty())
        }
        viewModel.getStateData().observe(this) { loadState ->
            when (loadState) {
                // FAILED also stops the indicator, and NOT_LOADED shows it, so the spinner runs
                // before the first load finishes.
                LoadState.LOADED, LoadState.FAILED -> updateRefreshState(false)
                LoadState.LOADING, LoadState.NOT_LOADED -> updateRefreshState(true)
            }
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Observing starts only here, after onCreateView has created the adapter that receives the
        // items.
        observeViewModel()
    }

    companion object {
        private const val ARG_GROUP_ID = "AudienceListController.ARG_GROUP_ID"
        private const val ARG_IS_MODAL = "AudienceListController.ARG_IS_MODAL"

        /**
         * Host arguments are copied first, so ARG_GROUP_ID and ARG_IS_MODAL overwrite any keys of
         * the same name that the host had.
         */
        fun launchAsModal(context: Context, group: Group, hostController: BaseController) {
            val bundle = Bundle()
            bundle.putAll(hostController.requireArgs())
            bundle.putString(ARG_GROUP_ID, group.uid)
            bundle.putBoolean(ARG_IS_MODAL, true)

            StyledBottomSheetPresenter(context, hostController, AudienceListController(bundle))
                .setAvatarResource(R.drawable.ic_space)
                .setTitle(group.name)
                .onDeactivated()
        }
    }
}
