/*
 * Keeps an in-memory map from uid to model for each kind of model and fetches missing or outdated
 * models through the network API. getById answers from the map at once, and on a miss or an
 * invalidated entry it starts a fetch through fetchUids and fetchFromNetwork. Each typed cache's
 * fetchFromNetwork calls onFetched when the request finishes, which clears the in-flight marks and
 * stores the models with putModels. putModels sends each stored batch to the updates observers.
 * Some caches also subscribe to data streams in their init blocks, and the companion clears or
 * invalidates the six caches together.
 */
package app.cache

import app.api.BaseResponseCallback
import app.api.DataStreamRegistry
import app.api.Result
import app.api.ThreadsAPI
import app.core.WeakObserverList
import com.squareup.moshi.Moshi
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.File
import com.zentelor.android.data.models.Group
import com.zentelor.android.data.models.Org
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.data.models.User
import com.zentelor.android.data.models.UserList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * In-memory cache layer between the APIs and the data streams. Fetches items via
 * the APIs for threads, orgs, files, groups, users and user lists. The cache maintains and
 * serves a dictionary of uid to model. The cache is refreshed when updates come in to
 * groups, threads, users and requests. When the caller requests a model that doesn't exist, the cache
 * begins an async fetch and notifies observers when the models have been fetched.
 */
@Suppress("LeakingThis")
abstract class ModelCache<Model : ExpandableItem<Model>> : KoinComponent {
    protected val repository: ThreadsAPI by inject()

    @Suppress("UNUSED")
    private val moshi: Moshi by inject()

    /**
     * Holds at most one model per uid; putModels replaces an entry unless the cached model is more
     * expanded, and clear empties it.
     */
    private val itemsByUid: MutableMap<String, Model> = mutableMapOf()

    /**
     * Uids with a request in flight, added by fetchUids and removed by onFetched, so getById and
     * fetchMissing don't request a pending uid again.
     */
    private var  fetchingIds = mutableSetOf<String>()
    /**
     * Uids whose cached model is still served but should be refetched on the next getById;
     * refreshIds replaces the whole set, and putModels removes each uid it receives.
     */
    private var invalidatedIds = mutableSetOf<String>()
    val updates = WeakObserverList<Collection<Model>>()

    /**
     * Returns a snapshot copy, so callers can iterate it while the map changes.
     */
    val all: List<Model>
        get () = itemsByUid.values.toList()

    /**
     * Skips empty batches so observers are only notified when something was stored.
     */
    private fun emitUpdates(updates: Collection<Model>) {
        if (updates.isNotEmpty()) {
            this.updates.postNotify(updates)
        }
    }

    /**
     * Example: the cache holds a fully expanded A, and the batch has a less expanded A and a new
     * B. B is stored and emitted, while A keeps its cached value and is refetched.
     */
    fun putModels(models: Collection<Model>) {
        val staleIncomingIds = mutableListOf<String>()
        val modelsToUpdate = mutableListOf<Model>()

        models.forEach { incomingObj ->
            invalidatedIds.remove(incomingObj.uid)

            // If the cached object is more expanded than the incoming one, refetch it instead
            val existingObj = itemsByUid[incomingObj.uid]
            // Storing the less expanded copy would drop detail that callers already rely on, so
            // the cached copy stays and a full copy is requested.
            if (existingObj != null && existingObj.isMoreExpandedThan(incomingObj)) {
                staleIncomingIds.add(incomingObj.uid)
                return@forEach
            } else {
                itemsByUid[incomingObj.uid] = incomingObj
                modelsToUpdate.add(incomingObj)
            }
        }

        emitUpdates(modelsToUpdate)
        // fetchUids returns at once when the list is empty, so most batches cause no request.
        fetchUids(staleIncomingIds)
    }

    fun clear() {
        itemsByUid.clear()
    }

    /**
     * Marks the uids as in flight before the request starts, so a getById before the response
     * doesn't fetch again. fetchUids itself does not skip pending uids; getById and fetchMissing
     * check fetchingIds first.
     */
    fun fetchUids(uids: List<String>) {
        if (uids.isEmpty()) {
            return
        }

        fetchingIds.addAll(uids)
        fetchFromNetwork(uids)
    }

    /**
     * Implementations pass the same uid list to onFetched when the request finishes; uids that
     * never reach onFetched stay in fetchingIds and getById won't request them again.
     */
    abstract fun fetchFromNetwork(uids: List<String>)

