/*
 * Narrows update notifications from a fixed group of model caches down to the uids a list watches,
 * then republishes them as events to its own observers. The constructor subscribes to each given
 * cache at once. Each cache's callback runs publishUpdates, which keeps only the items whose uid
 * is in the set that idSetFor picks for that cache's type. Callers edit those sets through the
 * add, set and clear methods and observe getUpdates. They call dispatchPending to pass the watched
 * sets to the caches, and dispose to detach from every cache.
 */
package app.ui.list;

import app.cache.ExpandableItem;
import app.cache.ModelCache;
import app.core.WeakObserverList;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class CacheSubscriptions {

    /**
     * Carries the matched uids, in the order the cache's collection yielded the items, together
     * with the cache the update came from.
     */
    public static final class UpdateEvent<T extends ExpandableItem<? super T>> {
        private final List<String> uids;
        private final ModelCache<T> cache;

        public UpdateEvent(List<String> updatedIds, ModelCache<T> cache) {
            Intrinsics.checkNotNullParameter(updatedIds, "updatedIds");
            Intrinsics.checkNotNullParameter(cache, "cache");
            this.uids = updatedIds;
            this.cache = cache;
        }

        public final ModelCache<T> getCache() {
            return cache;
        }

        public final List<String> getUids() {
            return uids;
        }
    }

    /**
     * Holds the array given to the constructor. It is walked to subscribe, again in
     * dispatchPending, and again in dispose to unsubscribe.
     */
    private final ModelCache<?>[] caches;

    /**
     * Each set holds the watched uids for one cache type. LinkedHashSet keeps insertion order and
     * ignores duplicate adds. The getters return these live sets, so changes made through them
     * change what gets matched.
     */
    private final Set<String> groupUids;
    private final Set<String> userUids;
    private final Set<String> orgUids;
    private final Set<String> threadUids;
    private final Set<String> userListUids;
    /**
     * Receives only non-empty filtered events and is emptied in dispose.
     */
    private final WeakObserverList<UpdateEvent<?>> updates;

    /**
     * Subscription happens here, before any uids are added, so cache updates that arrive before
     * the sets are filled publish nothing. A cache of a type that subscribeAll does not handle
     * makes construction throw, after the caches before it in the array have already been
     * subscribed.
     */
    public CacheSubscriptions(ModelCache<?>... subscribedCaches) {
        Intrinsics.checkNotNullParameter(subscribedCaches, "subscribedCaches");
        this.caches = subscribedCaches;

        this.updates = new WeakObserverList<>();
        this.groupUids = new LinkedHashSet<>();
        this.userUids = new LinkedHashSet<>();
        this.orgUids = new LinkedHashSet<>();
        this.threadUids = new LinkedHashSet<>();
        this.userListUids = new LinkedHashSet<>();

        subscribeAll();
    }

    /**
     * Registers one observer per cache under this instance as key, which is the key dispose
     * removes. The branches differ only in the cast, and every lambda ends in publishUpdates with
     * the cache it captured.
     */
    private final void subscribeAll() {
        for (ModelCache<?> cache : this.caches) {
            if (cache instanceof ModelCache.ThreadCache) {
                CacheSubscriptions subscriptions = this;
                ((ModelCache.ThreadCache) cache).getUpdates().addObserver(
                        this, collection -> relayFirstUpdate(subscriptions, cache, collection)
                );
            } else if (cache instanceof ModelCache.UserCache) {
                CacheSubscriptions subscriptions = this;
                ((ModelCache.UserCache) cache).getUpdates().addObserver(
                        this, collection -> relaySecondUpdate(subscriptions, cache, collection)
                );
            } else if (cache instanceof ModelCache.GroupCache) {
                CacheSubscriptions subscriptions = this;
                ((ModelCache.GroupCache) cache).getUpdates().addObserver(
                        this, collection -> relayThirdUpdate(subscriptions, cache, collection)
                );
            } else if (cache instanceof ModelCache.OrgCache) {
                CacheSubscriptions subscriptions = this;
                ((ModelCache.OrgCache) cache).getUpdates().addObserver(
                        this, collection -> relayFourthUpdate(subscriptions, cache, collection)
                );
            } else if (cache instanceof ModelCache.UserListCache) {
                CacheSubscriptions subscriptions = this;
                ((ModelCache.UserListCache) cache).getUpdates().addObserver(
                        this, collection -> relayFifthUpdate(subscriptions, cache, collection)
                );
            } else {
                // Any cache outside the five handled types ends up here and aborts the
                // constructor.
                throw new IllegalStateException("unsupported model cache");
            }
        }
    }

    // Ids watched for the given cache; file caches watch none.
    private final Set<String> idSetFor(ModelCache<?> cache) {
        // The mapping is fixed: thread to threadUids, user to userUids, group to groupUids,
        // org to orgUids, user list to userListUids.
        if (cache instanceof ModelCache.ThreadCache) {
            return this.threadUids;
        }
        if (cache instanceof ModelCache.UserCache) {
            return this.userUids;
        }
        if (cache instanceof ModelCache.GroupCache) {
            return this.groupUids;
        }
        if (cache instanceof ModelCache.OrgCache) {
            return this.orgUids;
        }
        if (cache instanceof ModelCache.UserListCache) {
            return this.userListUids;
        }
        if (cache instanceof ModelCache.FileCache) {
            // An empty set makes publishUpdates drop every item, and makes dispatchPending pass an
            // empty set to fetchMissing.
            return SetsKt.emptySet();
        }
        // Any other cache type has no id set, so the lookup fails instead of matching nothing.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Builds the event in two passes: first it keeps the items whose uid is in the cache's watched
     * set, then it maps those items to uids. For example, watched {a, b} and items with uids a, c,
     * b give the event uids [a, b]; an item that appears twice in the collection keeps its uid
     * twice. A null collection, or one with no match, publishes nothing, so observers only ever
     * see non-empty events.
     */
    private final <T extends ExpandableItem<? super T>> void publishUpdates(ModelCache<T> cache, Collection<? extends T> items) {
        ArrayList updatedIds;
        if (items == null) {
            updatedIds = null;
        } else {
            ArrayList updated = new ArrayList();

            Set<String> targets = idSetFor(cache);
            for (T item : items) {
                if (targets.contains(item.getUid())) {
                    updated.add(item);
                }
            }
            // Because updated is a Collection, its size sets the capacity and the default of 10 is
            // not used.
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(updated, 10));
            for (Object updatedItem : updated) {
                ids.add(((ExpandableItem<?>) updatedItem).getUid());
            }
            updatedIds = ids;
        }

        boolean isEmpty = true;
        if (updatedIds != null && !updatedIds.isEmpty()) {
            isEmpty = false;
        }
        if (!isEmpty) {
            this.updates.notifyObservers(new UpdateEvent<>(updatedIds, cache));
        }
    }

    /**
     * Uids given in the varargs that are already in the set are ignored.
     */
    public final void addGroupUids(String... uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        CollectionsKt.addAll(this.groupUids, uid);
    }

    public final void addAllGroupUids(Collection<String> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.groupUids.addAll(items);
    }

    public final void addAllThreadUids(Collection<String> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.threadUids.addAll(items);
    }

    public final void addUserUids(String... uid) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        CollectionsKt.addAll(this.userUids, uid);
    }

    public final void addAllUserUids(Collection<String> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.userUids.addAll(items);
    }

    /**
     * Clears this object's own observers first, then removes the observer registered under this
     * from every cache, so cache updates stop reaching publishUpdates.
     */
    public final void dispose() {
        this.updates.clear();
        for (ModelCache<?> cache : this.caches) {
            cache.getUpdates().removeObserver(this);
        }
    }

    public final void clearGroupUids() {
        this.groupUids.clear();
    }

    public final void clearUserUids() {
        this.userUids.clear();
    }

    /**
     * Returns the live set, which the matching in publishUpdates reads directly.
     */
    public final Set<String> getGroupUids() {
        return this.groupUids;
    }

    public final Set<String> getThreadUids() {
        return this.threadUids;
    }

    public final Set<String> getUserUids() {
        return this.userUids;
    }

    public final WeakObserverList<UpdateEvent<?>> getUpdates() {
        return this.updates;
    }

    /**
     * Gives each cache the live watched set for its type from idSetFor. What gets fetched is
     * decided by that cache's fetchMissing.
     */
    public final void dispatchPending() {
        for (ModelCache<?> cache : this.caches) {
            cache.fetchMissing(idSetFor(cache));
        }
    }

    /**
     * Replaces the contents by clearing and then adding, so passing the set returned by
     * getGroupUids would leave it empty; the other setters behave the same way.
     */
    public final void setGroupUids(Collection<String> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.groupUids.clear();
        this.groupUids.addAll(items);
    }

    public final void setThreadUids(Collection<String> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.threadUids.clear();
        this.threadUids.addAll(items);
    }

    public final void setUserUids(Collection<String> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.userUids.clear();
        this.userUids.addAll(items);
    }

    public final void setUserListUids(Collection<String> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.userListUids.clear();
        this.userListUids.addAll(items);
    }

    /**
     * The subscribeAll lambdas call these static relays, one per cache type. Each checks that the
     * captured instance and cache are non-null, then forwards the items to publishUpdates, even
     * when the items are null.
     */
    private static final void relayFirstUpdate(CacheSubscriptions this$0, ModelCache cache, Collection items) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(cache, "$cache");
        this$0.publishUpdates(cache, items);
    }

    private static final void relaySecondUpdate(CacheSubscriptions this$0, ModelCache cache, Collection items) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(cache, "$cache");
        this$0.publishUpdates(cache, items);
    }

    private static final void relayThirdUpdate(CacheSubscriptions this$0, ModelCache cache, Collection items) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(cache, "$cache");
        this$0.publishUpdates(cache, items);
    }

    private static final void relayFourthUpdate(CacheSubscriptions this$0, ModelCache cache, Collection items) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(cache, "$cache");
        this$0.publishUpdates(cache, items);
    }

    private static final void relayFifthUpdate(CacheSubscriptions this$0, ModelCache cache, Collection items) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(cache, "$cache");
        this$0.publishUpdates(cache, items);
    }
}
