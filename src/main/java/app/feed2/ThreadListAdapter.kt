/*
 * Keeps the ordered thread ids that the NotificationStore holds for sourceId and turns them into
 * FeedItem rows from the model caches. fetchItems must run first: it subscribes to store changes
 * and to CacheSubscriptions updates, and each change ends in refreshViewModel. That method
 * re-derives the watched user, group and thread ids, refreshes the list and signals dataSignal
 * observers. load triggers a store refresh, and releaseResources drops the store observer and
 * disposes the subscriptions.
 */
package app.feed2

import app.cache.ModelCache
import app.cache.NotificationStore
import app.core.UserSession
import app.core.WeakObserverList
import app.core.notifyObservers
import app.ui.list.CacheSubscriptions
import app.ui.list.ListViewModel
import com.zentelor.android.ui.recyclerview.LoadState
import org.koin.core.component.inject

abstract class ThreadListAdapter(private val sourceId: String? = null) : ListViewModel<FeedItem>() {
    private val threadsStore: NotificationStore by inject()

    private val session: UserSession by inject()

    private val viewModel = CacheSubscriptions(
        ModelCache.UserCache.instance,
        ModelCache.GroupCache.instance,
        ModelCache.ThreadCache.instance
    )

    private val threadIds = mutableListOf<String>()

    val dataSignal = WeakObserverList<Unit>()

    /**
     * Threads missing from ThreadCache add no user or group ids, so their related models are not
     * watched until a later refresh finds them.
     */
    private fun refreshViewModel() {
        // The current thread ids are the watched thread ids.
        viewModel.setThreadUids(threadIds)

        viewModel.userUids.clear()
        viewModel.groupUids.clear()

        for (threadId in threadIds) {
            val thread = ModelCache.ThreadCache.instance.getById(threadId)

            if (thread != null) {
                // The parent group ids go into groupUids. The thread actor and the update-context
                // actor go into userUids.
                viewModel.groupUids.add(thread.parentGroupId)
                viewModel.userUids.add(thread.actorId)
                thread.updateContext.actorId?.let {
                    viewModel.userUids.add(it)
                }
            }
        }

        viewModel.dispatchPending()
        refresh()
        dataSignal.notifyObservers()
    }

    private fun onThreadsStateChanged(signal: Unit) {
        // On NOT_LOADED the previous threadIds are kept and only the state becomes FAILED; any
        // other store state replaces the ids with the store's current list.
        if (threadsStore.loadState == NotificationStore.NotificationLoadState.NOT_LOADED) {
            setState(LoadState.FAILED)
            refreshViewModel()
        } else {
            reloadThreads()
        }
    }

    private fun onCacheUpdated(event: CacheSubscriptions.UpdateEvent<*>?) {
        // A null event is ignored and triggers no refresh.
        if (event != null) {
            refreshViewModel()
        }
    }

    private fun reloadThreads() {
        threadIds.clear()
        threadIds.addAll(threadsStore.getUidsForGroup(sourceId))
        setState(LoadState.LOADED)
        refreshViewModel()
    }

    override fun fetchItems() {
        threadsStore.notificationUpdates.addObserver(this) {
            onThreadsStateChanged(it)
        }

        viewModel.updates.addObserver(this) {
            onCacheUpdated(it)
        }
    }

    fun containsThreadId(id: String): Boolean {
        return threadIds.contains(id)
    }

    fun getThreadCount(): Int {
        return threadIds.size
    }

    protected fun buildItems(): List<FeedItem> {
        val arr = mutableListOf<FeedItem>()

        for (id in threadIds) {
            val thread = ModelCache.ThreadCache.instance.getById(id)
            val user = thread?.updateContext?.actorId?.let { ModelCache.UserCache.instance.getById(it) }
            val group = thread?.let { ModelCache.GroupCache.instance.getById(it.parentGroupId) }
            // Unread defaults to true when the thread is not cached or session.userId is null.
            val isUnread = thread?.let { t -> session.userId?.let { t.isUnreadForUser(it) } } ?: true
            // One row is added per id, even when the thread, user or group is missing from the
            // cache.
            arr.add(FeedItem.UserItem(id, thread, user, group, true, isUnread, true))
        }

        return arr
    }

    override fun load() {
        super.load()

        threadsStore.refresh()
    }

    override fun releaseResources() {
        threadsStore.notificationUpdates.removeObserver(this)
        viewModel.dispose()
    }

}
