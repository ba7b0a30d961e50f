/*
 * Shows one type of search result in a swipe-refreshable list and returns the chosen item to the
 * calling activity. onContextAvailable must fetch the ViewModels and onCreateView must build the
 * adapter before onViewCreated wires the observers, because all three are lateinit. Query changes
 * from the shared SearchInputViewModel start a search, and the results go to the adapter. Load
 * state drives the refresh spinner and the error toast, and a tap records a recent search as well
 * as finishing with a result. The scrollToTop flag, shared by the query observer, onLoadMore and
 * the results observer, decides whether a new list resets the scroll position.
 */
package search

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.threads.actions.ToastHelper
import com.zentelor.android.R
import com.zentelor.android.data.models.SearchResultType
import com.zentelor.android.ui.recyclerview.LoadState
import com.zentelor.android.ui.widget.VerticalSwipeRefreshLayout
import app.decoration.DividerDecoration
import app.decoration.SpacingDecoration
import org.koin.core.component.inject
import app.analytics.ScreenType

class SearchResultController(bundle: Bundle) : BaseTabController(bundle),
        SearchResultAdapter.Listener {

    // ViewModels
    private lateinit var searchInputViewModel: SearchInputViewModel
    private lateinit var viewModel: SearchViewModel

    // Init by onCreateView
    private lateinit var adapter: SearchResultAdapter

    override fun getScreenType(): ScreenType? = null

    /**
     * Read first when SearchViewModel is created; the !! throws if the argument is missing, and
     * valueOf throws if the string names no SearchResultType.
     */
    private val type: SearchResultType by lazy {
        SearchResultType.valueOf(args.getString(ARG_SEARCH_RESULT_TYPE)!!)
    }

    private val recentSearches: RecentSearchRepository by inject()

    /** Cleared by load more, so a grown page keeps its position; set again by a new query. */
    private var scrollToTop = true

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        // Dropping earlier observers first keeps a recreated view from adding a second callback to
        // each LiveData, which would run each search or list submission twice.
        searchInputViewModel.searchText.removeObservers(this)
        viewModel.results.removeObservers(this)
        viewModel.loadState.removeObservers(this)
        searchInputViewModel.searchText.observe(this) { query ->
            scrollToTop = true
            viewModel.search(query)
        }

        viewModel.results.observe(this) { result ->
            val toTop = scrollToTop
            adapter.submitList(result.orEmpty()) {
                // Scroll to the top when data changes, but not when a page was appended
                if (toTop) {
                    this.view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.layoutManager?.scrollToPosition(0)
                }
            }
        }

        viewModel.loadState.observe(this) { loadState ->
            when (loadState) {
                // showError also turns the spinner off; any other state leaves the spinner as it
                // is.
                LoadState.FAILED -> showError()
                LoadState.LOADED, LoadState.NOT_LOADED -> setRefreshing(false)
                LoadState.LOADING -> setRefreshing(true)
                else -> {}
            }
        }

        recentSearches.syncFailed.addObserver(this) {
            // The toast is shown only while a view is attached, since the context comes from that
            // view.
            this.view?.context?.let { context ->
                val text = context.getString(R.string.remove_recent_search_failed)
                ToastHelper.instance.buildToast(context, text, 1, 17, 0, 0).show()
            }
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        searchInputViewModel = sharedViewModelProvider()
                .get(SearchInputViewModel::class.java)

        // A custom factory is needed because SearchViewModel takes the result type in its
        // constructor, which the default no-argument factory cannot supply.
        viewModel = viewModelProvider(object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return SearchViewModel(type) as T
            }
        }).get(SearchViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            bundle: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_search_result, container, false)
        // The controller itself is the Listener, so row clicks, long clicks and load-more requests
        // come back to the methods below.
        this.adapter = SearchResultAdapter(delegate = this)

        view.findViewById<RecyclerView>(ResourceIds.recyclerView).apply {
            adapter = this@SearchResultController.adapter
            layoutManager = LinearLayoutManager(view.context)
            addItemDecoration(SpacingDecoration(view.resources.getDimensionPixelOffset(R.dimen.cell_outer_spacing)))
            addItemDecoration(DividerDecoration(view.context))
        }

        // A pull calls reload; the loadState observer turns the spinner off later, not this
        // listener.
        view.findViewById<VerticalSwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)
                .setOnRefreshListener {
                    viewModel.reload()
                }

        return view
    }

    override fun onItemClick(item: SearchItem) {
        // The selection goes back as a Bundle under the extra key, holding the result type name
        // and the uid; without an attached activity nothing is returned or finished, but the steps
        // below still run.
        Intent().apply {
            val resultIntent = Bundle().apply {
                putString("SearchController.KEY_SELECTED_RESULT_TYPE", item.searchResultType.name)
                putString("SearchController.KEY_SELECTED_RESULT_UID", item.uid)
            }
            putExtra("ModalActivity.EXTRA_MODAL_RESULT", resultIntent)
            activity?.let {
                it.setResult(Activity.RESULT_OK, this)
                it.finish()
            }
        }

        // Mark recent search
        recentSearches.addSearch(
            searchResultID = item.uid,
            type = item.searchResultType
        )

        // onItemSelected is skipped while no query text has been set.
        val query = searchInputViewModel.searchText.value
        (query)?.let {
            viewModel.onItemSelected(item.uid, query)
        }
    }

    override fun onItemLongClick(item: SearchItem): Boolean {
        // Only selected Selectable items offer removal; true consumes the long click, and false
        // lets it fall through, which includes the case where no context is available.
        if (item is SearchItem.Selectable && item.isSelected) {
            view?.context?.let { context ->
                AlertDialog.Builder(context)
                        .setTitle(R.string.search_alert_remove_recent_search)
                        .setNegativeButton(R.string.search_alert_option_remove) { _, _ ->
                            recentSearches.removeSearch(item.uid)
                            // Reloads so the list is fetched again after the removal.
                            viewModel.reload()
                        }
                        .setNeutralButton(R.string.cancel) { _, _ -> }
                        .show()
            } ?: return false
            return true
        }
        return false
    }

    override fun onLoadMore() {
        scrollToTop = false
        viewModel.loadMore()
    }

    private fun showError() {
        view?.let { view ->
            setRefreshing(false)

            Toast.makeText(
                    view.context,
                    R.string.unknown_error,
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Does nothing when the view is detached or has no refresh layout.
     */
    private fun setRefreshing(refreshing: Boolean) {
        view
                ?.findViewById<VerticalSwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)
                ?.isRefreshing = refreshing
    }

    companion object {
        const val ARG_SEARCH_RESULT_TYPE = "SearchResultController.ARG_SEARCH_RESULT_TYPE"
    }
}
