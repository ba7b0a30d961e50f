package app.groups2;

import com.zentelor.android.R;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.GroupComparator;
import com.zentelor.android.data.models.Org;
import com.zentelor.android.data.models.User;
import com.zentelor.android.ui.recyclerview.LoadState;

import app.cache.ModelCache;
import app.cache.ViewerRepository;
import app.core.GettingStartedPrefs;
import app.core.OrgStore;
import app.core.UserSession;
import app.groups.GroupListStore;
import app.ui.list.ListViewModel;
import app.viewutil.MapExtensionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.LazyThreadSafetyMode;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lists groups in sections by org: the current org's groups, or for "-3" those whose org is not
 * cached. Adds org headers, unread counts and an optional create-space header.
 */
public final class GroupListPresenter extends ListViewModel<GroupListItem> {
  private final Lazy<GroupListStore> spacesRepository$delegate;
  private final Lazy<UserSession> accountRepository$delegate;
  private final Lazy<GettingStartedPrefs> featureFlags$delegate;
  private final Lazy<ViewerRepository> userSession$delegate;
  private final Lazy<OrgStore> settingsStore$delegate;
  /**
   * Org ids that got a section in the last refresh. Rebuilt on every refresh and read by
   * onOrgsUpdated and buildItems.
   */
  private Set<String> visibleOrgIds;
  private Map<String, Integer> unreadCounts;
  private Map<String, Group> groupsById;

  private final GroupListStore getSpacesRepository() {
    return (GroupListStore)this.spacesRepository$delegate.getValue();
  }

  private final UserSession getAccountRepository() {
    return (UserSession)this.accountRepository$delegate.getValue();
  }

  private final GettingStartedPrefs getFeatureFlags() {
    return (GettingStartedPrefs)this.featureFlags$delegate.getValue();
  }

  private final ViewerRepository getUserSession() {
    return (ViewerRepository)this.userSession$delegate.getValue();
  }

  private final OrgStore getSettingsStore() {
    return (OrgStore)this.settingsStore$delegate.getValue();
  }

  /**
   * Null when shouldShow says CREATE_SPACE is not to be shown.
   */
  private final GroupListItem.HeaderItem createCreateSpaceItem() {
    return this.getFeatureFlags().shouldShow(GettingStartedPrefs.GettingStartedType.CREATE_SPACE) ? new GroupListItem.HeaderItem(R.string.getting_started_create_forum_title, R.string.getting_started_create_forum_description, R.drawable.empty_state_space, R.string.getting_started_create_forum_action) : null;
  }

  private final GroupListItem.OrgItem createOrgHeader(String orgId) {
    User user = this.getAccountRepository().getCurrentUser();
    boolean isMine = false;
    if (user != null) {
      Set<String> orgIds = user.getOrgIds();
      if (orgIds != null) {
        isMine = orgIds.contains(orgId);
      }
    }
    Integer title;
    String name;
    // The personal section always counts as the user's own and uses a string resource title
    // instead of an org name.
    if (Intrinsics.areEqual(orgId, "-3")) {
      isMine = true;
      title = R.string.personal;
      name = "";
    } else {
      title = null;
      // An org missing from the cache, or one without a name, gets an empty name.
      Org org = (Org)ModelCache.OrgCache.instance.getById(orgId);
      name = "";
      if (org != null) {
        String it = org.getName();
        if (it != null) {
          name = it;
        }
      }
    }

    return new GroupListItem.OrgItem(name, title, orgId, isMine);
  }

  private final void applyGroups(List<Group> groups) {
    this.groupsById.clear();
    Iterator<Group> iterator = groups.iterator();

    while(iterator.hasNext()) {
      Group group = iterator.next();
      this.groupsById.put(group.getUid(), group);
    }

    // LOADED must be set before refresh, because buildItems adds the getting-started and
    // current-org items only when loaded.
    this.setState(LoadState.LOADED);
    this.refresh();
  }

  private static final void onGroupsLoaded(GroupListPresenter presenter, List groups) {
    // A null list is ignored, and the previous groups stay shown.
    if (groups != null) {
      presenter.applyGroups(groups);
    }
  }

