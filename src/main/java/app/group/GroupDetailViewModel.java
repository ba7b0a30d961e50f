/*
 * Backs a group detail screen by watching the group, user and thread caches through one
 * CacheSubscriptions selection and rebuilding a flat item list from those caches whenever
 * something relevant changes. load shows the cached group or marks the list LOADING, and starts a
 * template request in both cases. applyGroup and applyTemplates widen the selection with member,
 * pinned-thread, thread-actor and template-creator ids before calling refresh. fetchItems wires
 * selection updates and viewer repository updates to refresh, and group-cache events re-run
 * applyGroup first. refresh writes the title and description LiveData and the item list;
 * releaseResources disposes the selection.
 */
package app.group;

import kotlin.ranges.IntRange;

import androidx.lifecycle.MutableLiveData;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.cache.ViewerRepository;
import app.core.UserSession;
import app.ui.list.CacheSubscriptions;
import app.ui.list.ListViewModel;

import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.ThreadTemplate;
import com.zentelor.android.data.models.User;
import com.zentelor.android.ui.recyclerview.LoadState;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Reflection;

public final class GroupDetailViewModel extends ListViewModel<GroupListItem> {
  private final String groupId;

  /**
   * Null until the template request succeeds; refresh leaves out the templates section while this
   * is null or empty.
   */
  private List<ThreadTemplate> templates;

