/*
 * Tab screen that lists threads for a TabType read from the arguments, with RECENT as the default.
 * onContextAvailable builds the view model first, onCreateView then builds the adapter and list,
 * and onViewCreated observes the view model's items and submits them to that adapter, so the view
 * model and adapter must both exist before items arrive. Row taps open the thread through the
 * coordinator, and bookmark taps flip the bookmark state and show a snackbar.
 */
package app.recentlyviewed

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
import app.decoration.DividerDecoration
import app.decoration.SpacingDecoration
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.threads.actions.ThreadAction
import app.threads.actions.ToastHelper
import com.zentelor.android.R

class RecentlyViewedController(bundle: Bundle) : BaseTabController(bundle), RecentlyViewedAdapter.ItemListener {

    /**
     * Set in onContextAvailable and must exist before onViewCreated observes it. The adapter is set
     * in onCreateView.
     */
    private lateinit var viewModel: RecentlyViewedViewModel
    private lateinit var adapter: RecentlyViewedAdapter

    override fun getScreenType() = ScreenType.RECENTLY_VIEWED

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The controller is the lifecycle owner, so list updates stop when its lifecycle ends.
        viewModel.items.observe(this, ::submitItems)
    }

    private fun submitItems(list: List<RecentlyViewedItem>) {
        adapter.submitList(list)
    }

    /**
     * Does nothing when no coordinator is attached.
     */
    override fun onRowSelected(threadId: String) {
        coordinator?.openThread(threadId, null)
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // The factory ignores the requested class and always builds a RecentlyViewedViewModel for
        // this tab's type. The provider reuses an instance it already holds.
        viewModel = viewModelProvider(object: ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T =
                RecentlyViewedViewModel(type) as T
        })[RecentlyViewedViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        bundle: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_tab_child, container, false)
        adapter = RecentlyViewedAdapter(this)
        view.findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // Spacing comes from the cell_outer_spacing dimension, and the divider decoration is
            // added after it.
            addItemDecoration(SpacingDecoration(view.resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)))
            addItemDecoration(DividerDecoration(context))
            // The qualified name is needed because inside apply a plain adapter would mean the
            // RecyclerView's own property.
            adapter = this@RecentlyViewedController.adapter
        }
        return view
    }

    /**
     * isBookmarked is the state before the tap, so true removes the bookmark and false adds one.
     * The snackbar is given the new state, !isBookmarked.
     */
    override fun onBookmarkChanged(threadId: String, isBookmarked: Boolean) {
        if (isBookmarked) {
            viewModel.unbookmark(threadId)
        } else {
            viewModel.bookmark(threadId)
        }
        view?.let {
            ToastHelper.instance.showSnackbar(it, ThreadAction.BookmarkAction(threadId, !isBookmarked))
        }
    }

    /**
     * Read on first use. A missing argument gives RECENT, and a name that is not a TabType makes
     * valueOf throw IllegalArgumentException.
     */
    private val type: TabType by lazy {
        args.getString("RecentlyViewedController.ARG_TYPE")?.let { TabType.valueOf(it) } ?: TabType.RECENT
    }
    companion object {}
}