  private static final void onCountsLoaded(GroupListPresenter presenter, Map counts) {
    Intrinsics.checkNotNullExpressionValue(counts, "it");
    presenter.unreadCounts = counts;
    // Counts that arrive before the groups are kept, and the refresh in applyGroups shows them.
    if (presenter.currentState() == LoadState.LOADED) {
      presenter.refresh();
    }
  }

  // Refreshes when an updated org is shown or belongs to the viewer.
  private static final void onOrgsUpdated(GroupListPresenter presenter, Collection newOrgs) {
    if (newOrgs != null) {
      Collection orgs = new ArrayList();
      for (Object element : newOrgs) {
        Org org = (Org)element;
        boolean relevant;
        if (presenter.visibleOrgIds.contains(org.getUid())) {
          relevant = true;
        } else {
          User viewer = presenter.getUserSession().getViewer();
          Set<String> orgIds;
          relevant = viewer != null && (orgIds = viewer.getOrgIds()) != null && orgIds.contains(org.getUid());
        }
        if (relevant) {
          orgs.add(org);
        }
      }

      if (!orgs.isEmpty()) {
        presenter.refresh();
      }
    }
  }

  // Reloads when the user was added to an unknown group, else updates the known groups.
  private static final void onGroupsUpdated(GroupListPresenter presenter, Collection newGroups) {
    for (Object element : newGroups) {
      Group group = (Group)element;
      // A new group that includes the user cannot be placed by patching the map, so the whole list
      // is reloaded.
      if (presenter.groupsById.get(group.getUid()) == null) {
        List<String> members = group.getMembers();
        if (members != null && CollectionsKt.contains(members, presenter.getAccountRepository().getUserId())) {
          presenter.load();
          return;
        }
      }
    }

    Collection changed = new ArrayList();
    for (Object element : newGroups) {
      Group group = (Group)element;
      // Only known groups are replaced; unknown groups without the user are ignored.
      if (presenter.groupsById.get(group.getUid()) != null) {
        changed.add(group);
      }
    }

    if (!changed.isEmpty()) {
      for (Object element : changed) {
        Group group = (Group)element;
        presenter.groupsById.put(group.getUid(), group);
      }

      presenter.refresh();
    }
  }

  private static final void onOrgIdChanged(GroupListPresenter presenter, String orgId) {
    presenter.refresh();
  }

  private final void buildItems(Map<String, ? extends List<Group>> map) {
    List<GroupSection> sections = new ArrayList<>(map.size());
    for (Map.Entry<String, ? extends List<Group>> entry : map.entrySet()) {
      sections.add(new GroupSection(entry.getKey(), entry.getValue()));
    }

    // Puts "-1" first, then sections with fewer groups before larger ones, so sizes 3,1 become
    // 1,3. Equal sizes compare as 0.
    CollectionsKt.sortWith(sections, (first, second) -> {
      return compareSections(first, second);
    });
    ArrayList newItems = new ArrayList();
    boolean loaded = this.currentState() == LoadState.LOADED;
    User user = this.getUserSession().getViewer();
    boolean includeGettingStarted = loaded;

    for (GroupSection section : sections) {
      if (!section.getGroups().isEmpty()) {
        // "-1" holds the direct groups, which get no org header
        if (!Intrinsics.areEqual(section.getOrgId2(), "-1")) {
          newItems.add(this.createOrgHeader(section.getOrgId2()));
        }

        for (Group group : section.getGroups()) {
          List<String> members = group.getMembers();
          // The member count is null when members are unknown, and direct groups never show an
          // unread count.
          newItems.add(new GroupListItem.GroupItem(group.getUid(), group.getName(), group.displayDescription(), members == null ? null : Integer.valueOf(members.size()), !Intrinsics.areEqual(section.getOrgId2(), "-1") ? this.unreadCounts.get(group.getUid()) : null));
        }
      }

      // Once any own-org or personal section has groups, the flag turns false and stays false for
      // the remaining sections.
      if (includeGettingStarted) {
        boolean isMine = false;
        if (!Intrinsics.areEqual(section.getOrgId2(), "-1")) {
          Set<String> orgIds;
          isMine = user != null && (orgIds = user.getOrgIds()) != null && orgIds.contains(section.getOrgId2());
        }

        if (isMine || Intrinsics.areEqual(section.getOrgId2(), "-3")) {
          includeGettingStarted = section.getGroups().isEmpty();
        }
      }
    }

    if (loaded) {
      // The current org still gets a header when none of its groups are shown.
      List<String> missingOrgIds;
      Set<String> orgIds;
      if (user != null && (orgIds = user.getOrgIds()) != null) {
        missingOrgIds = new ArrayList<>();
        for (String orgId : orgIds) {
          // Only the current org qualifies, and only when none of its groups produced a section.
          if (!this.visibleOrgIds.contains(orgId) && Intrinsics.areEqual(orgId, this.getSettingsStore().getCurrentOrgId())) {
            missingOrgIds.add(orgId);
          }
        }
      } else {
        missingOrgIds = null;
      }

      List<String> headerOrgIds = missingOrgIds == null ? CollectionsKt.emptyList() : missingOrgIds;
      for (String orgId : headerOrgIds) {
        newItems.add(this.createOrgHeader(orgId));
      }
    }

    if (includeGettingStarted) {
      GroupListItem.HeaderItem createSpaceItem = this.createCreateSpaceItem();
      if (createSpaceItem != null) {
        // Index 0 puts the create-space header above every section.
        newItems.add(0, createSpaceItem);
      }
    }

    this.setItems(newItems);
  }

