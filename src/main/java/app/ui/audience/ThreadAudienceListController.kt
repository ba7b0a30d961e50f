/*
 * Shows the audience of one thread as a sectioned list and can scroll to a section named in the
 * arguments. The thread ID and optional section name come from the arguments bundle.
 * onContextAvailable builds the view model, onCreateView builds the toolbar, recycler and adapter,
 * and onAttach starts observing the view model's items. Each new list goes to the adapter, and the
 * pending section is cleared once scrollToSection reports success, so later updates do not scroll
 * again. The adapter and smooth scroller exist only while the view does and are dropped in
 * onDestroyView.
 */
package app.ui.audience

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.analytics.ScreenType
import com.zentelor.android.R
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import ui.base.BaseController
import ui.base.ControllerNavigator

class ThreadAudienceListController(
    args: Bundle
) : BaseController(args) {

    private lateinit var viewModel: ThreadAudienceListViewModel
    private var adapter: AudienceAdapter? = null
    private var scrollListener: LinearSmoothScroller? = null
    private var selectedType: AudienceType? = null

    /**
     * Null when the argument is missing; the factory below asserts it with !!, so opening this
     * screen without a thread ID throws.
     */
    private val threadId: String? by lazy {
        getArgs().getString("ThreadAudienceListController.ARG_THREAD_ID")
    }

    override fun getScreenType(): ScreenType =
        ScreenType.THREAD_AUDIENCE_LIST

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // The provider reuses an existing view model for this owner when there is one, so the
        // factory runs only on the first request.
        viewModel = viewModelProvider(
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(
                    modelClass: Class<T>
                ): T {
                    return ThreadAudienceListViewModel(
                        threadId = threadId!!
                    ) as T
                }
            }
        ).get(
            ThreadAudienceListViewModel::class.java
        )

        val sectionName = getArgs().getString(
            "ThreadAudienceListController.ARG_SELECTED_TYPE"
        )

        // valueOf throws IllegalArgumentException when the name matches no AudienceType constant.
        if (sectionName != null) {
            selectedType = AudienceType.valueOf(
                sectionName
            )
        }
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

        val toolbar = view.findViewById<SmallToolbar>(
            ResourceIds.smallToolbar
        )
        toolbar.showActionButton {
            onBackClicked(it)
        }
        toolbar.title = view.context.getString(
            R.string.thread_audience_label
        )

        val recycler = view.findViewById<RecyclerView>(
            ResourceIds.recycler_view
        )
        recycler.layoutManager = LinearLayoutManager(
            view.context
        )
        // One smooth scroller per view; every scrollToPosition call reuses it with a new target.
        scrollListener = AudienceLayoutManager(
            context = view.context
        )
        adapter = AudienceAdapter()
        recycler.adapter = adapter

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Observation uses the controller as lifecycle owner and begins on each attach.
        observeViewModel()
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        adapter = null
        scrollListener = null
    }

    private fun onBackClicked(view: View) {
        ControllerNavigator.navigateBack(this)
    }

    private fun scrollToSection(
        type: AudienceType
    ): Boolean {
        // NO_POSITION (-1) means the section is not in the current list; returning false keeps
        // selectedType so the next list update tries again.
        val index = viewModel.indexOfSection(type)
        if (index == RecyclerView.NO_POSITION) {
            return false
        }

        val recycler = getView()
            ?.findViewById<RecyclerView>(ResourceIds.recycler_view)
            ?: return true
        // ListAdapter diffs submitted lists off the main thread, so the 250 ms delay gives the
        // list just submitted a chance to be applied before scrolling.
        recycler.postDelayed(
            {
                scrollToPosition(
                    index = index,
                    recyclerView = recycler
                )
            },
            250L
        )
        return true
    }

    private fun scrollToPosition(
        index: Int,
        recyclerView: RecyclerView
    ) {
        // The target position has to be set before the scroller is started.
        scrollListener?.setTargetPosition(index)

        recyclerView.layoutManager?.startSmoothScroll(scrollListener)
    }

    private fun observeViewModel() {
        viewModel.items.observe(
            this,
            ::onAudienceChanged
        )
    }

    private fun onAudienceChanged(
        audience: List<AudienceListItem>?
    ) {
        // A null list is shown as an empty one.
        adapter?.submitList(audience.orEmpty())
        // takeIf passes selectedType to scrollToSection. For example, a section at index 4 gets a
        // scroll scheduled and the type cleared, while index -1 yields null and the type is kept.
        val state = selectedType?.takeIf(::scrollToSection)
        if (state != null) {
            selectedType = null
        }
    }

    // Smooth scroller that brings the target item to the start of the list
    class AudienceLayoutManager(context: Context) : LinearSmoothScroller(
        context
    ) {
        /**
         * SNAP_TO_START lines up the top of the target item with the top of the list.
         */
        override fun getVerticalSnapPreference(): Int =
            SNAP_TO_START
    }
}
