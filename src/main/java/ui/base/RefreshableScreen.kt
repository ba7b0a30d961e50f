package ui.base

import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.zentelor.android.R
import com.zentelor.android.ui.recyclerview.PullActionController

/**
 * A list screen that reloads on request. [setupView] attaches pull-to-refresh (and, where the
 * screen also offers [ScreenActions], pull-to-search and pull-to-recent) to the screen's list and
 * app bar; [scrollTarget] holds the attached controller while the view exists.
 */
interface RefreshableScreen {

    var scrollTarget: PullActionController?

    fun refresh()

    fun onLoadMore() {
    }

    /**
     * Shows or stops the refreshing indicator.
     */
    fun showRefreshing(refreshing: Boolean) {
        scrollTarget?.setState(
            if (refreshing) PullActionController.PullState.REFRESHING else PullActionController.PullState.NONE
        )
    }

    /**
     * A failed load: stops the indicator and shows the network error banner.
     */
    fun showNetworkError() {
        scrollTarget?.setState(PullActionController.PullState.NETWORK_ERROR)
    }

    /**
     * Does nothing when the view has no list or no app bar. eligible enables the pull actions
     * other than refresh.
     */
    fun setupView(view: View, eligible: Boolean = false) {
        val recyclerView = view.findViewById<RecyclerView?>(R.id.content_recycler_view)
            ?: view.findViewById<RecyclerView?>(R.id.recycler_view)
            ?: view.findViewById<RecyclerView?>(R.id.list)
            ?: return
        val appBar = view.findViewById<AppBarLayout?>(R.id.search_toolbar)
            ?: view.findViewById<AppBarLayout?>(R.id.small_toolbar)
            ?: return
        val actions = this as? ScreenActions
        val listener = object : PullActionController.PullActionListener {
            override fun onSearch() {
                actions?.onSearchRequested()
            }

            override fun onRecent() {
                actions?.onRecentRequested()
            }

            override fun onRefresh() {
                refresh()
            }
        }
        scrollTarget = PullActionController(
            recyclerView,
            appBar,
            view.findViewById<ImageView?>(R.id.toolbar_refreshing_bar_image_view),
            listener,
            view as? CoordinatorLayout,
            eligible,
        )
    }
}
