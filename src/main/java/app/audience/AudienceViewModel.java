/*
 * Keeps the audience being assembled as insertion-ordered sets of plain user ids, mentioned user
 * ids and email addresses, plus at most one space id, and publishes a flattened list of
 * AudienceItem rows through LiveData. Every mutator calls persist, which hands the referenced user
 * and group ids to a CacheSubscriptions, and most then call rebuildItems, which reads names,
 * avatars and member counts from the user and group caches. Update events from that subscription
 * also call rebuildItems. getAudienceState and restoreState round-trip the sets through
 * AudienceState.
 */
package app.audience;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.cache.ModelCache;

import app.ui.list.CacheSubscriptions;

import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.User;
import com.zentelor.android.data.models.UserList;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AudienceViewModel extends ViewModel {
    private final CacheSubscriptions audienceStore;
    /**
     * Each set is a LinkedHashSet, so insertion order becomes row order and a repeated id or
     * address is kept only once.
     */
    private Set<String> emails;
    private String spaceId;
    private Set<String> mentionedUserIds = new LinkedHashSet();
    private final MutableLiveData<List<AudienceItem>> results = new MutableLiveData<>();
    private Set<String> mentionedUserListIds = new LinkedHashSet();
    private Set<String> users = new LinkedHashSet();

    public AudienceViewModel() {
        this.emails = new LinkedHashSet();
        // Subscribes to both the user and group caches, and persist later tells it which ids to
        // watch.
        this.audienceStore = new CacheSubscriptions(ModelCache.UserCache.INSTANCE, ModelCache.GroupCache.INSTANCE);
        // Registered with this view model as observer owner, and onCleared disposes the store.
        observeStore();
    }

    private final void observeStore() {
        AudienceViewModel audienceViewModel = this;
        this.audienceStore.getUpdates().addObserver(this, event -> observeStore$lambda$4(audienceViewModel, event));
    }

    private static final void observeStore$lambda$4(AudienceViewModel audienceViewModel, CacheSubscriptions.UpdateEvent updateEvent) {
        Intrinsics.checkNotNullParameter(audienceViewModel, "this$0");
        audienceViewModel.rebuildItems();
    }

    /**
     * Rows are built in a fixed order: the space's group row, then mentioned users (selected flag
     * true), then plain users (flag false), then emails. Example: spaceId "s", mentioned {"a"},
     * users {"b","c"} and emails {"e1"} give [group s, user a selected, user b, user c, email e1].
     */
    private final void rebuildItems() {
        List<AudienceItem> arrayList = new ArrayList<>();
        String spaceId = this.spaceId;
        if (spaceId != null) {
            Group group = ModelCache.GroupCache.INSTANCE.getById(spaceId);
            String name = group == null ? null : group.getName();
            // A space missing from the group cache, or one with null members, still gets a row,
            // with a null name and a count of 0.
            int memberCount = 0;
            if (group != null) {
                List<String> members = group.getMembers();
                if (members != null) {
                    memberCount = members.size();
                }
            }
            arrayList.add(new AudienceItem.GroupItem(spaceId, name, memberCount, 0, 0));
        }
        Iterable mentionedIds = this.mentionedUserIds;
        Collection mentionedItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(mentionedIds, 10));
        Iterator it = mentionedIds.iterator();
        while (it.hasNext()) {
            String uid = (String) it.next();
            ModelCache userCache = ModelCache.UserCache.INSTANCE;
            User user = (User) userCache.getById(uid);
            String displayName = user == null ? null : user.displayName();
            // The cache is queried twice per id, once for the name and once for the avatar, and a
            // missing user yields null for both.
            User avatarUser = (User) userCache.getById(uid);
            mentionedItems.add(new AudienceItem.UserItem(uid, displayName, avatarUser == null ? null : avatarUser.avatarUrl(), true, 0, 0));
        }
        arrayList.addAll(mentionedItems);
        Iterable userIds = this.users;
        Collection userItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(userIds, 10));
        Iterator userIterator = userIds.iterator();
        while (userIterator.hasNext()) {
            String uid = (String) userIterator.next();
            ModelCache userCache = ModelCache.UserCache.INSTANCE;
            User user = (User) userCache.getById(uid);
            String displayName = user == null ? null : user.displayName();
            User avatarUser = (User) userCache.getById(uid);
            userItems.add(new AudienceItem.UserItem(uid, displayName, avatarUser == null ? null : avatarUser.avatarUrl(), false, 0, 0));
        }
        arrayList.addAll(userItems);
        Iterable emailAddresses = this.emails;
        Collection emailItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(emailAddresses, 10));
        Iterator emailIterator = emailAddresses.iterator();
        while (emailIterator.hasNext()) {
            emailItems.add(new AudienceItem.EmailItem((String) emailIterator.next(), 0, 0));
        }
        arrayList.addAll(emailItems);
        this.results.setValue(arrayList);
    }

    private final void persist() {
        // The subscription tracks the union of plain and mentioned users, so an id in both sets is
        // passed once.
        this.audienceStore.setUserUids(SetsKt.plus(this.users, this.mentionedUserIds));
        String str = this.spaceId;
        // Group ids are handed to the store only when a space is chosen.
        if (str != null) {
            this.audienceStore.setGroupUids(CollectionsKt.listOf(str));
        }
        this.audienceStore.dispatchPending();
    }

    public final AudienceState getAudienceState() {
        // Each set is copied into a new list, so later edits to this view model do not change the
        // returned snapshot.
        return new AudienceState(CollectionsKt.toList(this.users), CollectionsKt.toList(this.emails), this.spaceId, CollectionsKt.toList(this.mentionedUserIds), CollectionsKt.toList(this.mentionedUserListIds));
    }

    public final void removeItems(List<? extends AudienceItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        Iterator<? extends AudienceItem> it = items.iterator();
        boolean needsRebuild = false;
        while (it.hasNext()) {
            AudienceItem next = it.next();
            // A selected (mentioned) user row is not removed from any set and only forces a
            // rebuild afterwards. Unselected user rows leave users, a group row clears the single
            // space, email rows drop their address, and member-list rows are ignored.
            if (next instanceof AudienceItem.UserItem) {
                if (((AudienceItem.UserItem) next).isSelected()) {
                    needsRebuild = true;
                } else {
                    this.users.remove(next.getUid());
                }
            } else if (next instanceof AudienceItem.GroupItem) {
                this.spaceId = null;
            } else if (next instanceof AudienceItem.EmailItem) {
                this.emails.remove(((AudienceItem.EmailItem) next).getEmail());
            } else if (!(next instanceof AudienceItem.MemberListItem)) {
            }
        }
        // persist runs once after the whole batch. rebuildItems runs directly only when a selected
        // user row was in the batch.
        persist();
        if (needsRebuild) {
            rebuildItems();
        }
    }

    public final void restoreState(AudienceState audienceState) {
        Intrinsics.checkNotNullParameter(audienceState, "audienceState");
        // Each list is copied into a new mutable set that replaces the previous set rather than
        // merging with it, so duplicates in the snapshot collapse.
        this.emails = CollectionsKt.toMutableSet(audienceState.getEmails());
        this.users = CollectionsKt.toMutableSet(audienceState.getUsers());
        this.mentionedUserIds = CollectionsKt.toMutableSet(audienceState.getMentionedUserIds());
        this.mentionedUserListIds = CollectionsKt.toMutableSet(audienceState.getMentionedUserListIds());
        this.spaceId = audienceState.getSpaceId();
        persist();
        rebuildItems();
    }

    @Override // androidx.lifecycle.ViewModel
    protected void onCleared() {
        super.onCleared();
        this.audienceStore.dispose();
    }

    public final void addItem(AudienceItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item instanceof AudienceItem.UserItem) {
            this.users.add(item.getUid());
        } else if (item instanceof AudienceItem.EmailItem) {
            this.emails.add(((AudienceItem.EmailItem) item).getEmail());
        } else if (item instanceof AudienceItem.GroupItem) {
            // Only one space is held, so adding a group row replaces any earlier one.
            this.spaceId = item.getUid();
        } else if (item instanceof AudienceItem.MemberListItem) {
            // A member-list row adds its members as plain users, not as mentions.
            this.users.addAll(((AudienceItem.MemberListItem) item).getMemberIds());
        }
        persist();
        rebuildItems();
    }

    public final void addUserList(UserList userList) {
        Intrinsics.checkNotNullParameter(userList, "userList");
        // Members join the plain users, and mentionedUserListIds is left unchanged.
        this.users.addAll(userList.getMemberIDs());
        persist();
        rebuildItems();
    }

    public final LiveData<List<AudienceItem>> getItems() {
        return this.results;
    }
}
