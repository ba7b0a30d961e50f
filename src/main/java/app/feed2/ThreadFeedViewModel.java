/*
 * Holds a paged thread feed for a Recipient and turns it into FeedItem rows. The constructor
 * derives a user or group filter from the Recipient and calls fetchItems, which only subscribes to
 * viewer, cache and org updates. load makes the network call; its callback merges the page into
 * threads through applyFeedResponse, and then refresh rebuilds the rows and notifies
 * itemsLiveData. Cache updates patch threads in place and refresh again, while an org change
 * clears them and reloads. releaseResources disposes the cache subscriptions.
 */
package app.feed2;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;

import app.cache.ModelCache;
import app.cache.ViewerRepository;

import app.core.ObserverExtensionsKt;
import app.core.OrgStore;
import app.core.TimeFormatKt;
import app.core.UserSession;
import app.core.WeakObserverList;

import app.ui.list.CacheSubscriptions;
import app.ui.list.PagedListViewModel;

import com.zentelor.android.R;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.FeedResponse;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.User;
import com.zentelor.android.ui.recyclerview.LoadState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;

public final class ThreadFeedViewModel extends PagedListViewModel<FeedItem> {
    private final Recipient feedType;
    /**
     * Resolves UserSession, which refresh uses for the viewer's id when marking threads unread.
     */
    private final Lazy repositoryLazy2;
    private final Lazy apiLazy;
    /**
     * Resolves ViewerRepository, which fetchItems uses to tell whether a user feed is the viewer's
     * own.
     */
    private final Lazy userLazy;
    /**
     * Resolves OrgStore, which supplies the active org id for load and the org-change signal
     * watched in fetchItems.
     */
    private final Lazy threadsLazy;
    /**
     * Set only for ByUserId recipients, just as groupId is set only for ByUid; both are null for
     * other types, and both are passed to getFeed as filters.
     */
    private final String userId;
    /**
     * Tracks the thread, user, group and org uids this feed depends on; changes to them arrive
     * through handleThreadUpdate.
     */
    private final CacheSubscriptions threadRepository;
    private final String groupId;
    /**
     * Threads loaded so far, in server order: a first-page load replaces them, later pages extend
     * them, and cache updates patch them.
     */
    private List<ExpandedThread> threads;
    private final WeakObserverList<Unit> itemsLiveData;

    /**
     * Public static forwarder that load's callback uses to reach the private applyFeedResponse.
     */
    public static final void onFeedLoaded(ThreadFeedViewModel threadFeedViewModel, FeedResponse feedResponse, boolean clearExisting) {
        threadFeedViewModel.applyFeedResponse(feedResponse, clearExisting);
    }

