/*
 * Keeps the ordered uids of unread threads from NotificationStore and turns the first shownCount
 * of them into CommentItem rows, using the thread, user and group caches. A store update runs
 * rebuild, which reloads the uids, subscribes to their cache entries and publishes. A cache update
 * only republishes. Each publish sets the LiveData and then fires refreshEvents. loadMore widens
 * the window by PAGE_SIZE.
 */
package inbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cache.ModelCache
import app.cache.NotificationStore
import app.core.OrgStore
import app.core.WeakObserverList
import app.feed2.FeedItem
import app.ui.list.CacheSubscriptions

/**
 * Unread ("important") notifications, one row per thread, newest store order first. The full list
 * is paged locally; the inbox shows only the first few rows as a preview.
 */
class UnreadNotificationsViewModel(
    private val store: NotificationStore,
    private val orgSelectionManager: OrgStore,
) : ViewModel(), NotificationListState {

    private val threads = MutableLiveData<List<FeedItem>>(emptyList())
    private val refreshEvents = WeakObserverList<Unit>()
    private val subscriptions = CacheSubscriptions(
        ModelCache.ThreadCache.instance,
        ModelCache.UserCache.instance,
        ModelCache.GroupCache.instance,
    )
    private var shownCount = PAGE_SIZE
    private var threadIds: List<String> = emptyList()

    init {
        store.notificationUpdates.addObserver(this) { rebuild() }
        subscriptions.updates.addObserver(this) { publish() }
        // Only resets the window without publishing, so the rows shrink at the next rebuild or
        // cache update.
        orgSelectionManager.orgIdUpdates.addObserver(this) { shownCount = PAGE_SIZE }
    }

    fun getThreads(): LiveData<List<FeedItem>> = threads

    fun loadThreads() {
        store.refresh()
    }

    fun loadMore() {
        shownCount += PAGE_SIZE
        publish()
    }

    /**
     * Example: 45 uids with shownCount 40 gives true; after one more loadMore, shownCount is 60
     * and this gives false.
     */
    fun hasMore(): Boolean = threadIds.size > shownCount

    override fun getItems(): List<FeedItem> = threads.value.orEmpty()

    override fun refresh() {
        loadThreads()
    }

    override fun getRefreshEvents(): WeakObserverList<Unit> = refreshEvents

    /**
     * True for any uid in the full list, including threads beyond the shown window.
     */
    override fun isThreadHidden(threadID: String): Boolean = threadID in threadIds

    override fun getPreviewItems(): List<FeedItem> = getItems().take(PREVIEW_SIZE)

    /**
     * True from four uids up, meaning more than the three-row preview exists.
     */
    override fun hasMinimumItems(): Boolean = threadIds.size > PREVIEW_SIZE

    private fun rebuild() {
        threadIds = store.getUidsForGroup(null).toList()
        subscriptions.setThreadUids(threadIds)
        // Threads missing from the cache are skipped here, yet publish still gives them a row,
        // with a null thread, user and group.
        threadIds.mapNotNull { ModelCache.ThreadCache.instance.getById(it) }.forEach { thread ->
            subscriptions.addAllGroupUids(listOf(thread.parentGroupId))
            thread.updateContext.actorId?.let { subscriptions.addAllUserUids(listOf(it)) }
        }
        subscriptions.dispatchPending()
        publish()
    }

    private fun publish() {
        // Rows follow the store's uid order. A window larger than the list just yields every uid.
        threads.value = threadIds.take(shownCount).map { uid ->
            val thread = ModelCache.ThreadCache.instance.getById(uid)
            val user = thread?.updateContext?.actorId?.let { ModelCache.UserCache.instance.getById(it) }
            val group = thread?.let { ModelCache.GroupCache.instance.getById(it.parentGroupId) }
            FeedItem.CommentItem(uid, thread, user, group)
        }
        refreshEvents.notifyObservers(Unit)
    }

    override fun onCleared() {
        store.notificationUpdates.removeObserver(this)
        subscriptions.updates.removeObserver(this)
        orgSelectionManager.orgIdUpdates.removeObserver(this)
        subscriptions.dispose()
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val PREVIEW_SIZE = 3
    }
}