  /**
   * Each dependency below is looked up in the Koin root scope on first use, with synchronized
   * initialisation so concurrent first calls share one instance.
   */
  private final Lazy groupRepository = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<ViewerRepository>() {
    public final ViewerRepository invoke() {
      GroupDetailViewModel groupDetailViewModel;
      groupDetailViewModel = GroupDetailViewModel.this;
      return (ViewerRepository)groupDetailViewModel.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ViewerRepository.class), null, null);
    }
  });
  private final Lazy templateRepository = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<ThreadsAPI>() {
    public final ThreadsAPI invoke() {
      GroupDetailViewModel groupDetailViewModel;
      groupDetailViewModel = GroupDetailViewModel.this;
      return (ThreadsAPI)groupDetailViewModel.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null);
    }
  });

  private final Lazy sessionManager = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<UserSession>() {
    public final UserSession invoke() {
      GroupDetailViewModel groupDetailViewModel;
      groupDetailViewModel = GroupDetailViewModel.this;
      return (UserSession)groupDetailViewModel.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(UserSession.class), null, null);
    }
  });

  /**
   * Uids watched in the group, user and thread caches; this class only ever adds to these id sets,
   * so the watched set grows as members, pinned threads and template creators are found.
   */
  private final CacheSubscriptions selection;

  private final MutableLiveData<String> titleData = new MutableLiveData<>();

  private final MutableLiveData<String> descriptionData = new MutableLiveData<>();

  public GroupDetailViewModel(String groupId) {
    super();
    this.groupId = groupId;
    this.selection = new CacheSubscriptions(ModelCache.GroupCache.instance, ModelCache.UserCache.instance, ModelCache.ThreadCache.instance);
    // Watching the group id from the start means the group's later arrival in the cache reaches
    // onSelectionChanged even when load found nothing cached.
    this.selection.getGroupUids().add(groupId);
  }

  /**
   * A group-cache event re-runs applyGroup so new members and pinned threads join the selection;
   * if the group is missing from the cache the event is ignored and the list keeps its last items.
   * User-cache, thread-cache and null events only rebuild the list.
   */
  private static final void onSelectionChanged(GroupDetailViewModel groupDetailViewModel, CacheSubscriptions.UpdateEvent updateEvent) {
    Object cache = null;
    if (updateEvent != null) {
      cache = updateEvent.getCache();
    }
    if (cache instanceof ModelCache.GroupCache) {
        Group group = ModelCache.GroupCache.instance.getById(groupDetailViewModel.getGroupId());
        if (group == null) {
            return;
        }
        groupDetailViewModel.applyGroup(group);
        return;
    }
    groupDetailViewModel.refresh();
  }

  private static final void onUserChanged(GroupDetailViewModel groupDetailViewModel, User user) {
    groupDetailViewModel.refresh();
  }

  private final ThreadsAPI getTemplateRepository() {
    return (ThreadsAPI) this.templateRepository.getValue();
  }

  private final ViewerRepository getGroupRepository() {
    return (ViewerRepository) this.groupRepository.getValue();
  }

  private final UserSession getSessionManager() {
    return (UserSession) this.sessionManager.getValue();
  }

  public final String getGroupId() {
    return this.groupId;
  }

  @Override
  public void load() {
    super.load();
    Group group = ModelCache.GroupCache.instance.getById(groupId);
    if (group == null) {
        // No cached group yet: show the loading state, flush the pending group subscription, and
        // refresh, which with no group sets an empty item list.
        setState(LoadState.LOADING);
        selection.dispatchPending();

        refresh();
    } else {
        applyGroup(group);
        // The cached group shows at once and is fetched again, so members who joined or left
        // while the socket was away show when it arrives.
        ModelCache.GroupCache.instance.fetchUids(Collections.singletonList(groupId));
    }

    // Templates are requested in both branches; a failed request sets FAILED even when the group
    // itself is already shown.
    loadTemplates();
  }

  private final void loadTemplates() {
    getTemplateRepository().getThreadTemplates(false, false, groupId).enqueue(new BaseResponseCallback<List<ThreadTemplate>>() {
      @Override
      public void onResult(Result<List<ThreadTemplate>> result) {
        if (result instanceof Result.Success) {
            // A successful result with a null body is treated as having no templates.
            List list = (List) ((Result.Success) result).getValue();
            GroupDetailViewModel.this.applyTemplates(list == null ? CollectionsKt.emptyList() : list);
        }
        else {
            GroupDetailViewModel.this.setState(LoadState.FAILED);
        }
      }
    });
  }

    /**
     * Adds every member id and pinned thread id to the selection, plus the actor id of each pinned
     * thread already in the thread cache so its author's name can be shown; pinned threads not yet
     * cached add no actor here.
     */
    private final void applyGroup(Group group) {
        List<String> members = group.getMembers();
        if (members != null) {
            this.selection.getUserUids().addAll(members);
        }

        List<String> pinnedThreadIds = group.getPinnedThreadIds();
        if (pinnedThreadIds != null) {
            this.selection.getThreadUids().addAll(pinnedThreadIds);

            ArrayList threads = new ArrayList();
            for (String uid : pinnedThreadIds) {
                ExpandedThread thread = ModelCache.ThreadCache.instance.getById(uid);
                if (thread != null) {
                    threads.add(thread);
                }
            }

            Set<String> userUids = this.selection.getUserUids();
            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(threads, 10));
            Iterator threadIterator = threads.iterator();
            while (threadIterator.hasNext()) {
                collection.add(((ExpandedThread) threadIterator.next()).getActorId());
            }

            userUids.addAll(collection);
        }

        // Subscriptions added above are flushed before the list is marked LOADED and rebuilt.
        selection.dispatchPending();

        setState(LoadState.LOADED);
        refresh();
  }


    /**
     * Creator ids are watched so template avatars appear once those users reach the user cache and
     * trigger a refresh.
     */
    private final void applyTemplates(List<ThreadTemplate> list) {
        this.templates = list;
        Set<String> refresh = this.selection.getUserUids();
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator itr = (list).iterator();
        while (itr.hasNext()) {
            arrayList.add(((ThreadTemplate) itr.next()).getCreatorID());
        }

        refresh.addAll(arrayList);
        refresh();
    }

    /**
     * Caps the member rows at eight slots. Up to eight members each get a row whose total is the
     * member count; beyond that, IntRange(0, 6) is inclusive, so the first seven get rows and the
     * eighth slot counts the rest. Example: 12 members give rows at indexes 0 to 6, each with
     * total 8, then MemberCountItem(5, 7, 8).
     */
    private final List<GroupListItem> buildMemberItems(List<String> memberIds) {
        ArrayList arrayList = new ArrayList();
        List membersDisplay = memberIds;
        if (memberIds.size() > 8) {
            membersDisplay = CollectionsKt.slice(memberIds, new IntRange(0, 6));
        }

        int maxSectionsCount = Integer.valueOf(membersDisplay == memberIds ? memberIds.size() : 8).intValue();
        int index = 0;
        Iterator itr = membersDisplay.iterator();
        while (itr.hasNext()) {
            int nextIndex = index + 1;
            // Guards the row index against int overflow, as Kotlin's indexed iteration does.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String memberId = (String) itr.next();
            User userFromId = ModelCache.UserCache.instance.getById(memberId);
            // A member missing from the user cache still gets a row, with a null avatar and first
            // name.
            arrayList.add(new GroupListItem.GroupMemberSectionItem(memberId, userFromId == null ? null : userFromId.avatarUrl(), userFromId != null ? userFromId.getFirstName() : null, index, maxSectionsCount));

            index = nextIndex;
        }

        if (membersDisplay != memberIds) {
            // Arguments are the number of hidden members, this item's position and the slot total,
            // which is 8 whenever this branch runs.
            arrayList.add(new GroupListItem.MemberCountItem(memberIds.size() - membersDisplay.size(), arrayList.size(), arrayList.size() + 1));
        }

        return arrayList;
    }

    /**
     * Direct groups get no actions, so refresh then leaves out the actions header. A member of any
     * other group gets notification settings, favorite or unfavorite, add member and leave, in
     * that order; anyone else, including when the members list is null, gets join and add member.
     */
    private final List<GroupAction> buildActions(Group group) {
        User currentUser;
        List<GroupAction> actions = new ArrayList<>();
        if (!group.isDirect()) {
            currentUser = getSessionManager().getCurrentUser();
            List<String> members = group.getMembers();
            if (members != null && CollectionsKt.contains(members, currentUser == null ? null : currentUser.getUid())) {
                actions.add(GroupAction.NOTIFICATION_SETTINGS);

                // With no current user or no favorite set, the group is offered as FAVORITE.
                Set<String> favoriteGroupIds = currentUser != null ? currentUser.getFavoriteGroupIds() : null;

                if (favoriteGroupIds != null && favoriteGroupIds.contains(group.getUid())) {
                    actions.add(GroupAction.UNFAVORITE);
                } else {
                    actions.add(GroupAction.FAVORITE);
                }


                actions.add(GroupAction.ADD_MEMBER);
                actions.add(GroupAction.LEAVE);
            } else {
                actions.add(GroupAction.JOIN);
                actions.add(GroupAction.ADD_MEMBER);
            }
        }
        return actions;
    }


    @Override
  public void fetchItems() {
      // Group, user and thread cache events arrive through the selection; viewer repository
      // updates rebuild the list separately.
      selection.getUpdates().addObserver(this, updateEvent -> onSelectionChanged(this, (CacheSubscriptions.UpdateEvent) updateEvent));

      getGroupRepository().getUpdates().addObserver(this, user -> onUserChanged(this, (User) user));
  }

    @Override
    public void refresh() {
        // The list is rebuilt from scratch on every call. With no cached group an empty list is
        // set, and title and description keep their previous values.
        ArrayList arrayList = new ArrayList();
        Group group = ModelCache.GroupCache.instance.getById(this.groupId);
        if (group != null) {
            getTitle().setValue(group.getName());
            getDescription().setValue(group.getDescription());

            Collection pinnedThreadIds = group.getPinnedThreadIds();
            if (!(pinnedThreadIds == null || pinnedThreadIds.isEmpty())) {
                // The header counts every pinned id, including threads not yet cached, whose rows
                // carry a null title and author.
                arrayList.add(new GroupListItem.ContextHeaderItem.PinnedCountHeader(group.getPinnedThreadIds().size()));
                for (String pinnedThreadId : group.getPinnedThreadIds()) {
                    ExpandedThread thread = ModelCache.ThreadCache.instance.getById(pinnedThreadId);
                    User user = null;
                    if (thread != null) {
                        user = ModelCache.UserCache.instance.getById(thread.getActorId());
                    }
                    arrayList.add(new GroupListItem.PinnedThreadItem(pinnedThreadId, thread == null ? null : thread.getTitle(), user == null ? null : user.displayName()));
                }
            }

            Collection members = group.getMembers();
            if (!(members == null || members.isEmpty())) {
                // The header shows the full member count even when buildMemberItems shows only
                // seven rows.
                arrayList.add(new GroupListItem.ContextHeaderItem.MembersCountHeader(group.getMembers().size()));
                arrayList.addAll(buildMemberItems(group.getMembers()));
            }

            List<ThreadTemplate> list = this.templates;
            if (!(list == null || list.isEmpty())) {
                ArrayList arrayList2 = arrayList;
                arrayList2.add(GroupListItem.ContextHeaderItem.TemplatesHeader.INSTANCE);

                Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                Iterator templateIterator = (list).iterator();
                while (templateIterator.hasNext()) {
                    ThreadTemplate threadTemplate = (ThreadTemplate) templateIterator.next();
                    User creator = ModelCache.UserCache.instance.getById(threadTemplate.getCreatorID());
                    // A creator missing from the user cache gives a null avatar.
                    collection.add(new GroupListItem.TemplateItem(threadTemplate, creator == null ? null : creator.avatarUrl()));
                }

                arrayList2.addAll(collection);
            }

            List<GroupAction> actions = buildActions(group);
            if (!actions.isEmpty()) {
                arrayList.add(GroupListItem.ContextHeaderItem.ActionsHeader.INSTANCE);

                int actionsIdx = 0;
                for (GroupAction action : actions) {
                    int nextIdx = actionsIdx + 1;
                    if (actionsIdx < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    // Each action row gets its index and the action count; for example a member of
                    // a non-direct group gets indexes 0 to 3 of 4.
                    arrayList.add(new GroupListItem.DrawerActionItem(group.getUid(), action, actionsIdx, actions.size()));
                    actionsIdx = nextIdx;
                }
            }
        }
        setItems(arrayList);
  }

  public final MutableLiveData<String> getDescription() {
    return this.descriptionData;
  }

  public final MutableLiveData<String> getTitle() {
    return this.titleData;
  }

  @Override
  public void releaseResources() {
    // Ends the cache subscriptions created in the constructor.
    this.selection.dispose();
  }
}
