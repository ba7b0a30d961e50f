/*
 * Loads one thread with its comments, flattens it into ordered feed rows and keeps those rows
 * current as cached users, groups, the thread and comment tasks change. The thread is fetched by
 * load, stored in ThreadCache and passed to applyThread, which subscribes to every user and group
 * id it mentions and then calls refresh. refresh always reads the thread back from the cache
 * through getThread, so cache writes must come before it. fetchItems registers the cache, task and
 * reconnect observers, and stopUpdates removes the first two. Follow-up, answer, request-item and
 * delete actions call the API and usually end in a reload.
 */
package feed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.StandardResponseCallback;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.contenttask.ContentTaskManager;
import app.core.OrgStore;
import app.core.UserSession;
import app.ui.list.CacheSubscriptions;
import app.ui.list.ListViewModel;
import connectivity.ConnectivityMonitor;
import app.richtext2.AttachmentInfo;

import com.zentelor.android.api.DefaultStandardResponse;
import com.zentelor.android.data.models.Comment;
import com.zentelor.android.data.models.CommentTask;
import com.zentelor.android.data.models.ContentDraft;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.FollowUp;
import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.RenderableAttachment;
import com.zentelor.android.data.models.RequestItem;
import com.zentelor.android.data.models.Status;
import com.zentelor.android.data.models.ThreadField;
import com.zentelor.android.data.models.User;
import com.zentelor.android.ui.recyclerview.LoadState;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.LazyThreadSafetyMode;

import kotlin.text.StringsKt;

import app.events.LiveEvent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The thread detail screen's view model. Loads one thread plus its nested comments, flattens
 * them into a list of [FeedItem]s, watches the [CacheSubscriptions] for updates to any author
 * or group on screen, manages follow-up and request-item state, and exposes a follow-up event
 * stream.
 */
public final class ThreadDetailViewModel extends ListViewModel<FeedItem> {

  /**
   * Key for both the API fetch and every ThreadCache lookup. The thread itself is never held in a
   * field, so each read goes through getThread.
   */
  private final String threadId;