  private static final int compareSections(GroupSection first, GroupSection second) {
    return !Intrinsics.areEqual(first.getOrgId2(), "-1") && (first.getGroups().size() >= second.getGroups().size() || Intrinsics.areEqual(second.getOrgId2(), "-1")) ? (!Intrinsics.areEqual(second.getOrgId2(), "-1") && (first.getGroups().size() <= second.getGroups().size() || Intrinsics.areEqual(first.getOrgId2(), "-1")) ? 0 : 1) : -1;
  }

  @Override
  public void fetchItems() {
    this.getSpacesRepository().getGroupsLiveData().addObserver(this, groups -> onGroupsLoaded(this, groups));
    this.getSpacesRepository().getCountsLiveData().addObserver(this, counts -> onCountsLoaded(this, counts));
    ModelCache.OrgCache.instance.getUpdates().addObserver(this, newOrgs -> onOrgsUpdated(this, newOrgs));
    ModelCache.GroupCache.instance.getUpdates().addObserver(this, newGroups -> onGroupsUpdated(this, newGroups));
    this.getSettingsStore().getOrgIdUpdates().addObserver(this, data -> onOrgIdChanged(this, data));
  }

  @Override
  public void refresh() {
    // "-3" collects personal groups, "-1" direct ones
    Map groupsByOrg = new LinkedHashMap();
    this.visibleOrgIds.clear();
    String orgId = this.getSettingsStore().getCurrentOrgId();
    List<Group> orgGroups = new ArrayList<>();
    for (Group group : this.groupsById.values()) {
      String groupOrgId = group.getOrgId();
      boolean noOrg = groupOrgId == null || StringsKt.isBlank(groupOrgId);
      // The group with uid "-1" is included whatever its org.
      if ((!noOrg && Intrinsics.areEqual(group.getOrgId(), orgId)) || Intrinsics.areEqual(group.getUid(), "-1")) {
        orgGroups.add(group);
      }
    }

    Iterable<Org> orgs = (Iterable<Org>)ModelCache.OrgCache.instance.getAll();
    Collection<String> orgUids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(orgs, 10));
    for (Org org : orgs) {
      orgUids.add(org.getUid());
    }

    List<Group> unknownOrgGroups = new ArrayList<>();
    for (Group group : this.groupsById.values()) {
      if (!CollectionsKt.contains(orgUids, group.getOrgId())) {
        unknownOrgGroups.add(group);
      }
    }

