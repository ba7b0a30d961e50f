/*
 * Holds a paged thread feed for one recipient and turns the loaded thread ids into list items.
 * Fetches run on workerThread: each one registers the ids it returns with a CacheSubscriptions
 * holder, then passes the result to the main looper, which merges the ids and rebuilds the items.
 * Cache updates, org changes and viewer loads rebuild the items, and every rebuild ends with a
 * notification on refreshEvent. A first page replaces the loaded ids, while loadMore appends the
 * next page using the cursor from the last response.
 */
package inbox

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.cache.ModelCache
import app.cache.ViewerRepository
import executor.MainHandler
import app.core.OrgStore
import app.core.WeakObserverList
import app.core.TimeFormatKt.formatIsoTimestamp
import app.core.TimeFormatKt.parseIsoTimestamp
import app.core.postNotify
import app.feed2.FeedItem
import app.feed2.Recipient
import app.ui.list.CacheSubscriptions
import com.zentelor.android.data.models.FeedResponse
import com.zentelor.android.data.models.User
import com.zentelor.android.ui.recyclerview.LoadState
import java.util.concurrent.Executor

class ThreadFeedViewModel(
    private val type: Recipient,
    private val feed: FeedSource,
    private val context: Context,
    private val workerThread: Executor,
    private val orgSelectionManager: OrgStore,
    private val viewerManager: ViewerRepository,
) : ViewModel(), ThreadListView {

    private val items = MutableLiveData<List<FeedItem>>(emptyList())
    private val loadState = MutableLiveData(LoadState.NOT_LOADED)
    private val mainHandler = MainHandler(context.mainLooper)
    private val stateHolder = CacheSubscriptions(
        ModelCache.ThreadCache.instance,
        ModelCache.UserCache.instance,
        ModelCache.GroupCache.instance,
        ModelCache.OrgCache.instance,
    )
    /**
     * Observers are notified through postNotify after each rebuild and after each fetch result.
     */
    private val refreshEvent = WeakObserverList<Unit>()
    /**
     * Accumulates thread ids across pages; a first page replaces them, and an org change clears
     * them. Because it is a set, a thread returned by two pages shows once.
     */
    private val loadedThreadIds = mutableSetOf<String>()
    /**
     * Set from the last response's oldest timestamp on the worker thread, and null when that
     * response or its timestamp is missing.
     */
    private var cursorTimestamp: Long? = null
    /**
     * False until a response reports more threads, and again after a failed fetch, so loadMore
     * does nothing then.
     */
    private var hasMore: Boolean = false

    /**
     * Empty before the first rebuild.
     */
    override fun getItems(): List<FeedItem> = items.value.orEmpty()

    /**
     * Fetches the first page again, so threads that arrived since show at the top.
     */
    override fun refresh() {
        fetch(null)
    }

    /**
     * The cursor is taken when the fetch is asked for, so a refresh queued behind another fetch
     * still asks for the first page.
     */
    private fun fetch(cursor: Long?) {
        setLoadState(LoadState.LOADING)
        workerThread.execute { fetchFromWorker(cursor) }
    }

    override fun getRefreshEvents(): WeakObserverList<Unit> = refreshEvent

    /**
     * True for any id currently held in loadedThreadIds.
     */
    override fun isThreadHidden(threadID: String): Boolean = threadID in loadedThreadIds

    override fun loadMore() {
        if (hasMore) fetch(cursorTimestamp)
    }

    override fun hasMore(): Boolean = hasMore

    init {
        stateHolder.updates.addObserver(this) { onStoreEvent(it) }
        orgSelectionManager.orgIdUpdates.addObserver(this) { onOrgChanged(it) }

        // Only a ByUserId recipient subscribes to a user: if that user is the current viewer, the
        // viewer repository's updates are observed; otherwise the uid is added to the cache
        // subscriptions.
        val userId = (type as? Recipient.ByUserId)?.userId
        if (userId != null) {
            val user = viewerManager.getViewer()
            if (user?.uid == userId) {
                viewerManager.getUpdates().addObserver(this) { onViewerLoaded(it) }
            } else {
                stateHolder.userUids.add(userId)
            }
        }
    }

    /**
     * A null event has no cache, so no branch runs. Every matched branch ends with a rebuild and a
     * refresh notification.
     */
    private fun onStoreEvent(event: CacheSubscriptions.UpdateEvent<*>?) {
        val cache = event?.cache
        when {
            cache == ModelCache.ThreadCache.instance -> {
                rebuildItems()
                refreshEvent.postNotify()
            }
            cache == ModelCache.UserCache.instance ||
                cache == ModelCache.OrgCache.instance -> {
                rebuildItems()
                refreshEvent.postNotify()
            }
            cache == ModelCache.GroupCache.instance -> {
                // The feed's group changed: also fetch the user who archived it and its linked space
                val feedUid = (type as? Recipient.ByUid)?.uid
                // The cache matched the group cache instance, so event is non-null here, and only
                // events that include the feed's own group uid add subscriptions.
                if (feedUid != null && feedUid in event!!.uids) {
                    val group = ModelCache.GroupCache.instance.getById(feedUid)
                    group?.archivedByUserID?.let { stateHolder.userUids.add(it) }
                    group?.archivalLinkedSpaceID?.let { stateHolder.groupUids.add(it) }
                }
                rebuildItems()
                refreshEvent.postNotify()
            }
        }
    }

    /**
     * Clearing the ids first means a failed refresh leaves an empty list, not threads from the
     * previous org.
     */
    private fun onOrgChanged(@Suppress("UNUSED_PARAMETER") orgID: String?) {
        loadedThreadIds.clear()
        refresh()
    }

    private fun onViewerLoaded(@Suppress("UNUSED_PARAMETER") user: User?) {
        rebuildItems()
        refreshEvent.postNotify()
    }

    /**
     * Iterates the set in insertion order and adds an item even when the thread is not yet cached,
     * with a null thread, author and group. A later thread cache event then rebuilds the item with
     * the cached data. items.value uses LiveData's setValue, which must run on the main thread.
     */
    private fun rebuildItems() {
        val newItems = ArrayList<FeedItem>(loadedThreadIds.size)

        for (uid in loadedThreadIds) {
            val thread = ModelCache.ThreadCache.instance.getById(uid)
            val group = thread?.parentGroupId?.let { ModelCache.GroupCache.instance.getById(it) }
            val author = thread?.actorId?.let { ModelCache.UserCache.instance.getById(it) }
            newItems.add(FeedItem.ThreadItem(uid, thread, author, group))
        }

        items.value = newItems
    }

    private fun fetchFeedPage(cursor: Long?) {
        // A null cursor becomes an empty string, which the feed request receives for a first page.
        val cursorIso = cursor?.let { formatIsoTimestamp(it) } ?: ""
        // A first page asks for at least as many threads as are loaded, so it can replace them all.
        val firstPage = cursor == null
        // For example, with 35 ids loaded the first page asks for 35, with 5 loaded it asks for
        // MAX_PAGE_SIZE, 20, and a later page always asks for 20.
        val response = feed.fetchFeed(type, if (firstPage) maxOf(MAX_PAGE_SIZE, loadedThreadIds.size) else MAX_PAGE_SIZE, cursorIso)
        cursorTimestamp = response?.oldestTimestamp?.let { parseIsoTimestamp(it) }
        hasMore = response?.hasMore ?: false
        val threads = response?.threads
        val uids = threads?.map { it.uid } ?: emptyList()

        // Actor, update actor, parent group and thread ids are added before dispatchPending is
        // called, and only when the response has a thread list.
        stateHolder.apply {
            threads?.let { threadList ->
                userUids.addAll(threadList.map { it.actorId })
                userUids.addAll(threadList.mapNotNull { it.updateContext.actorId })
                groupUids.addAll(threadList.map { it.parentGroupId })
                threadUids.addAll(threadList.map { it.uid })
                dispatchPending()
            }
        }

        // Ids, items and load state are only updated on the main looper.
        mainHandler.execute { postFeedResponse(response, firstPage, uids) }
    }

    private fun postFeedResponse(response: FeedResponse?, firstPage: Boolean, uids: List<String>) {
        // A failed first page (null response) keeps the current ids. Its uids are empty, so
        // nothing is added either.
        if (firstPage && response != null) loadedThreadIds.clear()
        loadedThreadIds.addAll(uids)
        onFeedResponse(response)
    }

    /**
     * Runs on workerThread, so it must not touch the LiveData fields directly.
     */
    private fun fetchFromWorker(cursor: Long?) {
        fetchFeedPage(cursor)
    }

    private fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    private fun onFeedResponse(response: FeedResponse?) {
        rebuildItems()

        // Only a null response counts as a failure. An empty thread list still ends in LOADED.
        val newState = if (response == null) LoadState.FAILED else LoadState.LOADED
        setLoadState(newState)

        refreshEvent.postNotify()
    }

    companion object Factory {
        /**
         * Page size for later pages and the lower bound for a first page.
         */
        private const val MAX_PAGE_SIZE = 20
    }
}