  /**
   * Each of these five services is resolved from the Koin root scope on the first getValue call
   * only. SYNCHRONIZED mode makes concurrent first calls share one resolved instance.
   */
  private final Lazy api = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
    () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null));
  private final Lazy accountStore = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
    () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(UserSession.class), null, null));
  private final Lazy taskManager = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
    () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContentTaskManager.class), null, null));
  private final Lazy orgStore = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
    () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), null, null));

  private final Lazy connectivity = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED,
    () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ConnectivityMonitor.class), null, null));

  /**
   * Set from the cached thread by publishTitle. It stays unset while the thread is not yet in the
   * cache.
   */
  private final MutableLiveData<String> title = new MutableLiveData<>();
  public final LiveData<String> getTitle() { return title; }

  private final MutableLiveData<String> groupName = new MutableLiveData<>();
  public final LiveData<String> getGroupName() { return groupName; }

  /**
   * Content id of the selected row. Cleared when the loaded thread no longer contains a
   * comment or draft with this id.
   */
  private String selectedContentId;
  public final String getSelectedContentId() { return selectedContentId; }
  public final void setSelectedContentId(String id) { this.selectedContentId = id; }

  /**
   * Published from the cached thread, keyed by content id, each time publishTitle runs through
   * refresh or submitRequestItems.
   */
  private final MutableLiveData<Map<String, List<RequestItem>>> requestItems = new MutableLiveData<>();
  public final LiveData<Map<String, List<RequestItem>>> getRequestItems() { return requestItems; }

  /**
   * Watches every uid referenced by the loaded thread — authors, mentioned users, parent
   * group — so updates from the user/group/thread caches trigger [refresh].
   */
  private final CacheSubscriptions userFetcher =
    new CacheSubscriptions(ModelCache.UserCache.INSTANCE, ModelCache.GroupCache.INSTANCE, ModelCache.ThreadCache.INSTANCE);

  /**
   * Receives one Result per follow-up request: a Success carrying a FollowUpEvent, or the Error or
   * Failure passed through with its error.
   */
  private final LiveEvent<Result<FollowUpEvent>> followUpEvents = new LiveEvent<>();
  public final LiveEvent<Result<FollowUpEvent>> getFollowUpEvents() { return followUpEvents; }

  /**
   * The thread id and the signed-in user's id are subscribed before any load, so cache changes to
   * either already trigger refresh.
   */
  public ThreadDetailViewModel(String threadId) {
    super();
    this.threadId = threadId;
    // The thread's own id is placed in threadUids, and the signed-in user's id, when present, in
    // userUids.
    userFetcher.getThreadUids().add(getThreadId());
    String userId = getAccountStore().getUserId();
    if (userId != null) {
      Set<String> refresh = userFetcher.getUserUids();
      Set<String> set = refresh;
      set.add(userId);
    }
    // Publishes a title only when the thread is already cached, for example from an earlier
    // screen. Otherwise getThread returns null and the title waits for refresh.
    publishTitle();
  }

  private final ThreadsAPI getApi() {
    return (ThreadsAPI) this.api.getValue();
  }

  private final UserSession getAccountStore() {
    return (UserSession) this.accountStore.getValue();
  }

  private final ContentTaskManager getTaskManager() {
    return (ContentTaskManager) this.taskManager.getValue();
  }

  private final OrgStore getOrgStore() {
    return (OrgStore) this.orgStore.getValue();
  }

  private final ConnectivityMonitor getConnectivity() {
    return (ConnectivityMonitor) this.connectivity.getValue();
  }

  /**
   * Turns a follow-up API result into an event. Success needs both a non-null FollowUp and a
   * loaded thread, otherwise nothing is emitted and nothing reloads.
   */
  private final void onFollowUpResult(Result<FollowUp> result) {
    ContentType contentType;
    if (result instanceof Result.Success) {
      FollowUp followUp = (FollowUp) ((Result.Success) result).getValue();
      if (followUp == null) {
        return;
      }
      ExpandedThread expandedThread = getThread();
      if (expandedThread == null) {
        return;
      }
      // When Intrinsics.areEqual holds for the thread id and the content id, the follow-up is reported as being
      // on the thread itself. Otherwise the content must be found in the loaded thread, or no
      // event is sent.
      if (!Intrinsics.areEqual(followUp.getThreadId(), followUp.getContentId())) {
        Comment childContent = expandedThread.findChildContent(followUp.getContentId());
        contentType = childContent != null ? childContent.getContentType() : null;
        if (contentType == null) {
          return;
        }
      } else {
        contentType = ContentType.THREAD;
      }
      // nowMarked is the negation of isComplete. A newly created follow-up with isComplete false
      // gives nowMarked true, and a completed one gives false.
      this.followUpEvents.setValue(new Result.Success<>(new FollowUpEvent(contentType, followUp.getContentId(), !followUp.isComplete())));
      // The reload happens only on success, so the rows pick up the changed follow-up state from
      // the server.
      reloadThread();
    } else if (result instanceof Result.Error) {
      this.followUpEvents.setValue(new Result.Error<>(((Result.Error) result).getError()));
    } else if (result instanceof Result.Failure) {
      this.followUpEvents.setValue(new Result.Failure<>(((Result.Failure) result).getError()));
    }
  }

  /**
   * Intrinsics.areEqual is null-safe. With no selection, this returns true only for a null
   * contentId.
   */
  private final boolean isSelected(String contentId) {
    return Intrinsics.areEqual(this.selectedContentId, contentId);
  }

  /**
   * Runs after each successful load with a non-null thread. The thread's actor, parent group
   * (unless direct), mentioned users, comment actors and comment mentions all join the
   * subscription sets, which are sets, so duplicates collapse.
   */
  private final void applyThread(ExpandedThread thread) {
    CacheSubscriptions cacheSubscriptions = this.userFetcher;
    cacheSubscriptions.getUserUids().add(thread.getActorId());
    if (!thread.isDirect()) {
      cacheSubscriptions.getGroupUids().add(thread.getParentId());
    }
    // The thread's own mentions are subscribed even when it has no comments. The comment-level ids
    // below are skipped when getComments is null.
    cacheSubscriptions.getUserUids().addAll(thread.mentionedUsers());
    Iterable comments = thread.getComments();
    if (comments != null) {
      Set actorIds = cacheSubscriptions.getUserUids();
      // The size hint is only a capacity. collectionSizeOrDefault uses the real size for a
      // Collection and 10 for other iterables.
      Collection commentActors = new ArrayList(CollectionsKt.collectionSizeOrDefault(comments, 10));
      for (Object obj : comments) {
        commentActors.add(((Comment) obj).getActorId());
      }
      actorIds.addAll(commentActors);
      Set set = cacheSubscriptions.getUserUids();
      List arrayList = new ArrayList();
      for (Object obj : comments) {
        CollectionsKt.addAll(arrayList, ((Comment) obj).mentionedUsers());
      }
      set.addAll(arrayList);
    }
    // Called once, after every id for this thread has been added, so a single dispatch covers all
    // of them.
    cacheSubscriptions.dispatchPending();
    // A null selection is looked up as an empty id so the two finder calls receive a non-null
    // string. If neither a comment nor a draft matches, the selection is cleared.
    String str = this.selectedContentId;
    if (str == null) {
      str = "";
    }
    if (thread.findChildContent(str) == null && thread.draftForId(str) == null) {
      this.selectedContentId = null;
    }
    // The active org is switched to match the thread's org. A null org id, or one matched by
    // StringsKt.isBlank, is replaced with "-3".
    if (!Intrinsics.areEqual(thread.getOrgId(), getOrgStore().getActiveOrgId())) {
      OrgStore orgStore = getOrgStore();
      String orgId = thread.getOrgId();
      if (orgId == null || StringsKt.isBlank(orgId)) {
        orgId = "-3";
      }
      orgStore.setCurrentOrgId(orgId);
    }
    // Runs last, so the rebuilt rows see the pruned selection and the switched org.
    refresh();
  }

  /**
   * Produces rows for each top-level comment in order: the comment, then its replies, then its
   * draft if one exists. Every row of a group carries its position within the group and the group
   * size. Replies of replies are not expanded here.
   */
  private final List<FeedItem> buildItems(ExpandedThread thread) {
    Iterable overall = thread.getComments();
    if (overall == null) {
      overall = CollectionsKt.emptyList();
    }
    Map<String, ContentDraft> map = thread.getDraftsByParentId();
    if (map == null) {
      map = MapsKt.emptyMap();
    }
    List<FeedItem> arrayList = new ArrayList<>();
    Iterator it = overall.iterator();
    while (it.hasNext()) {
      Comment comment = (Comment) it.next();
      List<Comment> replies = comment.getReplies();
      // Group size is replies, plus one for the comment, plus one when a draft is keyed by this
      // comment's uid. For example, 2 replies and a draft give 2 + 1 + 1 = 4.
      int rowCount = replies == null ? 0 : replies.size();
      // one row for the comment itself
      rowCount++;
      ContentDraft contentDraft = map.get(comment.getUid());
      if (contentDraft != null) {
        rowCount++;
      }
      // The request-item map is read from the thread for every comment. A missing map or a missing
      // entry becomes an empty list, never null.
      Map<String, List<RequestItem>> requestsByContent = thread.getRequestItemsByContentId();
      List<RequestItem> requests = requestsByContent != null ? requestsByContent.get(comment.getUid()) : null;
      if (requests == null) {
        requests = CollectionsKt.emptyList();
      }
      Collection replies2 = comment.getReplies();
      boolean hasReplies;
      if (replies2 == null) {
        hasReplies = false;
      } else {
        hasReplies = !replies2.isEmpty();
      }
      boolean selected = isSelected(comment.getUid());
      boolean hasActiveRequest = hasActiveRequestItem(comment.getUid());
      // author is null when the user is not cached. Mentioned ids missing from UserCache are
      // dropped rather than kept as nulls.
      User author = ModelCache.UserCache.INSTANCE.getById(comment.getActorId());
      List<User> mentioned = new ArrayList<>();
      for (Object mentionedId : comment.mentionedUsers()) {
        User mentionedUser = ModelCache.UserCache.INSTANCE.getById((String) mentionedId);
        if (mentionedUser != null) {
          mentioned.add(mentionedUser);
        }
      }
      // The comment row always takes position 0. Its flag is true when it has at least one reply.
      arrayList.add(new FeedItem.CommentItem(comment, hasReplies, selected, hasActiveRequest, author, requests, mentioned, 0, rowCount));
      List<Comment> replies3 = comment.getReplies();
      if (replies3 != null) {
        List<FeedItem> replyItems = new ArrayList<>();
        // getLastIndex is size minus one, so with 3 replies it is 2, and an empty reply list gives
        // -1.
        int lastIndex = CollectionsKt.getLastIndex(replies3);
        HashSet hashSet = new HashSet();
        hashSet.add(comment.getActorId());
        Iterator<Comment> replyIterator = replies3.iterator();
        int index = 0;
        while (replyIterator.hasNext()) {
          Comment reply = replyIterator.next();
          int position = index + 1;
          // Guard emitted with a Kotlin indexed loop. The index only goes negative after an int
          // overflow.
          if (index < 0) {
            CollectionsKt.throwIndexOverflow();
          }
          // The last reply is the only one with this flag false. With 3 replies, indexes 0 and 1
          // give true and index 2 gives false.
          boolean hasFollowingReply = lastIndex != index;
          Map<String, List<RequestItem>> replyRequestsByContent = thread.getRequestItemsByContentId();
          List<RequestItem> replyRequests = replyRequestsByContent != null ? replyRequestsByContent.get(reply.getUid()) : null;
          if (replyRequests == null) {
            replyRequests = CollectionsKt.emptyList();
          }
          boolean replySelected = isSelected(reply.getUid());
          boolean replyHasActiveRequest = hasActiveRequestItem(reply.getUid());
          User replyActor = ModelCache.UserCache.INSTANCE.getById(reply.getActorId());
          List<User> replyMentioned = new ArrayList<>();
          for (Object mentionedId : reply.mentionedUsers()) {
            User mentionedUser = ModelCache.UserCache.INSTANCE.getById((String) mentionedId);
            if (mentionedUser != null) {
              replyMentioned.add(mentionedUser);
            }
          }
          // Replies take positions 1 to n, right after the comment's 0. With 2 replies and a
          // draft, the positions are 1 and 2 out of 4.
          replyItems.add(new FeedItem.CommentItem(reply, hasFollowingReply, replySelected, replyHasActiveRequest, replyActor, replyRequests, replyMentioned, position, rowCount));
          hashSet.add(reply.getActorId());
          index = position;
        }
        arrayList.addAll(replyItems);
      }
      if (contentDraft != null) {
        // The draft takes the last slot, rowCount - 1. In the 2-replies example that is position 3
        // of 4, after the comment at 0 and the replies at 1 and 2.
        arrayList.add(new FeedItem.DraftItem(contentDraft, ModelCache.UserCache.INSTANCE.getById(contentDraft.getActorId()), rowCount - 1, rowCount));
      }
    }
    return arrayList;
  }

  /**
   * Returns Unit when the map was published and null when the thread is not cached. Callers ignore
   * the value.
   */
  private final Unit publishRequestItems() {
    ExpandedThread expandedThread = getThread();
    if (expandedThread == null) {
      return null;
    }
    this.requestItems.setValue(expandedThread.getRequestItemsByContentId());
    return Unit.INSTANCE;
  }

  private final void setGroupName(String value) {
    this.groupName.setValue(value);
  }

  private final Unit publishTitle() {
    ExpandedThread expandedThread = getThread();
    if (expandedThread == null) {
      return null;
    }
    this.title.setValue(expandedThread.getTitle());
    return Unit.INSTANCE;
  }

  @Override
  public void fetchItems() {
    // Each observer is registered with this view model as owner. stopUpdates removes the cache and
    // task observers by that owner.
    this.userFetcher.getUpdates().addObserver(this, obj -> onCacheUpdate(this, (CacheSubscriptions.UpdateEvent) obj));
    getTaskManager().getTaskUpdates().addObserver(this, obj2 -> onTaskUpdate(this, (ContentTaskManager.TaskUpdate) obj2));
    getConnectivity().onReconnect(this, () -> onReconnected(this));
  }

  /**
   * Rebuilds the full list from cache only, with no network call. The order is the thread header,
   * then the mentions row, then the comment groups, then the reply row. Without a cached thread,
   * an empty list is set.
   */
  @Override
  public void refresh() {
    List arrayList = new ArrayList();
    publishTitle();
    publishRequestItems();
    ExpandedThread expandedThread = getThread();
    if (expandedThread != null) {
      User author = ModelCache.UserCache.INSTANCE.getById(expandedThread.getActorId());
      Group group = ModelCache.GroupCache.INSTANCE.getById(expandedThread.getParentGroupId());
      String name = group != null ? group.getName() : null;
      // The group name shows "Direct" when the thread is direct, the group is not cached, or the
      // group's name is null or matched by StringsKt.isBlank.
      setGroupName((expandedThread.isDirect() || name == null || StringsKt.isBlank(name)) ? "Direct" : group.getName());
      arrayList.add(new FeedItem.ThreadHeaderItem(author, expandedThread, group));
      List<User> mentioned = new ArrayList<>();
      for (Object mentionedId : expandedThread.mentionedUsers()) {
        User mentionedUser = ModelCache.UserCache.INSTANCE.getById((String) mentionedId);
        if (mentionedUser != null) {
          mentioned.add(mentionedUser);
        }
      }
      arrayList.add(new FeedItem.MentionsItem(expandedThread, mentioned));
      // Comment rows and the reply row are added only once comments are present or the thread
      // reports it is fully expanded. Before that, only the header and mentions appear.
      if (expandedThread.isFullyExpanded() || expandedThread.getComments() != null) {
        arrayList.addAll(buildItems(expandedThread));
        Map<String, ContentDraft> draftsByParentId = expandedThread.getDraftsByParentId();
        ContentDraft contentDraft = draftsByParentId != null ? draftsByParentId.get(expandedThread.getUid()) : null;
        // only a draft without a content id is handed to the reply row
        if ((contentDraft == null ? null : contentDraft.getContentId()) == null) {
          arrayList.add(new FeedItem.ContentDraftItem(getAccountStore().getCurrentUser(), expandedThread.getUid(), contentDraft));
        } else {
          arrayList.add(new FeedItem.ContentDraftItem(getAccountStore().getCurrentUser(), expandedThread.getUid(), null));
        }
      }
    }
    // Replaces the whole list in one call, so observers never see a partly built list.
    setItems(arrayList);
  }

  private final void reloadThread() {
    reload();
  }

  /**
   * Returns the position of the comment or draft row identified by [id] in the current items
   * list, or -1 if no such row exists.
   */
  public final int indexOfContent(String id) {
    // Every row advances the counter, so the result is the row's position in the whole list,
    // header and mentions included. The first matching comment or draft wins.
    List listD = (List) getItemsData().getValue();
    if (listD != null) {
      int i = 0;
      for (Object obj : listD) {
        if (((FeedItem) obj) instanceof FeedItem.CommentItem) {
          if (Intrinsics.areEqual(((FeedItem.CommentItem) ((FeedItem) obj)).getComment().getUid(), id)) {
            return i;
          }
          i++;
        } else if (((FeedItem) obj) instanceof FeedItem.DraftItem) {
          if (Intrinsics.areEqual(((FeedItem.DraftItem) ((FeedItem) obj)).getDraft().getUid(), id)) {
            return i;
          }
          i++;
        } else {
          i++;
        }
      }
    }
    return -1;
  }

  /**
   * Returns true if the signed-in user has an active request item in this thread. The check
   * covers the whole thread, whatever [contentId] is given.
   */
  public final boolean hasActiveRequestItem(String contentId) {
    // With no signed-in user or no cached thread, the result is false.
    final String userId = getAccountStore().getUserId();
    if (userId == null) {
      return false;
    }
    ExpandedThread expandedThread = getThread();
    return expandedThread != null ? expandedThread.doesThreadHaveActiveRequestItemForUser(userId) : false;
  }

  /**
   * Loads the expanded thread for [threadId] from the API, stores it in the thread cache and
   * marks it as read.
   */
  @Override
  public void load() {
    // Requests the thread by id with the expanded field set. On success, the first value in the
    // returned map is treated as this thread.
    super.load();
    setState(LoadState.LOADING);
    Call call = getApi().getThreadsByID(CollectionsKt.listOf(this.threadId), ThreadField.Companion.getExpandedFields());
    call.enqueue((Callback<Map<String, ExpandedThread>>) (Callback) new BaseResponseCallback() {
      @Override
      public void onResult(Result result) {
        ExpandedThread expandedThread;
        if (result instanceof Result.Success) {
          Map map = (Map) ((Result.Success) result).getValue();
          // A null map returns before any state change, leaving the LOADING state set above.
          if (map == null) {
            return;
          }
          final ThreadDetailViewModel threadDetailViewModel = ThreadDetailViewModel.this;
          // An empty map still sets LOADED but leaves the cache and rows untouched.
          expandedThread = (ExpandedThread) CollectionsKt.firstOrNull(map.values());
          threadDetailViewModel.setState(LoadState.LOADED);
          ExpandedThread expandedThread2 = expandedThread;
          if (expandedThread2 != null) {
            // The thread is cached before applyThread because refresh reads it back through
            // getThread. Reversing the order would render the previous cached copy.
            ModelCache.ThreadCache.INSTANCE.putModels(CollectionsKt.listOf(expandedThread2));
            threadDetailViewModel.applyThread(expandedThread2);
            // Mark-as-read runs only after a non-null thread was applied. Its result is handled by
            // a plain StandardResponseCallback.
            threadDetailViewModel.getApi().markAsRead(expandedThread2.getUid()).enqueue(new StandardResponseCallback());
            return;
          }
          return;
        }
        // Every non-Success result, whether Error or Failure, ends here.
        ThreadDetailViewModel.this.setState(LoadState.FAILED);
      }
    });
  }

  /**
   * Reads ThreadCache on each call, so callers always see the latest cached copy, or null before
   * the first successful load.
   */
  public final ExpandedThread getThread() {
    return ModelCache.ThreadCache.INSTANCE.getById(this.threadId);
  }

  public final String getThreadId() {
    return this.threadId;
  }

  /**
   * The request is sent without a reload. Rows update only when a later cache update or reload
   * arrives.
   */
  public final void markAsAnswer(String contentId, String parentId) {
    getApi().markAsAnswer(contentId, parentId).enqueue(new StandardResponseCallback());
  }

  /** Adds a follow-up flag for [contentId] and publishes the outcome on [followUpEvents]. */
  public final void addFollowUp(String contentId) {
    // The outcome reaches followUpEvents through onFollowUpResult, which also reloads the thread
    // on success.
    getApi().createFollowUp(contentId).enqueue(new BaseResponseCallback<FollowUp>() {
      @Override
      public void onResult(Result<FollowUp> result) {
        ThreadDetailViewModel.this.onFollowUpResult(result);
      }
    });
  }

  /** Marks the follow-up on [contentId] as complete and publishes the outcome on [followUpEvents]. */
  public final void removeFollowUp(String contentId) {
    getApi().markFollowUpAsComplete(contentId).enqueue(new BaseResponseCallback<FollowUp>() {
      @Override
      public void onResult(Result<FollowUp> result) {
        ThreadDetailViewModel.this.onFollowUpResult(result);
      }
    });
  }

  public final void removeAnswer(String answerId) {
    getApi().removeAnswer(answerId).enqueue(new StandardResponseCallback());
  }

  /**
   * Completes the signed-in user's request items in this thread, then republishes the
   * request items and reloads the thread.
   */
  public final void submitRequestItems() {
    // Nothing is sent when no user is signed in. A missing thread yields an empty uuid list, which
    // is still sent.
    String userId = getAccountStore().getUserId();
    if (userId == null) {
      return;
    }
    ExpandedThread expandedThread = getThread();
    Iterable iterableThreadRequestItemsForUser = expandedThread != null ? expandedThread.threadRequestItemsForUser(userId) : null;
    if (iterableThreadRequestItemsForUser == null) {
      iterableThreadRequestItemsForUser = CollectionsKt.emptyList();
    }
    List<String> uuids = new ArrayList<>();
    for (Object element : iterableThreadRequestItemsForUser) {
      // Request items without a uuid are skipped, so they are never completed by this call.
      String item = ((RequestItem) element).getUuid();
      if (item != null) {
        uuids.add(item);
      }
    }
    getApi().completeMyRequestItems(uuids).enqueue(new StandardResponseCallback());
    // The API call is asynchronous, so this republishes the cached map as it stands. The reload
    // then fetches the server's state.
    publishRequestItems();
    reloadThread();
  }

  /**
   * Deletes the content identified by [contentId]. Without a [callback], the load state
   * follows the request and the thread is reloaded on success.
   */
  public final void deleteContent(String contentId, StandardResponseCallback callback) {
    // LOADING is set on both paths. With a caller callback, this class never changes the state
    // afterwards.
    setState(LoadState.LOADING);
    Call<DefaultStandardResponse> call = getApi().deleteContent(contentId);
    if (callback != null) {
      call.enqueue(callback);
    } else {
      call.enqueue(new StandardResponseCallback() {
        @Override
        public void onResult(Result<Unit> result) {
          if (result instanceof Result.Success) {
            ThreadDetailViewModel.this.setState(LoadState.LOADED);
            ThreadDetailViewModel.this.reloadThread();
          } else {
            ThreadDetailViewModel.this.setState(LoadState.FAILED);
          }
        }
      });
    }
  }

  public final void deleteContent(String contentId) {
    deleteContent(contentId, null);
  }

  /**
   * Accepts the signed-in user's request items on [contentId]; [callback] gets the result.
   */
  public final void acceptMyRequestItemsForContents(String contentId, StandardResponseCallback callback) {
    // The single content id is wrapped in a list for the batch endpoint.
    getApi().acceptMyRequestItemsForContents(CollectionsKt.listOf(contentId)).enqueue(callback);
  }

  /**
   * Stops the cache and task updates registered by [fetchItems] while the screen is inactive.
   */
  public final void stopUpdates() {
    // Pairs with fetchItems: both cache and task updates are removed by owner.
    this.userFetcher.getUpdates().removeObserver(this);
    getTaskManager().getTaskUpdates().removeObserver(this);
  }

  /**
   * Returns the [RenderableAttachment] for the supplied [AttachmentInfo], or null if it has
   * no id or the thread is not loaded.
   */
  public final RenderableAttachment findAttachment(AttachmentInfo attachmentInfo) {
    // An attachment without a uid returns null before the thread is consulted.
    String id2 = attachmentInfo.getUid();
    if (id2 == null) {
      return null;
    }
    ExpandedThread expandedThread = getThread();
    if (expandedThread != null) {
      return expandedThread.attachment(id2);
    }
    return null;
  }

  /** Calls [loadContent] with no callback when bit 2 of [mask] is set. */
  public static void loadContent(ThreadDetailViewModel viewModel, String contentId, StandardResponseCallback callback, int mask, Object marker) {
    // With bit value 2 set in mask, any passed callback is discarded, so deleteContent takes its
    // own path: it tracks the load state and reloads on success. Other bits are ignored.
    if ((mask & 2) != 0) {
      callback = null;
    }
    viewModel.deleteContent(contentId, callback);
  }

  @Override
  public void releaseResources() {
    // Disposes the subscription sets built by the constructor and applyThread.
    this.userFetcher.dispose();
  }

  /**
   * Any update for a watched user, group or thread rebuilds the rows. The event's contents are not
   * inspected.
   */
  private static final void onCacheUpdate(ThreadDetailViewModel viewModel, CacheSubscriptions.UpdateEvent it) {
    viewModel.refresh();
  }

  private static final void onTaskUpdate(ThreadDetailViewModel viewModel, ContentTaskManager.TaskUpdate it) {
    // Only comment tasks for this thread are handled. Other task types and other threads are
    // ignored.
    if ((it.getTask() instanceof CommentTask) && Intrinsics.areEqual(((CommentTask) it.getTask()).getThreadId(), viewModel.getThreadId())) {
      Status status = it.getTask().getStatus();
      switch (status) {
        case NOT_STARTED:
          viewModel.setState(LoadState.NOT_LOADED);
          break;
        case IN_PROGRESS:
          viewModel.setState(LoadState.LOADING);
          break;
        case COMPLETE:
          // The finished task's uid becomes the selection before the reload. applyThread keeps it
          // only if the reloaded thread contains a comment or draft with that id.
          viewModel.setSelectedContentId(it.getUid());
          viewModel.reloadThread();
          break;
        case ERROR:
          viewModel.setState(LoadState.FAILED);
          break;
        default:
          break;
      }
    }
  }

  private static final Unit onReconnected(ThreadDetailViewModel viewModel) {
    // load is asynchronous, so refresh first republishes from cache. The fetched thread then
    // triggers a second refresh through applyThread.
    viewModel.load();
    viewModel.refresh();
    return Unit.INSTANCE;
  }

  /** Emitted on [followUpEvents] after a follow-up flag was added or completed. */
  public static final class FollowUpEvent {
    /**
     * THREAD when the follow-up is on the thread itself, otherwise the type of the matching
     * comment.
     */
    private final ContentType contentType;
    /** The content (thread or comment) the follow-up belongs to. */
    private final String contentId;
    /** True if [contentId] is now marked for follow-up. */
    private final boolean nowMarked;

    /**
     * Built only by onFollowUpResult, with nowMarked as the negation of the follow-up's
     * isComplete.
     */
    public FollowUpEvent(ContentType contentType, String contentId, boolean nowMarked) {
      this.contentType = contentType;
      this.contentId = contentId;
      this.nowMarked = nowMarked;
    }

    public final String getContentId() {
      return this.contentId;
    }

    public final boolean isNowMarked() {
      return this.nowMarked;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (!(other instanceof FollowUpEvent)) {
        return false;
      }
      FollowUpEvent followUpEvent = (FollowUpEvent) other;
      // Value equality over all three fields. Enum identity is used for contentType, and a
      // null-safe comparison for contentId.
      if (this.contentType != followUpEvent.contentType) {
        return false;
      }
      if (!Intrinsics.areEqual(this.contentId, followUpEvent.contentId)) {
        return false;
      }
      if (this.nowMarked != followUpEvent.nowMarked) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same three fields as equals using the 31 multiplier, with the boolean as 1 or
      // 0. Equal events therefore hash alike.
      int iHashCode = ((this.contentType.hashCode() * 31) + this.contentId.hashCode()) * 31;
      int marked = this.nowMarked ? 1 : 0;
      return iHashCode + marked;
    }

    @Override
    public String toString() {
      // The label for nowMarked is isNowMarkedForFollowUp, not the field name.
      return "FollowUpEvent(contentType=" + this.contentType + ", contentId=" + this.contentId + ", isNowMarkedForFollowUp=" + this.nowMarked + ')';
    }
  }
}