    /**
     * Returns null on a miss, and the model later arrives through updates. Example: the first call
     * for "x" returns null and fetches, and a second call before the response returns null without
     * a new request.
     */
    fun getById(id: String): Model? {
        // If a model exists, return it immediately and get an update if it's invalidated.
        itemsByUid[id]?.let {
            if (invalidatedIds.contains(id) && !fetchingIds.contains(id)) {
                fetchUids(listOf(id))
            }

            return it
        }

        // If nothing is found, then we should fetch it.
        if (!fetchingIds.contains(id)) {
            fetchUids(listOf(id))
        }
        return null
    }

    fun refreshIds() {
        // Mark all cached ids as invalidated. They are still served, and are silently
        // refreshed the next time they are requested.
        invalidatedIds = itemsByUid.keys.toMutableSet()
    }

    /**
     * Clears the in-flight mark for every requested uid, including ones the response left out or
     * a failed fetch (null models) did not bring, so a later getById can request them again. Only
     * non-null models are stored.
     */
    fun onFetched(fetchIds: List<String>, models: Collection<Model?>?) {
        fetchIds.forEach {
            fetchingIds.remove(it)
        }

        // A failed fetch passes null, so nothing is stored, but the uids are still cleared above.
        models?.let {
            putModels(it.filterNotNull())
        }
    }

    /**
     * Example: ids ["a", "a", "b"] with "b" cached fetch only ["a"]; toSet removes the duplicate.
     */
    fun fetchMissing(ids: Collection<String>) {
        fetchUids(ids.toSet().filter { !fetchingIds.contains(it) && !itemsByUid.containsKey(it) })
    }

    /**
     * Only uids already cached are touched. A null value means the stream reported a change
     * without a model, so that uid is refetched. Example: {a: A2, b: null, z: Z} with a and b
     * cached stores A2, refetches b and ignores z.
     */
    fun putModelMap(models: Map<String, Model?>) {
        val incoming = mutableListOf<Model>()
        val stale = mutableListOf<String>()

        models.forEach { (key, model) ->
            if (!itemsByUid.containsKey(key)) {
                // If we don't have the item in the cache, then don't worry about it.
                return@forEach
            }
            if (model != null) {
                incoming.add(model)
            } else {
                stale.add(key)
            }
        }

        putModels(incoming)
        fetchUids(stale)
    }

    /**
     * Typed implementations of [ModelCache].
     */
    object ThreadCache : ModelCache<ExpandedThread>() {
        /**
         * Exposes the singleton to Java callers as a static field.
         */
        @JvmField val instance = this
        /**
         * Runs on first access of the object and registers this cache as the owner of each stream
         * observer.
         */
        init {
            get<DataStreamRegistry>().apply {
                threadsStream.onUpdate.addObserver(this@ThreadCache) { data -> onThreadsMap(data) }
                groupMembershipStream.onUpdate.addObserver(this@ThreadCache) { data -> onGroupUpdated(data) }
                requestCreatedStream.onUpdate.addObserver(this@ThreadCache) { data -> onRequestAdded(data) }
                requestDeletedStream.onUpdate.addObserver(this@ThreadCache) { data -> onRequestUpdated(data) }
                requestUpdatedStream.onUpdate.addObserver(this@ThreadCache) { data -> onRequestItemFetched(data) }
            }
        }

        /**
         * Null or empty stream payloads are ignored.
         */
        private fun onThreadsMap(data: Map<String, ExpandedThread>?) {
            if (data != null && data.isNotEmpty()) {
                putModelMap(data)
            }
        }

        private fun onGroupUpdated(groupId: String) {
            // Refetches only the cached threads whose parent group matches; threads not in the
            // cache are not looked up.
            fetchUids(all.filter { groupId == it.parentGroupId }.map { it.uid })
        }

        // Ensure we always have up-to-date user request data.
        private fun onRequestAdded(data: Map<String, RequestItem>) {
            // Only the first request in the map is used for its thread id.
            fetchUids(listOf(data.values.first().threadId))
        }

        private fun onRequestUpdated(data: Map<String, RequestItem>) {
            // Registered on the request-deleted stream.
            fetchUids(listOf(data.values.first().threadId))
        }

        private fun onRequestItemFetched(dataRaw: Map<String, Any>) {
            // Expects a "requestItem" entry holding a map with a "threadID" string; if either is
            // missing or has another type, the cast throws.
            val data = dataRaw["requestItem"] as Map<*, *>

            fetchUids(listOf(data["threadID"] as String))
        }

        override fun fetchFromNetwork(uids: List<String>) {
            // The thread response is a map keyed by uid, so only its values are handed to
            // onFetched.
            repository.getThreadsByID(uids).enqueue(object : BaseResponseCallback<Map<String, ExpandedThread>>() {
                override fun onResult(result: Result<Map<String, ExpandedThread>>) {
                    onFetched(uids, result.getOrNull()?.values)
                }
            })
        }
    }

