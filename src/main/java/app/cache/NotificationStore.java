/*
 * Keeps the active org's most recent notifications in memory, requesting up to 1000 per fetch, and
 * exposes the thread ids they point to, leaving out a fixed set of notification types. A fetch
 * starts from refresh (only when NOT_LOADED), from a socket connect (through refresh), from any
 * notifications-stream update, and from a change of active org. A reply whose org is no longer
 * active is dropped. A socket disconnect only resets the state, so the next refresh or connect
 * refetches. Marking threads read removes their notifications locally, notifies observers, then
 * sends the removed uids to the server. getUpdates and getNotificationUpdates return the same
 * observer list.
 */
package app.cache;

import com.zentelor.android.data.models.Notification;
import com.zentelor.android.data.models.NotificationType;

import app.api.BaseResponseCallback;
import app.api.DataStreamRegistry;
import app.api.DefaultResponseCallback;
import app.api.Result;
import app.api.SocketManager;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.core.ObserverExtensionsKt;
import app.core.OrgStore;
import app.core.WeakObserverList;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.sequences.SequencesKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NotificationStore implements KoinComponent, NotificationSource {
    private final Lazy apiLazy;
    private final Lazy appStateLazy;
    private final Lazy dataStreamsLazy;
    /**
     * Unfiltered list from the last successful fetch. It is replaced as a whole on each success
     * and shrunk by markThreadsRead. Type filtering happens only when it is read.
     */
    private final List<Notification> notifications;
    /**
     * Stream and org-change fetches ignore this state. Only refresh checks it, and it fetches only
     * from NOT_LOADED.
     */
    private NotificationLoadState loadState;
    private final WeakObserverList<Unit> updates;
    /**
     * Resolves the OrgStore whose active org id scopes every fetch and whose org id updates
     * trigger refetches.
     */
    private final Lazy searchQueryLazy;


    public NotificationStore() {
        LazyThreadSafetyMode lazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.appStateLazy = LazyKt.lazy(lazyThreadSafetyMode, new Function0<SocketManager>() {
            @Override
            public final SocketManager invoke() {
                Koin koin = getKoin();
                Qualifier qualifier = null;
                Function0 parameters = null;
                return (SocketManager) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SocketManager.class), qualifier, parameters);
            }
        });
        this.dataStreamsLazy = LazyKt.lazy(lazyThreadSafetyMode, new Function0<DataStreamRegistry>() {
            @Override
            public final DataStreamRegistry invoke() {
                Koin koin = getKoin();
                Qualifier qualifier = null;
                Function0 parameters = null;
                return (DataStreamRegistry) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DataStreamRegistry.class), qualifier, parameters);
            }
        });
        this.apiLazy = LazyKt.lazy(lazyThreadSafetyMode, new Function0<ThreadsAPI>() {
            @Override
            public final ThreadsAPI invoke() {
                Koin koin = getKoin();
                Qualifier qualifier = null;
                Function0 parameters = null;
                return (ThreadsAPI) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), qualifier, parameters);
            }
        });
        this.searchQueryLazy = LazyKt.lazy(lazyThreadSafetyMode, new Function0<OrgStore>() {
            @Override
            public final OrgStore invoke() {
                Koin koin = getKoin();
                Qualifier qualifier = null;
                Function0 parameters = null;
                return (OrgStore) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), qualifier, parameters);
            }
        });
        this.notifications = new ArrayList<>();
        this.updates = new WeakObserverList<>();
        this.loadState = NotificationLoadState.NOT_LOADED;
        // Observers are registered with this store as owner. A connect calls refresh, which
        // fetches only when the state is NOT_LOADED, for example after a disconnect has reset it.
        getAppState().getConnectedEvents().addObserver(this, unit -> onSessionChanged(this, unit));
        // A disconnect leaves the cached list untouched and notifies no one. It only makes the
        // next refresh or connect fetch again.
        getAppState().getDisconnectedEvents().addObserver(this, unit -> onSessionReset(this, unit));
        // Stream updates and org changes refetch unconditionally, even while a fetch is in flight,
        // and whichever reply for the active org lands last wins.
        getDataStreams().getNotificationsStream().getOnUpdate().addObserver(this, map -> onNotificationsUpdated(this, map));
        getSearchQuery().getOrgIdUpdates().addObserver(this, orgId -> onSearchChanged(this, orgId));
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI) this.apiLazy.getValue();
    }

    private final DataStreamRegistry getDataStreams() {
        return (DataStreamRegistry) this.dataStreamsLazy.getValue();
    }

    private final OrgStore getSearchQuery() {
        return (OrgStore) this.searchQueryLazy.getValue();
    }

    private final SocketManager getAppState() {
        return (SocketManager) this.appStateLazy.getValue();
    }

    // Drops notifications of the listed types.
    private final List<Notification> filterNotifications() {
        // Builds a new list and leaves the cached one untouched, so readers see filtered data
        // while markThreadsRead still works on the full list.
        List<Notification> filtered = new ArrayList<>();
        for (Notification it : this.notifications) {
            if (it.getType() != NotificationType.LIKED_YOUR_CONTENT && it.getType() != NotificationType.REACTED_TO_YOUR_CONTENT && it.getType() != NotificationType.REQUESTED_ACCESS_TO_A_THREAD && it.getType() != NotificationType.ACCEPTED_THREAD_ACCESS_REQUEST && it.getType() != NotificationType.FOLLOW_UP && it.getType() != NotificationType.MOVED_A_THREAD && it.getType() != NotificationType.CANNOT_COMPLETE_YOUR_REQUEST && it.getType() != NotificationType.INVITED_YOU_TO_A_THREAD && it.getType() != NotificationType.CREATED_A_REQUEST_FOR_YOU && it.getType() != NotificationType.CLOSED_A_REQUEST_FOR_YOU && it.getType() != NotificationType.ACCEPTED_YOUR_REQUEST && it.getType() != NotificationType.DECLINED_YOUR_REQUEST && it.getType() != NotificationType.COMPLETED_YOUR_REQUEST) {
                filtered.add(it);
            }
        }
        return filtered;
    }

    private final Set<String> getAllThreadIds() {
        // mapNotNull drops notifications without a thread id, and toSet removes duplicates. For
        // example, notifications on threads A, A and null give {A}.
        return SequencesKt.toSet(SequencesKt.mapNotNull(CollectionsKt.asSequence(filterNotifications()), ThreadIdMapper.INSTANCE));
    }

    private final void fetch() {
        // A refresh arriving while this request is pending only posts a notification and does not
        // start another fetch.
        this.loadState = NotificationLoadState.LOADING;
        String activeOrgId = getSearchQuery().getActiveOrgId();
        // The org id is captured here and compared again when the reply arrives. The last argument
        // is true exactly when no org is active.
        getApi().getNMostRecentNotifications(1000, true, activeOrgId, activeOrgId == null).enqueue(new BaseResponseCallback() {
            @Override
            public void onResult(Result result) {
                Intrinsics.checkNotNullParameter(result, "result");
                // A reply for an org that is no longer active is ignored.
                if (!Intrinsics.areEqual(activeOrgId, NotificationStore.this.getSearchQuery().getActiveOrgId())) {
                    return;
                }
                if (result instanceof Result.Success) {
                    NotificationStore.this.loadState = NotificationLoadState.LOADED;
                    // Clearing before adding makes the cache match the reply exactly. A null value
                    // is treated as an empty list, so the cache becomes empty.
                    NotificationStore.this.notifications.clear();
                    List<Notification> fetched = (List<Notification>) ((Result.Success) result).getValue();
                    NotificationStore.this.notifications.addAll(fetched == null ? CollectionsKt.<Notification>emptyList() : fetched);
                    ObserverExtensionsKt.notifyObservers(NotificationStore.this.getNotificationUpdates());
                    return;
                }
                // A failure keeps the old list but resets the state so the next refresh retries.
                // Observers are notified on both paths.
                NotificationStore.this.loadState = NotificationLoadState.NOT_LOADED;
                ObserverExtensionsKt.notifyObservers(NotificationStore.this.getNotificationUpdates());
            }
        });
    }

    /**
     * Each observer helper is static and receives the store explicitly.
     */
    private static void onSessionChanged(NotificationStore store, Unit it) {
        Intrinsics.checkNotNullParameter(store, "this$0");
        store.refresh();
    }

    /**
     * Unlike the other helpers, this one neither fetches nor notifies.
     */
    private static void onSessionReset(final NotificationStore store, Unit it) {
        store.loadState = NotificationLoadState.NOT_LOADED;
    }

    private static void onNotificationsUpdated(NotificationStore store, Map it) {
        Intrinsics.checkNotNullParameter(store, "this$0");
        store.fetch();
    }

    private static void onSearchChanged(NotificationStore store, String it) {
        Intrinsics.checkNotNullParameter(store, "this$0");
        store.fetch();
    }

    // Removes the notifications of the given threads locally and marks them read on the server.
    private final void markThreadsRead(final List<String> threadIds) {
        // Uids are collected inside the removal predicate, so exactly the removed notifications'
        // uids are sent. Removal runs on the unfiltered list, so hidden types on the same threads
        // are removed too.
        final List<String> notificationUids = new ArrayList<>();
        CollectionsKt.removeAll(this.notifications, new Function1<Notification, Boolean>() {
            @Override
            public Boolean invoke(Notification it) {
                Intrinsics.checkNotNullParameter(it, "it");
                if (!CollectionsKt.contains(threadIds, it.getThreadId())) {
                    return false;
                }
                notificationUids.add(it.getUid());
                return true;
            }
        });
        // Observers are notified before the server call. Nothing here restores the removed
        // notifications if that call fails.
        ObserverExtensionsKt.postNotify(this.updates);
        getApi().markNotificationsAsRead(notificationUids).enqueue(new StandardResponseCallback());
    }

    @Override // app.cache.NotificationSource
    public void refresh() {
        // Same gate as in fetch's state handling: NOT_LOADED starts a fetch, while LOADING or
        // LOADED only posts a notification to observers.
        if (this.loadState == NotificationLoadState.NOT_LOADED) {
            fetch();
        } else {
            ObserverExtensionsKt.postNotify(this.updates);
        }
    }

    /**
     * Returns thread ids, not notification uids, taken from the type-filtered list and
     * deduplicated. A null groupId means all groups. For example, group G with notifications on
     * threads T1, T1 and T2 gives {T1, T2}.
     */
    @Override // app.cache.NotificationSource
    public Set<String> getUidsForGroup(final String groupId) {
        return groupId != null ? SequencesKt.toSet(SequencesKt.mapNotNull(SequencesKt.filter(CollectionsKt.asSequence(filterNotifications()), new Function1<Notification, Boolean>() {
            @Override
            public Boolean invoke(Notification it) {
                Intrinsics.checkNotNullParameter(it, "it");
                return Intrinsics.areEqual(it.getGroupId(), groupId);
            }
        }), ThreadIdSelector.INSTANCE)) : getAllThreadIds();
    }

    @Override // app.cache.NotificationSource
    public WeakObserverList<Unit> getUpdates() {
        return this.updates;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final WeakObserverList<Unit> getNotificationUpdates() {
        return this.updates;
    }

    public final NotificationLoadState getLoadState() {
        return this.loadState;
    }

    /**
     * The ids come from the filtered list, but removal then matches those threads in the full
     * list.
     */
    public final void markAllRead() {
        markThreadsRead(CollectionsKt.toList(getAllThreadIds()));
    }

    /**
     * The local step already sends the uids to the server through markThreadsRead. This method
     * additionally enqueues createFollowUp for the thread.
     */
    public final void markThreadRead(String threadId) {
        Intrinsics.checkNotNullParameter(threadId, "threadId");
        markThreadLocallyRead(threadId);
        getApi().createFollowUp(threadId).enqueue(new DefaultResponseCallback<>());
    }

    public final void markThreadLocallyRead(String threadId) {
        Intrinsics.checkNotNullParameter(threadId, "threadId");
        markThreadsRead(CollectionsKt.listOf(threadId));
    }

    /**
     * Exposed through getLoadState; it drives refresh the same way as in the other stores.
     */
    public enum NotificationLoadState {
        NOT_LOADED,
        LOADING,
        LOADED
    }
}