    public ThreadFeedViewModel(Recipient type) {
        String feedUserId;
        String feedGroupId;
        this.feedType = type;
        this.itemsLiveData = new WeakObserverList<>();
        LazyThreadSafetyMode lazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED;

        this.apiLazy = LazyKt.lazy(lazyThreadSafetyMode, new Function0() {
            @Override
            public final Object invoke() {
                Koin koin = ThreadFeedViewModel.this.getKoin();
                return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null);
            }
        });
        this.repositoryLazy2 = LazyKt.lazy(lazyThreadSafetyMode, new Function0() {
            @Override
            public final Object invoke() {
                Koin koin = ThreadFeedViewModel.this.getKoin();
                return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(UserSession.class), null, null);
            }
        });
        if (type instanceof Recipient.ByUserId) {
            feedUserId = ((Recipient.ByUserId) type).getUserId();
        } else {
            feedUserId = null;
        }
        this.userId = feedUserId;
        if (type instanceof Recipient.ByUid) {
            feedGroupId = ((Recipient.ByUid) type).getUid();
        } else {
            feedGroupId = null;
        }
        this.groupId = feedGroupId;
        this.threads = new ArrayList<>();
        this.threadRepository = new CacheSubscriptions(ModelCache.ThreadCache.instance,
                ModelCache.UserCache.instance, ModelCache.GroupCache.instance,
                ModelCache.OrgCache.instance);

        this.userLazy = LazyKt.lazy(lazyThreadSafetyMode, new Function0() {
            @Override
            public final Object invoke() {
                Koin koin = ThreadFeedViewModel.this.getKoin();
                return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ViewerRepository.class), null, null);
            }
        });
        this.threadsLazy = LazyKt.lazy(lazyThreadSafetyMode, new Function0() {
            @Override
            public final Object invoke() {
                Koin koin = ThreadFeedViewModel.this.getKoin();
                return koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), null, null);
            }
        });
        // This call only registers observers and sends no request; the network fetch happens in
        // load.
        fetchItems();
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI) this.apiLazy.getValue();
    }

    private final UserSession getUserSession() {
        return (UserSession) this.repositoryLazy2.getValue();
    }

    private final OrgStore getOrgStore() {
        return (OrgStore) this.threadsLazy.getValue();
    }

    private final ViewerRepository getViewerRepository() {
        return (ViewerRepository) this.userLazy.getValue();
    }

    private final void applyFeedResponse(FeedResponse feedResponse, boolean clearExisting) {
        // The oldest timestamp becomes the next page's cursor, stored as epoch millis; a null
        // response or a missing timestamp keeps the previous cursor.
        if ((feedResponse == null ? null : feedResponse.getOldestTimestamp()) != null) {
            setNextCursor(Long.valueOf(TimeFormatKt.parseIsoTimestamp(feedResponse.getOldestTimestamp())));
        }
        // A null response stops paging, so refresh leaves out the footer.
        setHasMore(feedResponse == null ? false : feedResponse.getHasMore());
        List<ExpandedThread> list = feedResponse == null ? null : feedResponse.getThreads();
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        // The page goes into the shared thread cache before its uids are subscribed, so later
        // cache changes to these threads reach handleThreadUpdate and are patched in.
        ModelCache.ThreadCache.instance.putModels(list);
        CacheSubscriptions repo = this.threadRepository;
        Collection<String> actorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (ExpandedThread thread : list) {
            actorIds.add(thread.getActorId());
        }
        repo.getUserUids().addAll(actorIds);
        Collection<String> updateActorIds = new ArrayList<>();
        for (ExpandedThread thread : list) {
            // The update-context actor may be null, so only ids that are present get subscribed;
            // refresh looks up the row's user by this same id.
            String actorId = thread.getUpdateContext().getActorId();
            if (actorId != null) {
                updateActorIds.add(actorId);
            }
        }
        repo.getUserUids().addAll(updateActorIds);
        Collection<String> groupIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (ExpandedThread thread : list) {
            groupIds.add(thread.getGroupId());
        }
        repo.getGroupUids().addAll(groupIds);
        Collection<String> threadUids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (ExpandedThread thread : list) {
            threadUids.add(thread.getUid());
        }
        repo.getThreadUids().addAll(threadUids);
        repo.dispatchPending();
        // On a first page the list is replaced rather than appended, so reloading doesn't
        // duplicate threads already shown.
        if (clearExisting) {
            this.threads.clear();
        }
        this.threads.addAll(list);
    }

    private static final void onUserChanged(ThreadFeedViewModel viewModel, User user) {
        viewModel.refresh();
    }

    private static final void handleThreadUpdate(ThreadFeedViewModel viewModel,
            final CacheSubscriptions.UpdateEvent<?> update) {
        String linkedSpaceId;

        ModelCache modelCache;
        if (update == null) {
            modelCache = null;
        } else {
            modelCache = update.getCache();
        }
        if (modelCache == null) {
            return;
        }
        if (modelCache instanceof ModelCache.ThreadCache) {
            // Maps each updated uid to its cached thread; a uid with no cached thread yields null
            // and leaves the matching entry unchanged.
            Collection pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(update.getUids(), 10));
            for (String uid : update.getUids()) {
                pairs.add(TuplesKt.to(uid, ((ModelCache.ThreadCache) modelCache).getById(uid)));
            }
            Map map = MapsKt.toMap(pairs);
            int index = 0;
            for (ExpandedThread thread : viewModel.threads) {
                int nextIndex = index + 1;
                // The index only goes negative if it wraps past Integer.MAX_VALUE, which
                // throwIndexOverflow reports.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                ExpandedThread expandedThread = (ExpandedThread) map.get(thread.getUid());
                if (expandedThread != null) {
                    // set replaces an element without changing the size, so updating the ArrayList
                    // during iteration raises no ConcurrentModificationException.
                    viewModel.threads.set(index, expandedThread);
                }
                index = nextIndex;
            }
            viewModel.refresh();
        } else if (modelCache instanceof ModelCache.UserCache) {
            viewModel.refresh();
        } else if (modelCache instanceof ModelCache.GroupCache) {
            // When this feed's own group changes, its archiving user and linked space are
            // subscribed too, so their later updates also refresh the rows.
            if (viewModel.groupId != null && update.getUids().contains(viewModel.groupId)) {
                Group group = ModelCache.GroupCache.instance.getById(viewModel.groupId);
                if ((group == null ? null : group.getArchivedByUserID()) != null) {
                    viewModel.threadRepository.getUserUids().add(group.getArchivedByUserID());
                }
                if (group != null) {
                    linkedSpaceId = group.getArchivalLinkedSpaceID();
                } else {
                    linkedSpaceId = null;
                }
                if (linkedSpaceId != null) {
                    viewModel.threadRepository.getGroupUids().add(group.getArchivalLinkedSpaceID());
                }
            }
            viewModel.refresh();
        } else if (modelCache instanceof ModelCache.OrgCache) {
            viewModel.refresh();
        }
    }

    private static final void onArchivedChanged(ThreadFeedViewModel viewModel,
            String archivedGroup) {
        // Any org id update drops every loaded thread before reload, so threads from the previous
        // org are not kept.
        viewModel.threads.clear();
        viewModel.reload();
    }

    @Override
    public void fetchItems() {
        // For a user feed: the viewer's own feed listens to viewer updates and refreshes on each
        // one, while another user's feed subscribes that user's uid in the cache set instead.
        if (this.userId != null) {
            User viewer = getViewerRepository().getViewer();
            if (Objects.equals(viewer == null ? null : viewer.getUid(), this.userId)) {
                getViewerRepository().getUpdates().addObserver(this, (user) -> {
                    ThreadFeedViewModel.onUserChanged(this, user);
                });
            } else {
                this.threadRepository.getUserUids().add(this.userId);
            }
        }

        this.threadRepository.getUpdates().addObserver(this, (update) -> {
            ThreadFeedViewModel.handleThreadUpdate(this, update);
        });

        getOrgStore().getOrgIdUpdates().addObserver(this, (id) -> {
            ThreadFeedViewModel.onArchivedChanged(this, id);
        });
    }

    @Override
    public void refresh() {
        String actorId;

        // Rows are a header plus one UserItem per thread, but only when threads exist, followed by
        // a footer while more pages remain; an empty feed with no more pages produces an empty
        // list.
        List<FeedItem> items = new ArrayList<FeedItem>();
        if (this.threads.size() > 0) {
            items.add(new FeedItem.ResourceTitleItem(R.string.latest_threads_header));
            for (ExpandedThread thread : this.threads) {
                User user = null;
                String viewerId = getUserSession().getUserId();
                // With no signed-in user id, every thread is shown as unread.
                boolean unread = viewerId == null ? true : thread.isUnreadForUser(viewerId);

                actorId = thread.getUpdateContext().getActorId();
                if (actorId != null) {
                    user = ModelCache.UserCache.instance.getById(actorId);
                }
                // The user and group are read from the caches when the rows are built, so a later
                // cache change only shows up after another refresh.
                items.add(new FeedItem.UserItem(thread.getUid(), thread, user,
                    ModelCache.GroupCache.instance.getById(thread.getGroupId()),
                    false, unread, false));
            }
        }
        if (isHasMore()) {
            items.add(FeedItem.FooterItem.INSTANCE);
        }

        setItems(items);
        // Observers are notified after setItems, so they see the new rows.
        ObserverExtensionsKt.notifyObservers(this.itemsLiveData);
    }

    /**
     * Searches linearly by uid; Objects.equals also matches a null id to a thread whose uid is
     * null.
     */
    public final boolean containsThread(String id) {
        Iterator<ExpandedThread> iterator = this.threads.iterator();
        ExpandedThread expandedThread = null;

        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (Objects.equals(((ExpandedThread) next).getUid(), id)) {
                expandedThread = (ExpandedThread) next;
                break;
            }
        }
        return expandedThread != null;
    }

    public final int getThreadCount() {
        return this.threads.size();
    }

    public final Recipient getFeedType() {
        return this.feedType;
    }

    @Override
    public void load() {
        setState(LoadState.LOADING);
        Long cursor = getNextCursor();
        String formatIsoTimestamp;
        if (cursor != null) {
            formatIsoTimestamp = TimeFormatKt.formatIsoTimestamp(cursor.longValue());
        } else {
            formatIsoTimestamp = "";
        }
        boolean firstPage;
        // No cursor means the first page, whose size grows to the number of threads held. For
        // example, a page size of 20 with 45 threads requests 45, so a reload replaces every shown
        // thread in one request.
        if (cursor == null) {
            firstPage = true;
        } else {
            firstPage = false;
        }
        int pageSize = getPageSize();
        if (firstPage) {
            pageSize = Math.max(pageSize, this.threads.size());
        }
        Recipient recipient = this.feedType;
        // broadcastOnly applies only to a ByUid recipient marked as broadcast, everyone applies
        // only to Everyone, and noActiveOrg is true when OrgStore has no active org.
        boolean broadcastOnly = recipient instanceof Recipient.ByUid
                && ((Recipient.ByUid) recipient).isBroadcast();
        boolean everyone = this.feedType instanceof Recipient.Everyone;
        String activeOrgId = getOrgStore().getActiveOrgId();
        boolean noActiveOrg = true;
        if (activeOrgId != null) {
            noActiveOrg = false;
        }
        getApi().getFeed(pageSize,
                this.groupId, this.userId, activeOrgId, everyone, broadcastOnly,
                noActiveOrg, com.zentelor.android.data.models.ThreadField.Companion.getRequiredFields(), formatIsoTimestamp).enqueue(new BaseResponseCallback<FeedResponse>() {
            @Override
            public void onResult(Result<FeedResponse> result) {
                if (result instanceof Result.Success) {
                    // firstPage decides whether the loaded threads replace the current list or are
                    // appended to it.
                    ThreadFeedViewModel.onFeedLoaded(ThreadFeedViewModel.this,
                            ((Result.Success<FeedResponse>) result).getValue(), firstPage);
                    ThreadFeedViewModel.this.setState(LoadState.LOADED);
                } else if (result instanceof Result.Error) {
                    ThreadFeedViewModel.this.setState(LoadState.FAILED);
                } else if (result instanceof Result.Failure) {
                    ThreadFeedViewModel.this.setState(LoadState.FAILED);
                }
                // refresh also runs after a failure, so the rows and footer follow the latest
                // state whatever the result.
                ThreadFeedViewModel.this.refresh();
            }
        });
    }

    public final WeakObserverList<Unit> getItemsLiveData() {
        return this.itemsLiveData;
    }

    @Override
    public void releaseResources() {
        // Disposes the cache subscriptions created for this feed in the constructor.
        this.threadRepository.dispose();
    }
}
