/*
 * Merges the header state, the recent thread feed and an optional important section into one
 * LiveData list, and keeps one combined load state alongside it. The view model subscribes at
 * construction to the sub-view-models, to the new-thread and deleted-thread streams, and to
 * template updates when a group is selected. Each of those signals either recomputes the load
 * state or triggers a refresh, and publishItems rebuilds the whole list every time. Loading only
 * starts on the first getFeedItems call while the state is still NOT_LOADED, and onCleared
 * unsubscribes every observer that was registered with this.
 */
package app.feed2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.DataStreamRegistry
import app.api.SocketManager
import app.cache.ThreadTemplateStore
import app.core.GettingStartedPrefs
import com.zentelor.android.data.models.DefaultThreadTemplate
import com.zentelor.android.data.models.ThreadWasDeleted
import com.zentelor.android.ui.recyclerview.LoadState
import org.koin.core.component.KoinComponent

class FeedListViewModel(private val headerViewModel: FeedState,
                        private val recentFeedViewModel: ThreadFeedViewModel,
                        private val threadViewModel: ImportantSection? = null) : ViewModel(), KoinComponent {

    /**
     * The SocketManager is resolved lazily from Koin; only its isConnected flag is read, in
     * refreshIfNeeded.
     */
    private val preferences: SocketManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<SocketManager>()
    }
    private val seenStore: GettingStartedPrefs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<GettingStartedPrefs>()
    }
    private val threadStore: DataStreamRegistry by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<DataStreamRegistry>()
    }

    private val groupRepo: ThreadTemplateStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ThreadTemplateStore>()
    }
    /**
     * Holds the list that publishItems replaces wholesale; it is never patched in place.
     */
    private val feedItems = MutableLiveData<List<FeedItem>>()

    private val loadState = MutableLiveData<LoadState>()

    /**
     * A ByUid feed type whose uid is the literal "-1" counts as no group selected, just like any
     * other feed type.
     */
    private fun isGroupSelected(): Boolean {
        return recentFeedViewModel.getFeedType() is Recipient.ByUid && (recentFeedViewModel.getFeedType() as Recipient.ByUid).uid != "-1"
    }

    /**
     * Stays null until the template store has prioritized templates; otherwise it holds at most
     * five, because of take(5).
     */
    private var templates: List<DefaultThreadTemplate>? = null

    /**
     * Because init leaves the state at NOT_LOADED, only the first call starts loading; after that
     * the state is LOADING or later, so repeated calls just return the same LiveData.
     */
    fun getFeedItems(): LiveData<List<FeedItem>> {
        if (loadState.value == LoadState.NOT_LOADED) {
            setLoadState(LoadState.LOADING)
            recentFeedViewModel.load()
            threadViewModel?.load()
        }
        return feedItems
    }

    fun getHeaderViewModel(): FeedState {
        return headerViewModel
    }

    fun getLoadState(): MutableLiveData<LoadState> {
        return loadState
    }

    /**
     * The card appears only once the recent feed has loaded and an update state exists that
     * seenStore still wants to show. When badgeFor returns a threshold, the thread count must not
     * exceed it: with a threshold of 3, two threads show the card and four threads give null.
     */
    private fun createBannerItem(): FeedItem.CountItem? {
        if (recentFeedViewModel.currentState() != LoadState.LOADED) {
            return null
        }
        val updateState = headerViewModel.getUpdateState()
        if (updateState == null || !seenStore.shouldShow(updateState)) {
            return null
        }
        val minCount = GettingStartedPrefs.badgeFor(updateState)
        return if (minCount == null || recentFeedViewModel.getThreadCount() <= minCount) GettingStartedPrefs.cardFor(
                updateState
        ) else null
    }

    /**
     * LOADED needs the recent feed loaded and the important section either absent or loaded; a
     * failure in either gives FAILED. In any other mix, such as one side still loading, the state
     * is left alone and nothing is published.
     */
    private fun updateLoadState() {
        if (recentFeedViewModel.currentState() == LoadState.LOADED && (threadViewModel == null || threadViewModel.currentState() == LoadState.LOADED)) {
            setLoadState(LoadState.LOADED)
            publishItems()
        } else if (recentFeedViewModel.currentState() == LoadState.FAILED || (threadViewModel != null && threadViewModel.currentState() == LoadState.FAILED)) {
            setLoadState(LoadState.FAILED)
            publishItems()
        }
    }

    private fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    /**
     * Header, recent and thread signals all carry Unit and simply funnel into updateLoadState.
     */
    private fun onHeaderUpdated(unit: Unit) {
        updateLoadState()
    }

    private fun onRecentUpdated(unit: Unit) {
        updateLoadState()
    }

    private fun onThreadsUpdated(unit: Unit) {
        updateLoadState()
    }

    /**
     * Any change to the new-threads map refreshes without switching the state to LOADING.
     */
    private fun onThreadMapUpdated(map: Map<*, *>) {
        refresh(false)
    }

    /**
     * A deletion refreshes only when the thread appears in the recent feed or in the important
     * section.
     */
    private fun onThreadDeleted(deleted: ThreadWasDeleted) {
        if (recentFeedViewModel.containsThread(deleted.threadID)) {
            refresh(false)
        } else if (threadViewModel != null && threadViewModel.containsThreadId(deleted.threadID)) {
            refresh(false)
        }
    }

    /**
     * Rereads the store instead of trusting the signal; this observer stays registered until
     * onCleared.
     */
    private fun onTemplatesLoaded(unit: Unit) {
        val priorityTemplates = groupRepo.getPrioritizedTemplates()
        this.templates = if (priorityTemplates == null) null else priorityTemplates.take(5)
        publishItems()
    }

    /**
     * The dismissal is recorded before republishing, so createBannerItem's shouldShow check now
     * drops the card.
     */
    fun dismissBanner() {
        val updateState = headerViewModel.getUpdateState()
        if (updateState != null) {
            seenStore.dismiss(updateState)
            publishItems()
        }
    }

    /**
     * When showLoading is false the current state is kept. The recent feed is reloaded, while the
     * important section only gets load().
     */
    fun refresh(showLoading: Boolean = true) {
        if (showLoading) {
            setLoadState(LoadState.LOADING)
        }
        recentFeedViewModel.reload()
        threadViewModel?.load()
    }

    /**
     * Reloads only after a successful load and while the socket manager reports no connection.
     */
    fun refreshIfNeeded() {
        if (loadState.value == LoadState.LOADED && !preferences.isConnected) {
            refresh()
        }
    }

    private fun observeViewModels() {
        headerViewModel.getItemsLiveData().addObserver(this) { onHeaderUpdated(it)
        }

        recentFeedViewModel.getItemsLiveData().addObserver(this) { onRecentUpdated(it)
        }

        threadViewModel?.dataSignal?.addObserver(this) { onThreadsUpdated(it) }

        threadStore.getNewThreadsStream().onUpdate.addObserver(this) { onThreadMapUpdated(it)
        }

        threadStore.getThreadDeletedStream().onUpdate.addObserver(this) { onThreadDeleted(it)
        }
        // Templates are fetched only for a selected group.
        if (isGroupSelected()) {
            val priorityTemplates = groupRepo.getPrioritizedTemplates()
            this.templates = if (priorityTemplates == null) null else priorityTemplates.take(5)
            // Templates not cached yet: wait for the store to deliver them
            if (this.templates == null) {
                groupRepo.getUpdates().addObserver(this) { onTemplatesLoaded(it)
                }
            }
        }
    }
    /**
     * The items are ordered as header items, then the optional banner, then important-section
     * items, then recent items. The template list comes last and only when the feed has loaded
     * with zero threads. Null LiveData values count as empty lists.
     */
    private fun publishItems() {

        val items = mutableListOf<FeedItem>().apply {
            addAll(headerViewModel.getItems())
            createBannerItem()?.let {
                add(it)
            }
            if(threadViewModel != null) {
                addAll(threadViewModel.getItems().value ?: listOf())
            }
            addAll(recentFeedViewModel.getItems().value ?: listOf())

            // An empty loaded feed shows the thread templates instead
            if (loadState.value == LoadState.LOADED && recentFeedViewModel.getThreadCount() == 0) {
                val list = templates
                if (list != null) {
                    add(FeedItem.TemplateListItem(list))
                }
            }
        }

        feedItems.value = items
    }

    /**
     * Marks the state LOADING and asks the recent feed for loadMore, not a full reload.
     */
    fun reload() {
        setLoadState(LoadState.LOADING)
        recentFeedViewModel.loadMore()
    }

    /**
     * The template-updates observer is removed even when observeViewModels never added it.
     */
    override fun onCleared() {
        super.onCleared()
        headerViewModel.getItemsLiveData().removeObserver(this)
        recentFeedViewModel.getItemsLiveData().removeObserver(this)
        threadViewModel?.dataSignal?.removeObserver(this)
        threadStore.getNewThreadsStream().onUpdate.removeObserver(this)
        threadStore.getThreadDeletedStream().onUpdate.removeObserver(this)
        groupRepo.getUpdates().removeObserver(this)
    }

    /**
     * NOT_LOADED must be set before anything calls getFeedItems so that the first call starts
     * loading. The initial publishItems emits header items before any feed data arrives.
     */
    init {
        setLoadState(LoadState.NOT_LOADED)
        observeViewModels()
        publishItems()
    }
}
