/*
 * Base for screens hosted in a tab or a modal router. Once a context is available, it looks up a
 * TabResolver in Koin under the parent activity context name from args. It then takes either the
 * navigator of the tab matching this screen's tab identifier or the modal host's navigator. Until
 * then coordinator is null and navigation calls do nothing. The search toolbar starts a search
 * screen for a result, and onActivityResult hands the picked thread, user or group to that
 * navigator.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.SearchResultType
import com.zentelor.android.ui.recyclerview.PullActionController
import com.zentelor.android.ui.widget.toolbar.SearchToolbar
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named
import ui.base.BaseController
import ui.base.RefreshableScreen
import ui.base.ScreenActions
import ui.base.launch

abstract class BaseTabController(bundle: Bundle) : BaseController(bundle),
    KoinComponent,
    RefreshableScreen,
    SearchToolbar.SearchToolbarController,
    ScreenActions {

    override var scrollTarget: PullActionController? = null
    private var activeCoordinator: AppNavigator? = null

    protected val coordinator: AppNavigator?
        get() = activeCoordinator

    override fun refresh() {
        Logger.warn(TAG, "Sublcasses must implement refresh.")
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        val resolver = getKoin().get<TabResolver>(named(parentActivityContext))

        // Any resolver that is not a TabProvider is cast to ModalRouterHost, so a resolver of
        // another kind throws ClassCastException.
        activeCoordinator = when (resolver) {
            is TabProvider -> {
                // A TabProvider host needs ARG_PARENT_TAB_IDENTIFIER in args; without it the
                // screen fails here.
                if (parentTabIdentifier == null) {
                    throw IllegalStateException("BaseTabController instantiated without tab identifier")
                }
                parentTabIdentifier?.let { resolver.getTab(it) }
            }
            else -> (resolver as ModalRouterHost).navigator
        }
    }

    override fun isActiveInRouter(): Boolean {
        val resolver = getKoin().get<TabResolver>(named(parentActivityContext))

        // For TabController, tabCount is the selected index, so a tab screen counts as active only
        // while its own tab is selected; modal screens rely on the base check alone.
        return when (resolver) {
            is TabProvider -> super.isActiveInRouter() && parentTabIdentifier == resolver.tabCount
            else -> super.isActiveInRouter()
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        val toolbar = view.findViewById<SearchToolbar>(R.id.search_toolbar)
        toolbar?.setController(this)
    }

    override fun onSearchRequested() {
        onSwitchRequested()
    }

    override fun onSwitchRequested() {
        // forResult with RequestCode.SEARCH makes the picked item come back through
        // onActivityResult.
        launch(
            requestCode = RequestCode.SEARCH,
            modal = false,
            forResult = true
        )
        // This must follow launch, because overridePendingTransition only changes a
        // transition that has already been requested.
        activity?.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        // scrollTarget is cleared with the view so no PullActionController from a destroyed view
        // is kept.
        scrollTarget = null
    }

    override fun onRecentRequested() {
        activeCoordinator?.openRecentlyViewed()
    }

    override fun onTitleClicked() {
        view?.run {
            findViewById<RecyclerView>(R.id.content_recycler_view)?.run {
                smoothScrollToPosition(0)
            }
        }
        view?.findViewById<SearchToolbar>(R.id.search_toolbar)?.run {
            setExpanded(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val resultBundle = intent?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT")
        // Only a successful search result carrying a result bundle is handled; anything else is
        // ignored.
        if (requestCode != RequestCode.SEARCH.code || resultCode != Activity.RESULT_OK || resultBundle == null) {
            return
        }

        val resultTypeKey = resultBundle.getString("SearchController.KEY_SELECTED_RESULT_TYPE") ?: return
        // valueOf throws IllegalArgumentException for a name that is not a SearchResultType
        // constant, while a missing type or uid just returns.
        val type = SearchResultType.valueOf(resultTypeKey)
        val uid = resultBundle.getString("SearchController.KEY_SELECTED_RESULT_UID") ?: return

        when (type) {
            SearchResultType.THREAD -> activeCoordinator?.openThread(uid, null)
            SearchResultType.USER -> activeCoordinator?.openProfile(uid)
            SearchResultType.GROUP -> activeCoordinator?.openGroup(uid, false)
            else -> {
            }
        }
    }

    private val parentActivityContext: String by lazy {
        // Read on first use; a missing argument throws NullPointerException.
        args.getString(ARG_PARENT_ACTIVITY_CONTEXT)!!
    }

    private val parentTabIdentifier: Int? by lazy {
        // containsKey is needed because Bundle.getInt returns 0 for a missing key, which would
        // look like a real tab identifier.
        when {
            args.containsKey(ARG_PARENT_TAB_IDENTIFIER) -> args.getInt(ARG_PARENT_TAB_IDENTIFIER)
            else -> null
        }
    }

    companion object {
        const val ARG_PARENT_ACTIVITY_CONTEXT = "BaseTabController.ARG_PARENT_ACTIVITY_CONTEXT"
        const val ARG_PARENT_TAB_IDENTIFIER = "BaseTabController.ARG_PARENT_TAB_IDENTIFIER"
        const val TAG = "BaseTabController"
    }
}