    // For "-3", groups whose org is not in the org cache are shown instead of the current org's
    // groups.
    for (Group group : Intrinsics.areEqual(orgId, "-3") ? unknownOrgGroups : orgGroups) {
      // The personal flag wins over an org id. Groups with no org that are not direct also land in
      // "-3".
      if (Intrinsics.areEqual(group.isPersonal(), Boolean.TRUE)) {
        MapExtensionsKt.addToListValue(groupsByOrg, "-3", group);
      } else if (group.getOrgId() != null) {
        MapExtensionsKt.addToListValue(groupsByOrg, group.getOrgId(), group);
      } else if (group.isDirect()) {
        MapExtensionsKt.addToListValue(groupsByOrg, "-1", group);
      } else {
        MapExtensionsKt.addToListValue(groupsByOrg, "-3", group);
      }

      if (group.getOrgId() != null) {
        this.visibleOrgIds.add(group.getOrgId());
      }
    }

    // Each section's groups are sorted here, before buildItems orders the sections themselves.
    for (Object groups : groupsByOrg.values()) {
      CollectionsKt.sortWith((List)groups, new GroupComparator());
    }

    this.buildItems(groupsByOrg);
  }

  public final void onCreateSpaceClicked() {
    this.getFeatureFlags().dismiss(GettingStartedPrefs.GettingStartedType.CREATE_SPACE);
    this.refresh();
  }

  @Override
  public void load() {
    // Loading results come back through the observers set up in fetchItems.
    super.load();
    this.getSpacesRepository().loadGroups();
    this.getSpacesRepository().loadCounts();
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    ModelCache.GroupCache.instance.getUpdates().removeObserver(this);
    this.getSpacesRepository().getGroupsLiveData().removeObserver(this);
    this.getSpacesRepository().getCountsLiveData().removeObserver(this);
  }

  @Override
  public void releaseResources() {
    this.getSpacesRepository().getGroupsLiveData().removeObserver(this);
    this.getSpacesRepository().getCountsLiveData().removeObserver(this);
    ModelCache.OrgCache.instance.getUpdates().removeObserver(this);
    ModelCache.GroupCache.instance.getUpdates().removeObserver(this);
  }

  /**
   * Each dependency is resolved on the first getter call, and SYNCHRONIZED makes that resolution
   * happen once across threads.
   */
  public GroupListPresenter() {
    LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
    this.spacesRepository$delegate = LazyKt.lazy(mode, new SpacesRepositoryLazy(this, null, null));
    this.accountRepository$delegate = LazyKt.lazy(mode, new AccountRepositoryLazy(this, null, null));
    this.featureFlags$delegate = LazyKt.lazy(mode, new FeatureFlagsLazy(this, null, null));
    this.userSession$delegate = LazyKt.lazy(mode, new UserSessionLazy(this, null, null));
    this.settingsStore$delegate = LazyKt.lazy(mode, new SettingsStoreLazy(this, null, null));
    this.visibleOrgIds = (Set)(new LinkedHashSet());
    this.unreadCounts = MapsKt.emptyMap();
    this.groupsById = (Map)(new LinkedHashMap());
  }

  /**
   * One org's groups. Equality and hash use both the org id and the group list.
   */
  private static final class GroupSection {
    private final String orgId;
    private final List<Group> groups;

    public GroupSection(String orgId, List<Group> groups) {
      Intrinsics.checkNotNullParameter(orgId, "orgId");
      Intrinsics.checkNotNullParameter(groups, "groups");
      this.orgId = orgId;
      this.groups = groups;
    }

    public final List<Group> getGroups() {
      return this.groups;
    }

    @Override
    public String toString() {
      return "GroupSection(orgId=" + this.orgId + ", groups=" + this.groups + ')';
    }

    @Override
    public int hashCode() {
      return this.orgId.hashCode() * 31 + this.groups.hashCode();
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      } else if (!(other instanceof GroupListPresenter.GroupSection)) {
        return false;
      } else {
        GroupListPresenter.GroupSection section = (GroupListPresenter.GroupSection)other;
        if (!Intrinsics.areEqual(this.orgId, section.orgId)) {
          return false;
        } else {
          return Intrinsics.areEqual(this.groups, section.groups);
        }
      }
    }

    public final String getOrgId2() {
      return this.orgId;
    }
  }
}
