/*
 * Loads the user's request items into two maps and publishes them as feed rows enriched from the
 * thread, user and group caches. The pending call fills the received map and the
 * accepted-and-incomplete call fills the sent map. refresh sets LOADING and queues a fetch on a
 * single background thread. The fetch fills the maps, subscribes to their thread ids and posts a
 * publish to the main thread. Cache updates then chain: thread updates subscribe the actors'
 * users, user updates subscribe the parent groups, and group updates republish. Reconnects and org
 * switches trigger a refresh, and listeners on the refresh signal hear each publish.
 */
package inbox;

import analytics.Analytics2;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.ObserverExtensionsKt;
import app.core.OrgStore;
import app.core.WeakObserverList;
import executor.MainHandler;
import app.feed2.FeedItem;
import app.ui.list.CacheSubscriptions;
import connectivity.ConnectivityMonitor;

import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.MyRequestItemsResponse;
import com.zentelor.android.data.models.RequestItem;
import com.zentelor.android.data.models.User;
import com.zentelor.android.ui.recyclerview.LoadState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RequestsViewModel extends ViewModel implements NotificationSource {
    private final ThreadsAPI api;
    private final OrgStore orgSelectionManager;
    private final ConnectivityMonitor requestDataStreams;
    private final Context context;
    private final WeakObserverList<Unit> refreshSignal;
    private final androidx.lifecycle.MutableLiveData<LoadState> loadState;
    private final androidx.lifecycle.MutableLiveData<List<FeedItem>> requestList;
    private final ExecutorService executor;
    private final CacheSubscriptions requestStore;
    /**
     * Each map keys a request item to its thread id. LinkedHashMap keeps insertion order, so rows
     * follow the order the API returned them. applyResponses writes both maps under this object's
     * lock.
     */
    private final Map<RequestItem, String> receivedRequests;
    private final Map<RequestItem, String> sentRequests;
    /**
     * Null means the next fetch is a first page, which clears both maps before refilling them.
     */
    private String pageCursor;
    /**
     * Page size for the pending call only; the accepted-and-incomplete call always asks for 20.
     */
    private int pageSize;
    /**
     * Runs work on the main looper, where the LiveData values are set with setValue.
     */
    private final MainHandler mainHandler;

    public RequestsViewModel(ThreadsAPI api, OrgStore orgSelectionManager, ConnectivityMonitor requestDataStreams, Context context) {
        this.api = api;
        this.orgSelectionManager = orgSelectionManager;
        this.requestDataStreams = requestDataStreams;
        this.context = context;
        this.refreshSignal = new WeakObserverList<>();
        this.loadState = new androidx.lifecycle.MutableLiveData<>(LoadState.NOT_LOADED);
        this.requestList = new androidx.lifecycle.MutableLiveData<>();
        this.executor = Executors.newSingleThreadExecutor();
        this.requestStore = new CacheSubscriptions(ModelCache.ThreadCache.INSTANCE, ModelCache.UserCache.INSTANCE, ModelCache.GroupCache.INSTANCE);
        this.receivedRequests = new LinkedHashMap<>();
        this.sentRequests = new LinkedHashMap<>();
        this.pageSize = 20;
        this.mainHandler = new MainHandler(context.getMainLooper());
        // Routes cache updates. Thread updates resubscribe actor users, user updates resubscribe
        // parent groups, and group updates only republish. Updates from any other cache hit the
        // early return and are ignored.
        this.requestStore.getUpdates().addObserver(this, update -> {
            ModelCache cache = update.getCache();
            boolean isThreadCache = Intrinsics.areEqual(cache, ModelCache.ThreadCache.INSTANCE);
            if (isThreadCache) {
                this.updateStoreActors();
            } else {
                if (!Intrinsics.areEqual(cache, ModelCache.UserCache.INSTANCE)) {
                    if (Intrinsics.areEqual(cache, ModelCache.GroupCache.INSTANCE)) {
                        this.onGroupsReady();
                    }
                    return;
                }
                this.updateStoreGroups();
            }
        });
        // A reconnect or an org switch triggers a full refresh.
        requestDataStreams.onReconnect(this, () -> {
            this.refresh();
            return Unit.INSTANCE;
        });
        orgSelectionManager.getOrgIdUpdates().addObserver(this, s -> {
            this.refresh();
        });
    }

    /**
     * Builds one row per request: received rows first, flagged true, then sent rows, flagged
     * false. Each row is joined with what the caches hold at this moment. That is the thread, the
     * actor user, and the parent group when the thread is cached and has a parent group id. Any of
     * these may be null until cached, and later cache updates rebuild the rows. Example: 2
     * received and 1 sent give 3 rows, and only the first two are flagged true.
     */
    private final List<FeedItem.RequestRowItem> buildItems() {
        Map<RequestItem, String> received = this.receivedRequests;
        Iterable<RequestItem> receivedItems = received.keySet();
        Collection<FeedItem.RequestRowItem> receivedRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(receivedItems, 10));
        for (RequestItem requestItem : receivedItems) {
            ExpandedThread thread = ModelCache.ThreadCache.INSTANCE.getById(requestItem.getThreadId());
            Group group = null;
            if (thread != null) {
                String parentGroupId = thread.getParentGroupId();
                if (parentGroupId != null) {
                    group = ModelCache.GroupCache.INSTANCE.getById(parentGroupId);
                }
            }
            User user = ModelCache.UserCache.INSTANCE.getById(requestItem.getActorId());
            receivedRows.add(new FeedItem.RequestRowItem(thread, requestItem, user, group, true));
        }
        Map<RequestItem, String> sent = this.sentRequests;
        Iterable<RequestItem> sentItems = sent.keySet();
        Collection<FeedItem.RequestRowItem> sentRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sentItems, 10));
        for (RequestItem requestItem : sentItems) {
            ExpandedThread thread = ModelCache.ThreadCache.INSTANCE.getById(requestItem.getThreadId());
            Group group = null;
            if (thread != null) {
                String parentGroupId = thread.getParentGroupId();
                if (parentGroupId != null) {
                    group = ModelCache.GroupCache.INSTANCE.getById(parentGroupId);
                }
            }
            User user = ModelCache.UserCache.INSTANCE.getById(requestItem.getActorId());
            sentRows.add(new FeedItem.RequestRowItem(thread, requestItem, user, group, false));
        }
        List<FeedItem.RequestRowItem> rows = new ArrayList<>();
        rows.addAll(receivedRows);
        rows.addAll(sentRows);
        return rows;
    }

    private final boolean isFirstPage() {
        return this.pageCursor == null;
    }

    /**
     * Runs on the executor thread. An I/O failure is reported to analytics and the state returns
     * to NOT_LOADED on the main thread, so the next getItems call retries through ensureLoaded.
     */
    private static final void fetchInBackground(RequestsViewModel requestsViewModel) {
        try {
            requestsViewModel.fetchPage();
        } catch (IOException e) {
            Analytics2.Companion.error("RequestsViewModel", e, "Handling error for fetchPage.");
            requestsViewModel.mainHandler.execute(() -> requestsViewModel.setLoadState(LoadState.NOT_LOADED));
        }
    }

    /**
     * Only NOT_LOADED starts a fetch. LOADING and LOADED are left alone, so repeated getItems
     * calls do not queue extra fetches while one is running.
     */
    private final void ensureLoaded() {
        if (getLoadState() == LoadState.NOT_LOADED) {
            refresh();
        }
    }

    private final void fetchPage() throws IOException {
        // The first page is at least as large as what is already loaded.
        int limit = isFirstPage() ? Math.max(this.pageSize, this.receivedRequests.size()) : this.pageSize;
        MyRequestItemsResponse response = (MyRequestItemsResponse) this.api.getMyPendingRequestItems(limit, this.orgSelectionManager.getActiveOrgId(), this.pageCursor, null).execute().body();
        // The two calls run one after the other on this thread. An I/O error in either one skips
        // applyResponses, and the maps stay as they were.
        applyResponses(response, (MyRequestItemsResponse) this.api.getMyAcceptedAndIncompleteRequestItems(20, this.orgSelectionManager.getActiveOrgId(), this.pageCursor, null).execute().body());
    }

    /**
     * On a first page both maps are cleared, and a null response then leaves its side empty.
     * Because putAll keys by the item, an item equal to one already held keeps its position and
     * takes the new thread id.
     */
    private final synchronized void applyResponses(MyRequestItemsResponse response, MyRequestItemsResponse response2) {
        if (isFirstPage()) {
            this.receivedRequests.clear();
            this.sentRequests.clear();
        }
        if (response != null) {
            Iterable<RequestItem> items = response.getRequestItems();
            Collection<Pair<RequestItem, String>> pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (RequestItem item : items) {
                pairs.add(TuplesKt.to(item, item.getThreadId()));
            }
            MapsKt.putAll(this.receivedRequests, pairs);
        }
        if (response2 != null) {
            Iterable<RequestItem> items = response2.getRequestItems();
            Collection<Pair<RequestItem, String>> pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (RequestItem item : items) {
                pairs.add(TuplesKt.to(item, item.getThreadId()));
            }
            MapsKt.putAll(this.sentRequests, pairs);
        }
        // Sent thread ids replace the thread subscription set and received ids are then added to
        // it, so the thread cache watches both lists. Reversing the two calls would drop the
        // received ids.
        this.requestStore.setThreadUids(this.sentRequests.values());
        this.requestStore.addAllThreadUids(this.receivedRequests.values());
        // Publish the merged lists on the main thread.
        this.mainHandler.execute(() -> publishOnMainThread(this));
    }

    private static final void publishOnMainThread(RequestsViewModel requestsViewModel) {
        requestsViewModel.publishItems();
    }

    /**
     * Calls setValue, so it belongs on the main thread. It sets a fresh copy of the rows and marks
     * the state LOADED. Listeners on the refresh signal are notified after the list and state are
     * updated.
     */
    private final synchronized void publishItems() {
        this.requestList.setValue(new ArrayList<>(buildItems()));
        setLoadState(LoadState.LOADED);
        ObserverExtensionsKt.postNotify(this.refreshSignal);
    }

    /**
     * Subscribes the user cache to the actor of every request. Sent actors replace the set and
     * received actors are added to it. The rows are then republished with whatever is cached now.
     */
    private final synchronized void updateStoreActors() {
        CacheSubscriptions cacheSubscriptions = this.requestStore;
        Iterable<RequestItem> sentItems = this.sentRequests.keySet();
        Collection<String> sentActorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sentItems, 10));
        for (RequestItem requestItem : sentItems) {
            sentActorIds.add(requestItem.getActorId());
        }
        cacheSubscriptions.setUserUids(sentActorIds);
        CacheSubscriptions cacheSubscriptions2 = this.requestStore;
        Iterable<RequestItem> receivedItems = this.receivedRequests.keySet();
        Collection<String> receivedActorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(receivedItems, 10));
        for (RequestItem requestItem : receivedItems) {
            receivedActorIds.add(requestItem.getActorId());
        }
        cacheSubscriptions2.addAllUserUids(receivedActorIds);
        this.requestStore.dispatchPending();
        publishItems();
    }

    /**
     * Collects the parent group id of every cached thread in both maps; threads missing from the
     * cache or without a parent group are skipped. It uses the same replace-then-add order as
     * updateStoreActors, then republishes.
     */
    private final synchronized void updateStoreGroups() {
        CacheSubscriptions cacheSubscriptions = this.requestStore;
        Iterable<String> sentThreadIds = this.sentRequests.values();
        Collection<String> sentGroupIds = new ArrayList<>();
        Iterator<String> it = sentThreadIds.iterator();
        while (it.hasNext()) {
            ExpandedThread thread = ModelCache.ThreadCache.INSTANCE.getById(it.next());
            String parentGroupId = thread != null ? thread.getParentGroupId() : null;
            if (parentGroupId != null) {
                sentGroupIds.add(parentGroupId);
            }
        }
        cacheSubscriptions.setGroupUids(sentGroupIds);
        CacheSubscriptions cacheSubscriptions2 = this.requestStore;
        Iterable<String> receivedThreadIds = this.receivedRequests.values();
        Collection<String> receivedGroupIds = new ArrayList<>();
        Iterator<String> it2 = receivedThreadIds.iterator();
        while (it2.hasNext()) {
            ExpandedThread thread = ModelCache.ThreadCache.INSTANCE.getById(it2.next());
            String parentGroupId = thread != null ? thread.getParentGroupId() : null;
            if (parentGroupId != null) {
                receivedGroupIds.add(parentGroupId);
            }
        }
        cacheSubscriptions2.addAllGroupUids(receivedGroupIds);
        this.requestStore.dispatchPending();
        publishItems();
    }

    /**
     * A group update leaves nothing new to subscribe to, so only the rows are rebuilt.
     */
    private final void onGroupsReady() {
        publishItems();
    }

    private final void setLoadState(LoadState loadState) {
        this.loadState.setValue(loadState);
    }

    @Override
    public WeakObserverList<Unit> getRefreshEvents() {
        return this.refreshSignal;
    }

    public LoadState getLoadState() {
        return (LoadState) this.loadState.getValue();
    }

    /**
     * May start a first load, then returns the current list, which stays null until the first
     * publish.
     */
    @Override
    public List<FeedItem> getItems() {
        ensureLoaded();
        return this.requestList.getValue();
    }

    /**
     * After onCleared shuts the executor down, this does nothing. Otherwise the state becomes
     * LOADING at once, and the fetch waits behind any running one, because the executor has a
     * single thread.
     */
    @Override
    public void refresh() {
        if (this.executor.isShutdown()) {
            return;
        }
        setLoadState(LoadState.LOADING);
        this.executor.submit(() -> fetchInBackground(this));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.executor.shutdown();
    }

    /**
     * True when the id belongs to a request in either map. The check scans the map values, so its
     * cost grows with the number of requests held.
     */
    @Override
    public synchronized boolean isThreadHidden(String threadID) {
        return this.sentRequests.values().contains(threadID) || this.receivedRequests.values().contains(threadID);
    }

}
