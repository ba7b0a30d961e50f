/*
 * Keeps a list of a group's members in sync with the user and group caches. The constructor adds
 * the group id to membersStore. load() adds the cached group's member ids and dispatches, and the
 * observer registered in fetchItems() rebuilds the user ids whenever the group cache changes. Each
 * update ends in refresh(), which reads only the caches. When the group has an org, refresh()
 * shows guests and other members as separate sections, each with a count header.
 */
package app.audience2;

import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.Org;
import com.zentelor.android.data.models.User;
import com.zentelor.android.ui.recyclerview.LoadState;

import java.util.ArrayList;
import java.util.List;

import app.cache.ModelCache;
import app.ui.list.CacheSubscriptions;
import app.ui.list.ListViewModel;
import kotlin.jvm.internal.Intrinsics;

/*
Watches the user and group caches. When the group changes, its members are queued for a refresh.
 */
public final class GroupMembersPresenter extends ListViewModel<AudienceListItem> {
    private final String groupId;

    /**
     * Subscribes to both the user cache and the group cache. Its group uids and user uids sets
     * pick which ids get dispatched, and releaseResources() disposes it.
     */
    private final CacheSubscriptions membersStore = new CacheSubscriptions(ModelCache.UserCache.INSTANCE, ModelCache.GroupCache.INSTANCE);

    public GroupMembersPresenter(String groupId) {
        super();
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        this.groupId = groupId;
        membersStore.getGroupUids().add(groupId);
    }

    private Group getGroup() {
        return ModelCache.GroupCache.INSTANCE.getById(groupId);
    }

    private boolean hasNoOrg() {
        Group group = getGroup();
        // True when the group is not cached or its org id is null; in either case refresh() lists
        // every member in one section without headers.
        return (group == null ? null : group.getOrgId()) == null;
    }

    @Override
    public void fetchItems() {
        membersStore.getUpdates().addObserver(this, updateEvent -> {
            // If we are updating the group cache, that means we may have new members to fetch...
            if (updateEvent.getCache() instanceof ModelCache.GroupCache) {
                // Clearing first makes the user ids exactly the group's current members, so ids of
                // removed members are not dispatched again.
                membersStore.getUserUids().clear();
                Group group = getGroup();
                if (group != null) {
                    List<String> members = group.getMembers();
                    if (members != null) {
                        membersStore.getUserUids().addAll(members);
                    }
                }
                membersStore.dispatchPending();
            }
            // Any update from either cache, user updates included, marks the list loaded and
            // rebuilds it.
            this.setState(LoadState.LOADED);
            refresh();
        });
    }

    @Override
    public void refresh() {
        List<AudienceListItem.MemberItem> guestItems = new ArrayList<>();
        List<AudienceListItem.MemberItem> memberItems = new ArrayList<>();
        Group group = getGroup();
        if (group != null) {
            Iterable<String> members = group.getMembers();
            if (members != null) {
                for (String userId : members) {
                    User user = ModelCache.UserCache.INSTANCE.getById(userId);
                    if (user == null) {
                        // If any member is not in the user cache yet, the method returns before
                        // setItems. The shown list then stays as it was until a later cache update
                        // calls refresh again.
                        return;
                    }
                    AudienceListItem.MemberItem memberItem = new AudienceListItem.MemberItem(userId,  user.avatarUrl(), user.displayName());
                    if (this.hasNoOrg()) {
                        memberItems.add(memberItem);
                    } else {
                        Group currentGroup = getGroup();
                        // With an org, a member whose id is in the group's guest ids goes to the
                        // guest section; a null guest list makes everyone a regular member.
                        boolean isGuest = currentGroup != null && currentGroup.getGuestIds() != null && currentGroup.getGuestIds().contains(userId);
                        if (isGuest) {
                            guestItems.add(memberItem);
                        } else {
                            memberItems.add(memberItem);
                        }
                    }
                }
            }
        }
        List<AudienceListItem> items = new ArrayList<>();
        if (hasNoOrg()) {
            items.addAll(memberItems);
        } else {
            // Example: org o1, members a, b, c and guest ids b give CountItem(1, true, null), b,
            // CountItem(2, false, name of o1), a, c. A section with no entries gets no header.
            if (!guestItems.isEmpty()) {
                items.add(new AudienceListItem.CountItem(guestItems.size(), true, null));
                items.addAll(guestItems);
            }
            if (!memberItems.isEmpty()) {
                Group currentGroup = getGroup();
                String orgId = currentGroup == null ? null : currentGroup.getOrgId();
                // The id "-3" is the one AppNavigator.openGroup assigns to personal groups; for it
                // the header has no org name, as it also does when the org is missing from the org
                // cache.
                if (orgId != null && !Intrinsics.areEqual(orgId, "-3")) {
                    Org org = ModelCache.OrgCache.INSTANCE.getById(orgId);
                    items.add(new AudienceListItem.CountItem(memberItems.size(), false, org == null ? null : org.getName()));
                } else {
                    items.add(new AudienceListItem.CountItem(memberItems.size(), false, null));
                }
                items.addAll(memberItems);
            }
        }

        this.setItems(items);
    }

    @Override
    public void load() {
        super.load();
        this.setState(LoadState.LOADING);
        // Without a cached group there are no member ids to add, and the state stays LOADING until
        // the observer from fetchItems() sees an update.
        if (getGroup() == null) {
            membersStore.dispatchPending();
        } else {
            Group group = getGroup();
            if (group != null) {
                List<String> members = group.getMembers();
                if (members != null) {
                    membersStore.getUserUids().addAll(members);
                }
            }
            membersStore.dispatchPending();
            this.setState(LoadState.LOADED);
        }
        this.refresh();
    }

    @Override
    public void releaseResources() {
        membersStore.dispose();
    }
}
