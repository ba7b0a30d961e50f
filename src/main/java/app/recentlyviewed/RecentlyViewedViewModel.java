/*
 * Holds the rows for one tab, either recent or bookmarked threads, and publishes them through
 * LiveData. Each rebuild reads the thread list from a store resolved lazily through Koin. It tells
 * a cache subscription which thread, user and group ids to watch, then builds one
 * RecentlyViewedItem per thread from the model caches. A bookmark change signal from the store or
 * an update from the watched cache entries triggers a full rebuild. bookmark and unbookmark only
 * write to the store.
 */
package app.recentlyviewed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.ModelCache;
import app.ui.list.CacheSubscriptions;

import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.RecentlyViewedObject;
import com.zentelor.android.data.models.User;

import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class RecentlyViewedViewModel extends ViewModel implements KoinComponent {

    private final TabType type;
    private final Lazy repository;
    /**
     * Tracks the thread, user and group ids this list depends on across the three model caches and
     * reports updates for them.
     */
    private final CacheSubscriptions threadIdStore;
    private final MutableLiveData<List<RecentlyViewedItem>> liveItems;

    /**
     * Store objects behind the current rows; starts empty and is replaced on each rebuild.
     */
    private List<RecentlyViewedObject> items;

    public RecentlyViewedViewModel(TabType type) {
        super();
        this.type = type;
        // Resolved lazily from Koin on first access.
        repository = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
                () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RecentlyViewedStore.class), (Qualifier) null, (Function0) null));
        threadIdStore = new CacheSubscriptions(
                ModelCache.ThreadCache.instance, ModelCache.UserCache.instance, ModelCache.GroupCache.instance);
        liveItems = new MutableLiveData<>();
        items = CollectionsKt.emptyList();

        getRepository().getChanges().addObserver(this, unit -> onBookmarksChanged(unit));
        // The first load runs inside the constructor and calls LiveData.setValue, so the view
        // model must be created on the main thread, and getItems already holds a list when it is
        // first observed.
        reloadItems();
        threadIdStore.getUpdates().addObserver(this, update -> onThreadIdsChanged(update));
    }

    private RecentlyViewedStore getRepository() {
        return (RecentlyViewedStore) repository.getValue();
    }

    public final LiveData<List<RecentlyViewedItem>> getItems() {
        return liveItems;
    }

    public final void bookmark(String threadId) {
        getRepository().addBookmark(threadId);
    }

    public final void unbookmark(String threadId) {
        getRepository().removeBookmark(threadId);
    }

    private void reloadItems() {
        List<RecentlyViewedObject> list;
        switch (type) {
            case RECENT:
                list = getRepository().getRecentObjects();
                break;
            case BOOKMARKS:
                list = getRepository().getBookmarkedObjects();
                break;
            default:
                // Only reached by a TabType constant with no case here, which would make every
                // rebuild throw.
                throw new NoWhenBranchMatchedException();
        }

        items = list;

        // Thread ids are registered first; actor and group ids come only from threads already in
        // the thread cache.
        List<String> threadIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (RecentlyViewedObject object : items) {
            threadIds.add(object.getUid());
        }
        threadIdStore.setThreadUids(threadIds);

        List<String> actorIds = new ArrayList<>();
        for (RecentlyViewedObject object : items) {
            ExpandedThread thread = ModelCache.ThreadCache.instance.getById(object.getUid());
            // Threads missing from the cache or without an actor are skipped, so this list can be
            // shorter than the thread list, and duplicate actors are kept.
            String actorId = thread == null ? null : thread.getActorId();
            if (actorId != null) {
                actorIds.add(actorId);
            }
        }
        threadIdStore.setUserUids(actorIds);

        List<String> groupIds = new ArrayList<>();
        for (RecentlyViewedObject object : items) {
            ExpandedThread thread = ModelCache.ThreadCache.instance.getById(object.getUid());
            String groupId = thread == null ? null : thread.getGroupId();
            if (groupId != null) {
                groupIds.add(groupId);
            }
        }
        threadIdStore.setGroupUids(groupIds);

        // One row per store object in store order, even when the thread is not cached; such a row
        // carries only its id and bookmark flag, with the other text fields null and the direct
        // flag false.
        List<RecentlyViewedItem> builtItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (RecentlyViewedObject object : items) {
            builtItems.add(buildItem(object.getUid()));
        }
        liveItems.setValue(builtItems);
    }

    private RecentlyViewedItem buildItem(String threadId) {
        ExpandedThread thread = ModelCache.ThreadCache.instance.getById(threadId);
        boolean threadIsDirect = thread == null ? false : thread.isDirect();
        String spaceName;
        if (thread != null) {
            // The space name is the name of the thread's group, looked up by group id in the group
            // cache; a missing group leaves it null.
            Group group = ModelCache.GroupCache.instance.getById(thread.getGroupId());
            spaceName = group == null ? null : group.getName();
        } else {
            spaceName = null;
        }
        User user;
        // The avatar comes from the thread's actor in the user cache; no actor or no cached user
        // leaves it null.
        if ((thread == null ? null : thread.getActorId()) != null) {
            user = ModelCache.UserCache.instance.getById(thread.getActorId());
        } else {
            user = null;
        }
        // On the bookmarks tab every row is bookmarked by definition, so the store is asked only
        // on the recent tab.
        boolean isBookmarked = type == TabType.BOOKMARKS ? true : getRepository().isBookmarked(threadId);

        return new RecentlyViewedItem(
                threadId, user == null ? null : user.avatarUrl(), thread == null ? null : thread.getTitle(),
                isBookmarked, threadIsDirect, spaceName, thread == null ? null : thread.orgName()
        );
    }

    private void onThreadIdsChanged(CacheSubscriptions.UpdateEvent update) {
        reloadItems();
    }

    private void onBookmarksChanged(Unit unit) {
        reloadItems();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

}
