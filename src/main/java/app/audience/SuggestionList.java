/*
 * Produces group suggestions for the picker. filter narrows the cached groups to the current org,
 * turns them into GroupItem rows with member counts, and ranks them by fuzzy match against the
 * lowercased query using the frecency ranker. It then replaces its item list and notifies
 * observers. PickerViewModel reacts to that notification by reading getItems.
 */
package app.audience;

import app.cache.ModelCache;

import app.core.FrecencyRanker;
import app.core.FuzzySearch;
import app.core.OrgStore;
import app.core.WeakObserverList;

import com.zentelor.android.data.models.Group;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SuggestionList {
    private final FrecencyRanker frecency;
    private final List<AudienceItem> items;
    private final OrgStore orgSelectionManager;
    private final WeakObserverList<List<AudienceItem>> results = new WeakObserverList<>();

    public SuggestionList(FrecencyRanker frecency, OrgStore orgSelectionManager) {
        Intrinsics.checkNotNullParameter(frecency, "frecency");
        Intrinsics.checkNotNullParameter(orgSelectionManager, "orgSelectionManager");
        this.frecency = frecency;
        this.orgSelectionManager = orgSelectionManager;
        this.items = new ArrayList();
        // Asks the group cache to refresh as soon as the list is created, before any query
        // arrives.
        ModelCache.GroupCache.INSTANCE.refreshGroups();
    }

    /**
     * Copies the items into the owned list, then gives observers the argument list itself.
     * getItems returns the owned list, which the next filter clears and refills.
     */
    private final void replaceItems(List<AudienceItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.results.notifyObservers(items);
    }

    public final List<AudienceItem> getItems() {
        return this.items;
    }

    public final WeakObserverList<List<AudienceItem>> getResults() {
        return this.results;
    }

    public final void filter(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // An empty query yields no suggestions rather than every group, and observers are still
        // notified.
        if (query.length() == 0) {
            replaceItems(CollectionsKt.emptyList());
            return;
        }
        Iterable all = ModelCache.GroupCache.INSTANCE.getAll();
        ArrayList arrayList = new ArrayList();
        Iterator it = all.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // The current org id is read on each filter call, so an org switch affects the next
            // query.
            if (Intrinsics.areEqual(((Group) next).getOrgId(), this.orgSelectionManager.getCurrentOrgId())) {
                arrayList.add(next);
            }
        }
        ArrayList groupItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator groupIterator = arrayList.iterator();
        while (groupIterator.hasNext()) {
            Group group = (Group) groupIterator.next();
            String uid = group.getUid();
            String name = group.getName();
            List<String> members = group.getMembers();
            // The member count is 0 when a group's member list is null.
            groupItems.add(new AudienceItem.GroupItem(uid, name, members == null ? 0 : members.size(), 0, 0));
        }
        FuzzySearch fuzzySearch = FuzzySearch.INSTANCE;
        FrecencyRanker frecencyRanker = this.frecency;
        // Lowercased with the default locale before searching.
        String lowerCase = query.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase()");
        Iterable matches = fuzzySearch.search(frecencyRanker, groupItems, lowerCase);
        ArrayList audienceItems = new ArrayList();
        Iterator matchIterator = matches.iterator();
        while (matchIterator.hasNext()) {
            Object match = matchIterator.next();
            // Only search results that are AudienceItem instances are kept.
            if (match instanceof AudienceItem) {
                audienceItems.add(match);
            }
        }
        replaceItems(audienceItems);
    }
}
