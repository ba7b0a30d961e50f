/*
 * Shows a list of users, given by id, inside a styled bottom sheet. launch copies the host's
 * arguments, adds the ids and page type, and hands a new controller to StyledBottomSheetPresenter.
 * onCreateView builds a full-size RecyclerView backed by the adapter. onViewCreated subscribes to
 * user cache updates and binds once, each update rebinds every row from the cache, and
 * onDestroyView disposes the subscriptions.
 */
package app.peoplelist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.ModelCache
import app.router.StyledBottomSheetPresenter
import app.ui.list.CacheSubscriptions
import com.zentelor.android.R
import org.koin.core.component.KoinComponent
import app.analytics.ScreenType
import ui.base.BaseController

class PeopleListController(bundle: Bundle) : BaseController(bundle),
    KoinComponent {

    /**
     * Read lazily from the arguments; the !! throws if the bundle has no ARG_USER_IDS list, so the
     * controller must be built with a bundle like the one launch makes.
     */
    private val userIds by lazy { args.getStringArrayList(ARG_USER_IDS)!! }

    private val adapter = PeopleListAdapter()
    private val viewModel = CacheSubscriptions(ModelCache.UserCache.instance)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val context = container.context
        val rv = RecyclerView(context)
        rv.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        )
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(context)
        return rv
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The subscription is registered before the first bind, so rows show whatever the cache
        // already holds and later cache changes rebind them.
        observeUsers()
        bindUsers(view)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Pairs with the subscription made in observeUsers; a recreated view subscribes again in
        // onViewCreated.
        viewModel.dispose()
    }

    private fun observeUsers() {
        viewModel.addAllUserUids(userIds)
        ModelCache.UserCache.instance.fetchMissing(userIds)
        viewModel.updates.addObserver(this) { onUsersChanged(it) }
    }

    private fun onUsersChanged(event: CacheSubscriptions.UpdateEvent<*>?) {
        // After the view is destroyed view is null, so late update events are ignored.
        view?.let { bindUsers(it) }
    }

    private fun bindUsers(view: View) {
        // One row per id, in the order of userIds, duplicates included; a user missing from the
        // cache gets an empty avatar URL and the placeholder name.
        val items = userIds.map { userId ->
            val user = ModelCache.UserCache.instance.getById(userId)
            PeopleListItem.UserItem(
                avatarUrl = user?.avatarUrl().orEmpty(),
                // Users without a known display name fall back to a placeholder label
                displayName = user?.displayName()
                    ?: view.context.getString(R.string.unknown_user)
            )
        }
        adapter.setItems(items)
    }

    companion object {
        private const val ARG_USER_IDS = "PeopleListController.ARG_USER_IDS"
        private const val ARG_PAGE_TYPE = "PeopleListController.ARG_PAGE_TYPE"

        fun launch(
            hostController: BaseController,
            context: Context,
            userIds: List<String>,
            title: String,
            avatarResource: Int,
            pageType: ScreenType
        ) {
            val bundle = Bundle().also {
                // Host arguments are copied first, so this controller's own keys overwrite any
                // same-named host keys.
                it.putAll(hostController.args)
                it.putStringArrayList(ARG_USER_IDS, ArrayList(userIds))
                it.putParcelable(ARG_PAGE_TYPE, pageType)
            }

            PeopleListController(bundle).let {
                StyledBottomSheetPresenter(
                    context,
                    hostController,
                    it
                )
                    .setAvatarResource(avatarResource)
                    .setTitle(title)
                    .onDeactivated()
            }
        }
    }

    /**
     * Returns null when no page type was stored in the arguments.
     */
    override fun getScreenType(): ScreenType? = args.getParcelable(ARG_PAGE_TYPE)
}