    object UserCache : ModelCache<User>() {
        @JvmField val instance = this
        init {
            get<DataStreamRegistry>().apply {
                usersStream.onUpdate.addObserver(this@UserCache) { data -> onUsersUpdated(data) }
            }
        }

        private fun onUsersUpdated(data: Map<String, User>?) {
            if (data != null && data.isNotEmpty()) {
                putModelMap(data)
            }
        }

        override fun fetchFromNetwork(uids: List<String>) {
            repository.getUsersByID(uids).enqueue(object : BaseResponseCallback<List<User>>() {
                override fun onResult(result: Result<List<User>>) {
                    onFetched(uids, result.getOrNull())
                }
            })
        }

        /**
         * Bulk load that goes straight to putModels without marking or clearing fetchingIds; a
         * failed result leaves the cache unchanged.
         */
        fun refreshUsers() {
            repository.getAllInteractableUsers().enqueue(object : BaseResponseCallback<List<User>>() {
                override fun onResult(result: Result<List<User>>) {
                    result.getOrNull()?.let {
                        putModels(it)
                    }
                }
            })
        }
    }

    object GroupCache : ModelCache<Group>() {
        @JvmField val instance = this
        init {
            get<DataStreamRegistry>().apply {
                groupsStream.onUpdate.addObserver(this@GroupCache) { data -> onGroupsUpdated(data) }
            }
        }

        private fun onGroupsUpdated(data: Map<String, Group>?) {
            if (data != null && data.isNotEmpty()) {
                putModelMap(data)
            }
        }

        override fun fetchFromNetwork(uids: List<String>) {
            repository.getGroupsById(uids).enqueue(object : BaseResponseCallback<List<Group>>() {
                override fun onResult(result: Result<List<Group>>) {
                    onFetched(uids, result.getOrNull())
                }
            })
        }

        /**
         * Loads the groups returned by getMyGroups into the cache the same way refreshUsers loads
         * users.
         */
        fun refreshGroups() {
            repository.getMyGroups().enqueue(object : BaseResponseCallback<List<Group>>() {
                override fun onResult(result: Result<List<Group>>) {
                    result.getOrNull()?.let {
                        putModels(it)
                    }
                }
            })
        }
    }

    /**
     * Subscribes to no stream, so orgs enter only through fetches or direct putModels calls.
     */
    object OrgCache : ModelCache<Org>() {
        @JvmField val instance = this
        override fun fetchFromNetwork(uids: List<String>) {
            repository.getOrgsById(uids).enqueue(object : BaseResponseCallback<List<Org>>() {
                override fun onResult(result: Result<List<Org>>) {
                    onFetched(uids, result.getOrNull())
                }
            })
        }
    }

    object UserListCache : ModelCache<UserList>() {
        @JvmField val instance = this
        /**
         * initialized is set only after a successful response, so calls before then or after a
         * failure start another request.
         */
        fun refreshOnce() {
            if (initialized) return

            repository.getUserLists().enqueue(object : BaseResponseCallback<List<UserList>>() {
                override fun onResult(result: Result<List<UserList>>) {
                    result.getOrNull()?.let {
                        putModels(it)
                        initialized = true
                    }
                }
            })
        }

        /**
         * Reset by clearAll so that refreshOnce loads again after a clear.
         */
        var initialized = false

        override fun fetchFromNetwork(uids: List<String>) {
            repository.getUserListsFromIds(uids).enqueue(object : BaseResponseCallback<List<UserList>>() {
                override fun onResult(result: Result<List<UserList>>) {
                    onFetched(uids, result.getOrNull())
                }
            })
        }
    }

    object FileCache : ModelCache<File>() {
        @JvmField val instance = this
        override fun fetchFromNetwork(uids: List<String>) {
            repository.getFilesByID(uids).enqueue(object : BaseResponseCallback<Map<String, File>>() {
                override fun onResult(result: Result<Map<String, File>>) {
                    onFetched(uids, result.getOrNull()?.values)
                }
            })
        }
    }

    companion object {
        /**
         * Lazy, so the cache objects and their stream subscriptions are not set up until clearAll
         * or refreshAll first runs.
         */
        private val allCaches: List<ModelCache<*>> by lazy {
            listOf(ThreadCache, UserCache, GroupCache, OrgCache, UserListCache, FileCache)
        }

        fun clearAll() {
            allCaches.forEach {
                it.clear()
            }
            UserListCache.initialized = false
        }

        /**
         * Starts no requests; each cached model is refetched the next time getById asks for it.
         */
        fun refreshAll() {
            allCaches.forEach {
                it.refreshIds()
            }
        }
    }
}
