/*
 * Keeps a local store of recent searches in step with the server through the threads API. A new
 * search is saved locally as NOT_UPLOADED and then uploaded. On success the entry is replaced by
 * one keyed with the server's ID and marked UPLOADED, and entries still NOT_UPLOADED are retried
 * when the repository is created. syncSearches overwrites the store with the server's list and
 * notifies syncSucceeded. removeSearch deletes on the server before deleting locally, and notifies
 * syncFailed if the call fails.
 */
package search

import app.api.BaseResponseCallback
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import com.zentelor.android.data.models.RecentSearch
import com.zentelor.android.data.models.SearchResultType
import com.zentelor.android.data.models.randomUUID
import app.core.WeakObserverList
import app.core.TimeFormatKt.nowIsoTimestamp
import app.store.ModelStore

class RecentSearchRepository : org.koin.core.component.KoinComponent {
    /**
     * Resolved from Koin on first use, which is the first upload or request, possibly during init
     * if pending entries exist.
     */
    private val searchApi: ThreadsAPI by lazy { getKoin().get<ThreadsAPI>(ThreadsAPI::class, null, null) }
    private val recentSearchStore = ModelStore<RecentSearch>("RecentSearchesStore", RecentSearch::class.java)
    /**
     * Observers get Unit; syncSucceeded fires after a server list replaces the store, syncFailed
     * only when a server delete fails.
     */
    val syncSucceeded = WeakObserverList<Unit>()
    val syncFailed = WeakObserverList<Unit>()

    init {
        retryPendingUploads()
    }

    // Delete all recent searches we have saved locally
    private fun clearAll() {
        recentSearchStore.allModels.forEach {
            recentSearchStore.remove(it.uid)
        }
    }

    // Retry failed attempts to upload recent searches
    private fun retryPendingUploads() {
        // Entries without a searchResultID are skipped, since there is nothing to send for them.
        recentSearchStore.allModels
            .filter { it.status == RecentSearch.UploadStatus.NOT_UPLOADED }
            .forEach { recentSearch ->
                recentSearch.searchResultID?.let { uploadSearch(it, recentSearch.searchResultType) }
            }
    }

    // Upload individual recent search
    private fun uploadSearch(
        searchResultID: String,
        searchResultType: SearchResultType
    ) {
        // The type is sent as its enum name in lower case, e.g. THREAD becomes "thread".
        searchApi.addRecentSearch(searchResultID, searchResultType.toString().toLowerCase())
            .enqueue(object: BaseResponseCallback<String>() {
                // A non-success result changes nothing, so the entry stays NOT_UPLOADED and is
                // retried the next time the repository is created.
                override fun onResult(result: Result<String>) {
                    (result as? Result.Success)?.value?.let { searchID ->
                        val recentSearch = recentSearchStore.allModels.firstOrNull {
                            it.searchResultID == searchResultID
                        }

                        // If we found the search in the store
                        recentSearch?.let {
                            // Remove the old search
                            recentSearchStore.remove(it.uid)

                            // Add a new one with the UID returned by the back end
                            val newSearch = RecentSearch(
                                uid = searchID,
                                searchResultID = searchResultID,
                                null,
                                createdAt = nowIsoTimestamp(),
                                searchResultType = searchResultType,
                                status = RecentSearch.UploadStatus.UPLOADED
                            )

                            recentSearchStore.put(newSearch, newSearch.uid)
                        }
                    }
                }

            })
    }

    // Persist a new search
    private fun saveSearch(
        searchResultID: String,
        searchResultType: SearchResultType
    ) {
        // Removing any earlier entry for the same result means searching it again moves it to the
        // top with a fresh createdAt instead of adding a duplicate.
        recentSearchStore.allModels.firstOrNull { it.searchResultID == searchResultID }?.let {
            recentSearchStore.remove(it.uid)
        }

        val search = RecentSearch(
            uid = randomUUID(),
            searchResultID = searchResultID,
            null,
            createdAt = nowIsoTimestamp(),
            searchResultType = searchResultType,
            status = RecentSearch.UploadStatus.NOT_UPLOADED
        )

        recentSearchStore.put(search, search.uid)
    }

    // Replace the local searches with the list from the server
    private fun markUploaded(recentSearches: List<RecentSearch>) {
        // Every local entry, including ones still NOT_UPLOADED, is dropped before the server list
        // is stored.
        clearAll()

        recentSearches.forEach {
            it.status = RecentSearch.UploadStatus.UPLOADED
            recentSearchStore.put(it, it.uid)
        }
    }

    fun getRecentSearches(): List<RecentSearch> {
        // Newest first, comparing createdAt as strings, which matches time order for ISO
        // timestamps written in one format.
        return recentSearchStore.allModels.sortedByDescending { it.createdAt }
    }

    fun syncSearches() {
        searchApi.getRecentSearches().enqueue(object : BaseResponseCallback<List<RecentSearch>>() {
            override fun onResult(result: Result<List<RecentSearch>>) {
                (result as? Result.Success)?.let {
                    it.value?.let { serverRecentSearches ->
                        markUploaded(serverRecentSearches)
                        syncSucceeded.notifyObservers(Unit)
                    }
                }
            }
        })
    }

    fun removeSearch(searchResultID: String) {
        // If no local entry has this searchResultID, no request is made and no observer is
        // notified.
        recentSearchStore.allModels.firstOrNull { it.searchResultID == searchResultID }?.let { searchToRemove ->
            searchApi.removeRecentSearch(searchToRemove.uid)
                .enqueue(object: StandardResponseCallback(){
                    override fun onResult(result: Result<Unit>) {
                        (result as? Result.Success)?.let {
                            recentSearchStore.remove(searchToRemove.uid)
                            // Fetching the list again after a successful delete is what makes
                            // syncSucceeded fire for observers.
                            syncSearches()
                        } ?: run {
                            // On error, notify the failure observers
                            syncFailed.notifyObservers(Unit)
                        }
                    }
                })
        }
    }

    fun addSearch(searchResultID: String, type: SearchResultType) {
        // Saved before uploading so the search shows at once and is kept for retry if the upload
        // fails.
        saveSearch(searchResultID, type)
        uploadSearch(searchResultID, type)
    }
}
