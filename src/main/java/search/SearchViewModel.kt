/*
 * Drives a search list for one result type by merging local fuzzy matches over cached users and
 * groups with thread and space matches from search responses delivered through a debouncer. search
 * records the query, publishes fuzzy matches at once and submits the query; onSearchResponse
 * applies only responses for the current query, after which updateResults rebuilds the list. An
 * empty query shows recent searches instead, capped until loadMore lifts the cap. Thread or group
 * cache updates and history syncs each trigger a rebuild, and the IDs of listed results are added
 * to the cache subscriptions.
 */
package search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.cache.ModelCache.GroupCache
import app.cache.ModelCache.ThreadCache
import app.cache.ModelCache.UserCache
import com.zentelor.android.data.models.SearchResultResponse
import com.zentelor.android.data.models.SearchResultType
import com.zentelor.android.ui.recyclerview.LoadState
import app.core.FrecencyRanker
import app.core.FuzzySearch
import app.ui.list.CacheSubscriptions
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchViewModel(val searchType: SearchResultType) : ViewModel(), KoinComponent {
    /**
     * Set true only by search with an empty string; until then updateResults takes the query
     * branch, so recent searches appear only after search("") is called.
     */
    private var queryEmpty = false
    private val historyRepo: RecentSearchRepository by inject()
    private val searchCache: SearchStore by inject()

    private val debouncer = Debouncer()
    /**
     * Tracks the thread, group and user IDs the list depends on; IDs are added in
     * buildRecentSearches and applyResponse, and its updates feed onSearchStateChanged.
     */
    private val searchStore = CacheSubscriptions(ThreadCache, GroupCache, UserCache)

    private var query: String = ""
    val results = MutableLiveData<List<SearchItem>>()
    val loadState = MutableLiveData<LoadState>()

    /**
     * Space and thread IDs from the latest successful response; applyResponse replaces both lists
     * each time, so they hold one response's matches rather than an accumulation.
     */
    private val spaceIds = ArrayList<String>()
    private val threadIds = ArrayList<String>()


    /**
     * The same ranker is passed to every fuzzy search and receives selections from onItemSelected.
     */
    private val recentActions = FrecencyRanker(searchCache)
    /**
     * Fuzzy matches from the latest non-empty search; ALL mode lists them first and drops response
     * spaces whose uid they already contain.
     */
    private var searchResults: List<SearchItem> = listOf()

    /**
     * Cap on recent-search rows; loadMore sets it to null when the query is empty and nothing else
     * assigns it, so the full history stays shown afterwards.
     */
    private var limit: Int? = 5

    /**
     * Observers are registered against this instance so onCleared can remove them; the final
     * updateResults publishes a list before any search runs.
     */
    init {
        setLoadState(LoadState.NOT_LOADED)
        debouncer.responses.addObserver(this) {
            this@SearchViewModel.onSearchResponse(it)
        }
        searchStore.updates.addObserver(this) {
            this@SearchViewModel.onSearchStateChanged(it)
        }
        historyRepo.syncSucceeded.addObserver(this) {
            onHistoryChanged(it)
        }
        updateResults()
    }

    /**
     * User cache updates are ignored here; only thread and group updates rebuild the list.
     */
    private fun onSearchStateChanged(update: CacheSubscriptions.UpdateEvent<*>?) {
        when (update?.cache) {
            is ThreadCache, is GroupCache -> updateResults()
            else -> Unit
        }
    }

    private fun onHistoryChanged(unit: Unit) {
        updateResults()
    }

    /**
     * Base for a larger page: the longer of the two match lists, so the next request covers both.
     */
    private fun getLoadedCount(): Int {
        return maxOf(spaceIds.size, threadIds.size)
    }

    private fun buildSpaceItems(): List<SearchItem> {
        return spaceIds.map { id ->
            val space = GroupCache.getById(id)
            SearchItem.SearchTextItem(
                uid = id,
                title = space?.name,
                subtitle = space?.displayDescription(),
                imageUrl = space?.orgName(),
                isSelected = false
            )
        }
    }

    /**
     * A missing thread still yields an item with null thread and group; the parent group is looked
     * up only for a known, non-direct thread, where the smart cast makes parentId reachable.
     */
    private fun buildThreadItems(): List<SearchItem> {
        return threadIds.map { id ->
            val thread = ThreadCache.getById(id)
            val group = if (thread?.isDirect == false) {
                GroupCache.getById(thread.parentId)
            } else null

            SearchItem.ThreadItem(
                uid = id,
                thread = thread,
                group = group,
                query = thread?.orgName(),
                isSelected = false
            )
        }
    }

    private fun searchUsers(query: String): List<SearchItem> {
        return filterResults(query, SearchResultType.USER, recentActions)
    }

    /**
     * Build the list of recent-search items, limited to a given count.
     * When the user taps "Load more", call with limit = null to show all.
     */
    private fun buildRecentSearches(limit: Int?): List<SearchItem> {
        // Filtered by type unless the screen searches ALL; this filtered list also feeds the
        // subscription IDs below, so entries hidden beyond the limit are still subscribed.
        val recentSearches = historyRepo.getRecentSearches()
            .filter { it.searchResultType == searchType || searchType == SearchResultType.ALL }
        // Entries with a null ID or another result type map to null and are dropped by
        // filterNotNull; recent items are marked selected, unlike live results.
        var recentItems = recentSearches
            .map {
                when (it.searchResultType) {
                    SearchResultType.USER ->
                        it.searchResultID?.let { uid ->
                            SearchItem.UserItem(
                                uid,
                                UserCache.getById(uid),
                                true
                            )
                        }

                    SearchResultType.THREAD ->
                        it.searchResultID?.let { tid ->
                            val thread = ThreadCache.getById(tid)
                            val group = if (thread?.isDirect == false) {
                                GroupCache.getById(thread.parentId)
                            } else null

                            SearchItem.ThreadItem(
                                uid = tid,
                                thread = thread,
                                group = group,
                                query = thread?.orgName(),
                                isSelected = true
                            )
                        }

                    SearchResultType.GROUP ->
                        it.searchResultID?.let { gid ->
                            val group = GroupCache.getById(gid)
                            SearchItem.SearchTextItem(
                                uid = gid,
                                title = group?.name,
                                subtitle = group?.displayDescription(),
                                imageUrl = group?.orgName(),
                                isSelected = true
                            )
                        }

                    else -> null
                }
            }
            .filterNotNull()
            .toMutableList<SearchItem>()

        // This takes extra items & allows load more
        if (limit != null && recentItems.size > limit) {
            // For example, 7 entries with limit 5 become the first 5 plus a LoadMoreItem, 6 rows;
            // exactly 5 entries get no LoadMoreItem.
            recentItems = recentItems.subList(0, limit).toMutableList()
            recentItems.add(SearchItem.LoadMoreItem)
        }

        // sync cache
        searchStore.userUids.addAll(
            recentSearches
                .filter { it.searchResultType == SearchResultType.USER }
                .mapNotNull { it.searchResultID }
        )
        searchStore.threadUids.addAll(
            recentSearches
                .filter { it.searchResultType == SearchResultType.THREAD }
                .mapNotNull { it.searchResultID }
        )
        searchStore.groupUids.addAll(
            recentSearches
                .filter { it.searchResultType == SearchResultType.GROUP }
                .mapNotNull { it.searchResultID }
        )
        // Flushes the added IDs once all three sets are filled.
        searchStore.dispatchPending()

        return recentItems
    }

    /**
     * Only SearchTextItem entries are compared, so a user item with the same uid does not count.
     */
    private fun containsGroupUid(list: List<SearchItem>, uid: String): Boolean {
        return list.filterIsInstance<SearchItem.SearchTextItem>().any { it.uid == uid }
    }

    /**
     * Clears before adding so each response replaces the previous matches; a larger loadMore page
     * thus replaces rather than appends. Null match lists count as empty.
     */
    private fun applyResponse(response: SearchResultResponse) {
        setLoadState(LoadState.LOADED)
        threadIds.clear()
        spaceIds.clear()
        threadIds.addAll(response.threads?.matches ?: emptyList())
        spaceIds.addAll(response.spaces?.matches ?: emptyList())
        searchStore.threadUids.addAll(threadIds)
        searchStore.groupUids.addAll(spaceIds)
        searchStore.dispatchPending()

        updateResults()
    }

    private fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    /**
     * The fuzzy search results are cached and used alongside the inline search results.
     */
    private fun updateResults() {
        val newResults = mutableListOf<SearchItem>()

        // A header goes in only when recent items exist, so an empty history falls through to the
        // empty-state item below.
        if (queryEmpty) {
            val recentItems = buildRecentSearches(limit)
            if (recentItems.isNotEmpty()) {
                newResults.add(
                    0,
                    SearchItem.RecentSearchHeaderItem
                )
                newResults.addAll(recentItems)
            }
        }
        else {
            // THREAD and GROUP show only response matches, USER only fuzzy matches, and ALL
            // combines fuzzy results, response spaces not already among them, then threads.
            when (searchType) {
                SearchResultType.USER -> newResults.addAll(searchUsers(query))
                SearchResultType.THREAD -> newResults.addAll(buildThreadItems())
                SearchResultType.GROUP -> newResults.addAll(buildSpaceItems())
                SearchResultType.ALL -> {
                    newResults.addAll(searchResults)
                    newResults.addAll(buildSpaceItems().filter { !containsGroupUid(searchResults, it.uid) })
                    newResults.addAll(buildThreadItems())
                }

                else -> Unit
            }
            // Twenty or more rows get a LoadMoreItem, so 20 rows become 21 entries; the count
            // includes fuzzy matches as well as response matches.
            if (newResults.size >= 20) {
                newResults.add(SearchItem.LoadMoreItem)
            }
        }

        // The empty-state item carries the current query, which is empty when there are no recent
        // searches.
        if (newResults.size == 0) {
            newResults.add(
                SearchItem.EmptyStateItem(
                    query,
                    searchType
                )
            )
        }

        results.value = newResults
    }

    /**
     * Responses for any query other than the latest are dropped, so a slow reply to earlier text
     * cannot overwrite newer results.
     */
    private fun onSearchResponse(p: Pair<String, Result<*>>?) {
        val qry = p?.first ?: return
        if (qry != query) {
            return
        }

        when (val result = p.second) {
            is Result.Success -> {
                // A success with a null value returns without touching the list or load state.
                val data = result.value as SearchResultResponse? ?: return
                applyResponse(data)
            }

            else -> {
                // Any non-success result only marks the load as failed; the list already shown
                // stays in place.
                setLoadState(LoadState.FAILED)
            }
        }

    }

    fun onItemSelected(itemId: String, query: String) {
        recentActions.recordSelection(itemId, query)
    }

    /**
     * Reruns the current query with the default limit of 20, so a page enlarged by loadMore drops
     * back; an empty query reshows recent searches.
     */
    fun reload() {
        search(query)
    }

    /**
     * Perform a search by calling a debounce function.
     * The fuzzy search is performed on the submitted query and is performed synchronously.
     */
    fun search(query: String, limit: Int = 20) {
        // Set first so onSearchResponse compares incoming responses against this query.
        this.query = query
        if (query.isEmpty()) {
            // Any response that still arrives for earlier text fails the query check in
            // onSearchResponse, since query is now empty.
            debouncer.cancel()
            setLoadState(LoadState.NOT_LOADED)
            queryEmpty = true
            updateResults()
        } else {
            setLoadState(LoadState.LOADING)
            queryEmpty = false
            // Fuzzy matches are published directly, before any response; in ALL mode updateResults
            // later merges them with the response's spaces and threads.
            searchResults = filterResults(query, searchType, recentActions)
            results.value = searchResults

            debouncer.submit(
                query,
                limit
            )
        }
    }

    fun loadMore() {
        if (queryEmpty) {
            limit = null
            updateResults()
        } else {
            // Requests a larger page rather than the next one. For example, with 20 threads and 12
            // spaces loaded, the new limit is 40. The shown list stays until the larger page comes.
            setLoadState(LoadState.LOADING)
            debouncer.submit(query, getLoadedCount() + 20)
        }
    }

    /**
     * Detaches from the debouncer and history repository and disposes the cache subscriptions.
     */
    override fun onCleared() {
        super.onCleared()
        debouncer.responses.removeObserver(this)
        historyRepo.syncSucceeded.removeObserver(this)
        searchStore.dispose()
    }

    companion object {

        // Fuzzy-matches the cached users and groups for the given type against the query.
        private fun filterResults(
            s: String, type: SearchResultType, r: FrecencyRanker
        ): List<SearchItem> {
            // THREAD yields no candidates, so thread searches rely only on response matches; ALL
            // lists users before groups.
            val items = when (type) {
                SearchResultType.USER -> userItems()
                SearchResultType.THREAD -> emptyList()
                SearchResultType.GROUP -> groupItems()
                SearchResultType.ALL -> userItems() + groupItems()
            }
            val res = FuzzySearch.search(r, items, s)
            // Keeps only SearchItem entries from the fuzzy search output.
            return res.filterIsInstance<SearchItem>()
        }

        /**
         * Builds an unselected item for every cached group on each call, with the same fields as
         * buildSpaceItems so fuzzy and response items match.
         */
        private fun groupItems(): List<SearchItem> {
            return GroupCache.all.map {
                SearchItem.SearchTextItem(
                    uid = it.uid,
                    title = it.name,
                    subtitle = it.displayDescription(),
                    imageUrl = it.orgName(),
                    isSelected = false
                )
            }
        }

        /**
         * Builds an unselected item for every cached user on each call.
         */
        private fun userItems(): List<SearchItem> {
            return UserCache.all.map { user ->
                SearchItem.UserItem(
                    uid = user.uid,
                    user = user,
                    isSelected = false
                )
            }
        }
    }
}
