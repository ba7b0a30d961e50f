/*
 * Holds the viewer's groups and their unread counts, loads each from the API on request and pushes
 * the results to weakly held observers. Both values start empty. loadGroups and loadCounts run
 * independently, and each callback replaces its value only on success but notifies observers
 * either way.
 */
package app.groups;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;

import app.cache.ModelCache;

import app.core.WeakObserverList;

import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.GroupComparator;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class GroupListStore {
    private final ThreadsAPI api;
    private final WeakObserverList<List<Group>> groupsLiveData;
    private final WeakObserverList<Map<String, Integer>> countsLiveData;
    private List<Group> groups;
    private Map<String, Integer> counts;

    public GroupListStore(ThreadsAPI api) {
        this.api = api;
        this.groupsLiveData = new WeakObserverList();
        this.countsLiveData = new WeakObserverList();
        this.groups = CollectionsKt.emptyList();
        this.counts = MapsKt.emptyMap();
    }

    public final WeakObserverList<List<Group>> getGroupsLiveData() {
        return this.groupsLiveData;
    }

    public final WeakObserverList<Map<String, Integer>> getCountsLiveData() {
        return this.countsLiveData;
    }

    public final void loadGroups() {
        // On failure the previous groups are kept but still re-sorted, re-cached and sent to
        // observers, so a failed load looks like a repeat of the last one.
        this.api.getMyGroups().enqueue(new BaseResponseCallback() {
            @Override
            public void onResult(Result result) {
                if (result instanceof Result.Success) {
                    List<Group> loaded = (List)((Result.Success)result).getValue();
                    // A successful reply with no body counts as no groups.
                    if (loaded == null) {
                        loaded = CollectionsKt.emptyList();
                    }
                    groups = loaded;
                }
                List<Group> current = groups;
                Comparator<Group> comparator = new GroupComparator();
                // GroupComparator decides the order; the sorted copy replaces the stored list
                // before it is cached and published.
                List<Group> sorted = CollectionsKt.sortedWith(current, comparator);
                groups = sorted;
                List<Group> cached = groups;
                ModelCache.GroupCache.INSTANCE.putModels(cached);
                getGroupsLiveData().notifyObservers(groups);
            }
        });
    }

    public final void loadCounts() {
        this.api.getUnreadCountsForViewerGroups().enqueue(new BaseResponseCallback() {
            @Override
            public void onResult(Result result) {
                if (result instanceof Result.Success) {
                    Map<String, Integer> loaded = (Map)((Result.Success)result).getValue();
                    // A successful reply with no body clears the counts.
                    if (loaded == null) {
                        loaded = MapsKt.emptyMap();
                    }
                    counts = loaded;
                }
                // Observers are notified even after a failure, and then receive the previous
                // counts.
                getCountsLiveData().notifyObservers(counts);
            }
        });
    }
}
