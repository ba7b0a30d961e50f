package app.audience;

import android.util.Patterns;
import app.cache.ModelCache;

import app.core.FrecencyRanker;
import app.core.FuzzySearch;
import app.core.OrgStore;
import app.core.SearchableItem;
import app.core.WeakObserverList;

import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserList;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Suggests the people and user lists of the current org whose names match a query, leaving out
 * the excluded users. Matches are ranked by fuzzy search using frecency.
 */
final class MemberSource {
    private final List<String> excludedUsers;
    private final FrecencyRanker frecency;
    private final OrgStore orgSelectionManager;
    private final List<AudienceItem> items = new ArrayList<>();
    private final WeakObserverList<List<AudienceItem>> results = new WeakObserverList<>();

    public MemberSource(List<String> excludedUsers, FrecencyRanker frecency, OrgStore orgSelectionManager) {
        Intrinsics.checkNotNullParameter(excludedUsers, "excludedUsers");
        Intrinsics.checkNotNullParameter(frecency, "frecency");
        Intrinsics.checkNotNullParameter(orgSelectionManager, "orgSelectionManager");
        this.excludedUsers = excludedUsers;
        this.frecency = frecency;
        this.orgSelectionManager = orgSelectionManager;
        // Each filter call reads whatever the caches hold at that moment.
        ModelCache.UserCache.INSTANCE.refreshUsers();
        ModelCache.UserListCache.INSTANCE.refreshOnce();
    }

    private void replaceItems(List<AudienceItem> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        this.results.notifyObservers(newItems);
    }

    public final List<AudienceItem> getItems() {
        return this.items;
    }

    public final WeakObserverList<List<AudienceItem>> getResults() {
        return this.results;
    }

    /**
     * An empty query clears the suggestions. With no org selected ("-3"), every cached user is a
     * candidate and there are no org user lists.
     */
    public final void filter(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        if (query.length() == 0) {
            replaceItems(CollectionsKt.<AudienceItem>emptyList());
            return;
        }
        String orgId = this.orgSelectionManager.getCurrentOrgId();
        boolean noOrg = Intrinsics.areEqual(orgId, "-3");
        List<SearchableItem> candidates = new ArrayList<>();
        for (User user : ModelCache.UserCache.INSTANCE.getAll()) {
            if (this.excludedUsers.contains(user.getUid())) {
                continue;
            }
            Set<String> orgIds = user.getOrgIds();
            if (noOrg || (orgIds != null && orgIds.contains(orgId))) {
                candidates.add(new AudienceItem.UserItem(user.getUid(), user.displayName(), user.avatarUrl(), false, 0, 0));
            }
        }
        if (!noOrg) {
            for (UserList userList : ModelCache.UserListCache.INSTANCE.getAll()) {
                if (Intrinsics.areEqual(userList.getOrgID(), orgId)) {
                    candidates.add(new AudienceItem.MemberListItem(userList.getUid(), userList.getName(), userList.getMemberIDs(), 0, 0));
                }
            }
        }
        List<AudienceItem> matches = new ArrayList<>();
        for (SearchableItem match : FuzzySearch.INSTANCE.search(this.frecency, candidates, query.toLowerCase())) {
            if (match instanceof AudienceItem) {
                matches.add((AudienceItem) match);
            }
        }
        // A typed email address is offered as it is, for people to be added by email.
        if (Patterns.EMAIL_ADDRESS.matcher(query).matches()) {
            matches.add(new AudienceItem.EmailItem(query, 0, 0));
        }
        replaceItems(matches);
    }
}
