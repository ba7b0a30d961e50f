/*
 * Creates five view models in onContextAvailable: requests, headers, unread notifications, an
 * Everyone feed, and InboxViewModel, which combines the other four. onCreateView adds the toolbar
 * bell and a RecyclerView whose adapter picks a delegate by item class. onViewCreated then submits
 * each list that InboxViewModel emits. The list reloads on becoming active, on returning from a
 * pushed screen, on refresh and after each request action; row taps go to coordinator or
 * notificationStore.
 */
package inbox

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DataStreamRegistry
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.cache.NotificationStore
import app.cache.ViewerRepository
import app.core.OrgStore
import app.feed2.FeedItem
import app.feed2.LoadMoreViewHolder
import app.feed2.NotificationBadge
import app.feed2.Recipient
import app.navigation.BaseTabController
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.zentelor.android.R
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.ui.widget.toolbar.SearchToolbar
import com.zentelor.android.ui.widget.toolbar.ToolbarItem
import connectivity.ConnectivityMonitor
import org.koin.core.component.inject
import toolbar.ToolbarClicks
import java.util.concurrent.Executors

/**
 * Inbox tab root: requests, unread notifications, section headers and the Everyone feed, merged
 * by InboxViewModel into one list.
 */
class InboxController(bundle: Bundle) : BaseTabController(bundle), RequestActionListener,
    InboxNotificationViewHolder.InboxActionListener, LoadMoreViewHolder.LoadMoreListener {

    private val api: ThreadsAPI by inject()
    private val orgStore: OrgStore by inject()
    private val notificationStore: NotificationStore by inject()
    private val dataStreams: DataStreamRegistry by inject()
    private val connectivityMonitor: ConnectivityMonitor by inject()
    private val viewerRepository: ViewerRepository by inject()

    /**
     * Set in onContextAvailable; reload, refresh and the observers depend on that having run
     * first.
     */
    private lateinit var viewModel: InboxViewModel
    /**
     * Nulled in onDestroyView, since the view can be destroyed while the controller lives on.
     */
    private var adapter: InboxAdapter? = null
    private var bellBadge: NotificationBadge? = null

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        val appContext = context.applicationContext
        // One single-thread executor is shared by the headers and feed view models, so their
        // background tasks run one at a time in submission order.
        val workerThread = Executors.newSingleThreadExecutor()
        // Each factory lambda runs only when the provider holds no view model of that class.
        // Otherwise the stored instance is returned and the lambda is skipped.
        val requests = viewModelProvider(factory { RequestsViewModel(api, orgStore, connectivityMonitor, appContext) })
            .get(RequestsViewModel::class.java)
        val headers = viewModelProvider(factory { InboxHeadersViewModel(api, dataStreams.getBadgeCountStream().onUpdate, orgStore, workerThread) })
            .get(InboxHeadersViewModel::class.java)
        val notifications = viewModelProvider(factory { UnreadNotificationsViewModel(notificationStore, orgStore) })
            .get(UnreadNotificationsViewModel::class.java)
        val feed = viewModelProvider(factory {
            ThreadFeedViewModel(Recipient.Everyone, FeedRepository(api, orgStore), appContext, workerThread, orgStore, viewerRepository)
        }).get(ThreadFeedViewModel::class.java)
        // Built last because it takes the four view models above.
        viewModel = viewModelProvider(factory { InboxViewModel(dataStreams, requests, notifications, feed, headers) })
            .get(InboxViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_feed, container, false)
        // The bell opens the notification list; its icon follows the unseen counts.
        val bell = ToolbarItem.ActivityItem()
        val bellButton = view.findViewById<SearchToolbar>(R.id.search_toolbar).addToolbarImageButton(bell, object : ToolbarClicks.ClickListener {
            override fun onClick(toolbarItem: ToolbarClicks, view: View) {
                coordinator?.openInbox()
            }
        })
        // The badge ties the bell item to its button and is released in onDestroyView.
        bellBadge = NotificationBadge(bell, bellButton)
        // The map keeps insertion order and is keyed by each delegate's modelClass, so two
        // delegates with the same class would leave only the later one.
        val delegates = linkedMapOf<Class<out Any>, ItemViewDelegate<Any, in RecyclerView.ViewHolder>>()
        // Only the notifications header opens the important feed; taps on other headers do
        // nothing. The trailing Unit gives each lambda a Unit result.
        listOf(
            BadgedHeaderAdapter { header -> if (header.titleRes == R.string.title_notifications) coordinator?.openImportantFeed(null); Unit },
            RequestThreadRowBinder(this),
            SeeAllAdapter { coordinator?.openActivityFeed(); Unit },
            InboxNotificationDelegate(this),
            InboxThreadDelegate(this),
            OrgViewHolder(this),
        ).forEach {
            // The cast is unchecked: each delegate is stored as taking Any, so InboxAdapter must
            // hand it only items of its modelClass.
            @Suppress("UNCHECKED_CAST")
            delegates[it.modelClass] = it as ItemViewDelegate<Any, in RecyclerView.ViewHolder>
        }
        val inboxAdapter = InboxAdapter(delegates)
        adapter = inboxAdapter
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(view.context)
            this.adapter = inboxAdapter
        }
        setupView(view)
        return view
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // A null list is submitted as empty, which clears the rows.
        viewModel.getThreads().observe(this) { items -> adapter?.submitList(items.orEmpty()) }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        adapter = null
        bellBadge?.release()
        bellBadge = null
    }

    override fun onActiveChanged(isActive: Boolean) {
        super.onActiveChanged(isActive)
        // Reloads only when becoming active, not when leaving.
        if (isActive) viewModel.reload()
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        // Back from a thread, whose requests may have been answered there, the inbox reloads.
        if (changeType == ControllerChangeType.POP_ENTER) viewModel.reload()
    }

    override fun refresh() {
        viewModel.reload()
    }

    override fun onLoadMore() {
        viewModel.clearFeed()
    }

    override fun onMessage(threadId: String, contentId: String?) {
        coordinator?.openThread(threadId, contentId)
    }

    override fun onAccept(requestItem: RequestItem) {
        // Accept and decline name the request by contentId, while ignore uses its own uid; each
        // one reloads when the call finishes.
        api.acceptMyRequestItemsForContents(listOf(requestItem.contentId)).enqueue(ReloadCallback())
    }

    override fun onDecline(requestItem: RequestItem) {
        api.declineMyRequestItemsForContents(listOf(requestItem.contentId), "").enqueue(ReloadCallback())
    }

    override fun onIgnore(requestItem: RequestItem) {
        api.completeMyRequestItems(listOf(requestItem.uid)).enqueue(ReloadCallback())
    }

    override fun onOpenThread(threadId: String, commentId: String?) {
        coordinator?.openThread(threadId, commentId)
    }

    override fun onMarkRead(threadId: String) {
        notificationStore.markThreadRead(threadId)
    }

    /**
     * Uses markThreadLocallyRead, unlike onMarkRead, which uses markThreadRead.
     */
    override fun onDismiss(threadId: String) {
        notificationStore.markThreadLocallyRead(threadId)
    }

    private inner class ReloadCallback : StandardResponseCallback() {
        /**
         * Reloads on every result, success or failure.
         */
        override fun onResult(result: app.api.Result<Unit>) {
            viewModel.reload()
        }
    }

    /**
     * crossinline lets create be called from inside the anonymous factory. The factory ignores
     * modelClass, so the cast to T is unchecked, and each factory must be passed to get only with
     * its own class.
     */
    private inline fun factory(crossinline create: () -> ViewModel) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = create() as T
    }
}
