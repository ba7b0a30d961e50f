/*
 * Shows the unread notifications screen: a toolbar with a back action above a list of comment rows
 * and an optional load-more footer. onContextAvailable creates the view model, onCreateView builds
 * the adapter and recycler, and onViewCreated starts observing the view model's threads and
 * triggers the first load. Each list the view model publishes is copied, given a footer when more
 * pages exist, and submitted to the adapter. Row callbacks for dismiss, mark read, open thread and
 * load more go to the unread store, the navigator or the view model.
 */
package inbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ThreadsAPI;
import app.cache.NotificationStore;
import app.core.OrgStore;
import app.decoration.DividerDecoration3;
import app.decoration.SpacingDecoration2;
import app.feed2.FeedItem;
import app.feed2.LoadMoreViewHolder;
import app.navigation.AppNavigator;
import app.navigation.BaseTabController;
import app.resources.ResourceIds;
import app.analytics.ScreenType;
import swipe.NotificationSwipeDelegate;
import swipe.SwipeTouchCallback;
import ui.base.ControllerNavigator;

import com.zentelor.android.R;
import com.zentelor.android.ui.widget.toolbar.SmallToolbar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Reflection;

public final class NotificationsFragment extends BaseTabController implements InboxNotificationViewHolder.InboxActionListener, LoadMoreViewHolder.LoadMoreListener {
    private final Lazy api;
    private final Lazy orgSelection;
    private final Lazy unreadStore;
    private InboxAdapter adapter;
    private UnreadNotificationsViewModel viewModel;

    public NotificationsFragment(Bundle bundle) {
        super(bundle);
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        // Each SYNCHRONIZED lazy resolves its dependency from the root scope once, on first use,
        // so the store, org store and API are not looked up until the screen needs them.
        this.unreadStore = LazyKt.lazy(mode, () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(NotificationStore.class), null, null));
        this.orgSelection = LazyKt.lazy(mode, () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(OrgStore.class), null, null));
        this.api = LazyKt.lazy(mode, () -> getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null));
    }

    private final NotificationStore getUnreadStore() {
        return (NotificationStore) this.unreadStore.getValue();
    }

    private final OrgStore getOrgSelectionManager() {
        return (OrgStore) this.orgSelection.getValue();
    }

    private final ThreadsAPI getApi() {
        return (ThreadsAPI) this.api.getValue();
    }

    /**
     * Attaches swipe handling to the recycler. Only comment items get a swipe delegate, built from
     * the unread store, the API and the view's context. It reads this.adapter, so the adapter must
     * already be created when this runs.
     */
    private final void setupRecycler(RecyclerView view) {
        NotificationStore unreadStore = getUnreadStore();
        ThreadsAPI threadsAPI = getApi();
        Context context = view.getContext();
        NotificationSwipeDelegate unreadNotificationDelegate = new NotificationSwipeDelegate(unreadStore, threadsAPI, context);
        InboxAdapter inboxAdapter = this.adapter;
        Map swipeDelegates = MapsKt.mapOf(TuplesKt.to(FeedItem.CommentItem.class, unreadNotificationDelegate));
        // The trailing callback only returns Unit.
        new ItemTouchHelper(new SwipeTouchCallback(view, inboxAdapter, swipeDelegates, 0, 12, () -> Unit.INSTANCE)).attachToRecyclerView(view);
    }

    private static final void onBackClick(NotificationsFragment notificationsFragment, View view) {
        ControllerNavigator.navigateBack(notificationsFragment);
    }

    /**
     * Handles each thread list the view model publishes. The list is copied so the footer can be
     * appended without touching the view model's own list. For example, 5 threads with more pages
     * available submit 6 rows, with the footer last.
     */
    private static final void onNotificationsChanged(NotificationsFragment notificationsFragment, List list) {
        ListAdapter listAdapter = notificationsFragment.adapter;
        List mutableList = CollectionsKt.toMutableList(list);
        UnreadNotificationsViewModel unreadNotificationsViewModel = notificationsFragment.viewModel;
        // A footer row lets the user load the next page.
        if (unreadNotificationsViewModel.hasMore()) {
            mutableList.add(FeedItem.FooterItem.INSTANCE);
        }
        // submitList lets the ListAdapter diff the new rows against the ones it currently shows.
        listAdapter.submitList(mutableList);
    }

    @Override
    public void onDismiss(String str) {
        // A swipe dismissal only marks the thread read locally, unlike onMarkRead, which goes
        // through markThreadRead.
        getUnreadStore().markThreadLocallyRead(str);
    }

    @Override
    public void onLoadMore() {
        UnreadNotificationsViewModel unreadNotificationsViewModel = this.viewModel;
        // Reached from the footer row, whose delegate receives this fragment as its listener.
        unreadNotificationsViewModel.loadMore();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.ALL_NOTIFICATIONS;
    }

    @Override
    protected void onContextAvailable(Context context) {
        super.onContextAvailable(context);
        // The factory exists to pass the lazily resolved unread store and org store into the view
        // model's constructor.
        ViewModel createdViewModel = viewModelProvider(new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> aClass) {
                return (T) new UnreadNotificationsViewModel(getUnreadStore(), getOrgSelectionManager());
            }
        }).get(UnreadNotificationsViewModel.class);
        this.viewModel = (UnreadNotificationsViewModel) createdViewModel;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        UnreadNotificationsViewModel unreadNotificationsViewModel = this.viewModel;
        // Uses this.viewModel, so onContextAvailable must have run before the view is created.
        unreadNotificationsViewModel.getThreads().observe(this, list -> onNotificationsChanged(this, list));
        UnreadNotificationsViewModel unreadNotificationsViewModel2 = this.viewModel;
        unreadNotificationsViewModel2.loadThreads();
    }

    @Override
    public void onMarkRead(String str) {
        getUnreadStore().markThreadRead(str);
    }

    @Override
    public void onOpenThread(String str, String str2) {
        // When no coordinator is available, opening the thread is skipped without any message.
        AppNavigator coordinator = getCoordinator();
        if (coordinator != null) {
            coordinator.openThread(str, str2);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate = layoutInflater.inflate(R.layout.controller_important, viewGroup, false);
        SmallToolbar smallToolbar = (SmallToolbar) viewInflate.findViewById(R.id.small_toolbar);
        String string = viewInflate.getResources().getString(R.string.important_header_notifications);
        smallToolbar.setTitle(string);
        smallToolbar.showActionButton(view -> onBackClick(this, view));
        // Delegates are keyed by the model class each one reports, so the adapter can choose a
        // delegate by a row's item class. The two entries are the footer delegate and the comment
        // delegate.
        Map linkedHashMap = new LinkedHashMap();
        ItemViewDelegate<FeedItem.FooterItem, LoadMoreViewHolder> loadMoreDelegate = new OrgViewHolder(this);
        linkedHashMap.put(loadMoreDelegate.getModelClass(), loadMoreDelegate);
        ItemViewDelegate<FeedItem.CommentItem, InboxNotificationViewHolder> itemViewDelegate = new InboxNotificationDelegate(this);
        linkedHashMap.put(itemViewDelegate.getModelClass(), itemViewDelegate);
        this.adapter = new InboxAdapter(linkedHashMap);
        RecyclerView recyclerView = (RecyclerView) viewInflate.findViewById(ResourceIds.content_recycler_view);
        setupRecycler(recyclerView);
        // The same recycler is looked up again. It gets a vertical layout manager, spacing and
        // divider decorations, and finally the adapter.
        RecyclerView recyclerView2 = (RecyclerView) viewInflate.findViewById(ResourceIds.content_recycler_view);
        recyclerView2.setLayoutManager(new LinearLayoutManager(viewInflate.getContext()));
        recyclerView2.addItemDecoration(new SpacingDecoration2(viewInflate.getResources().getDimensionPixelOffset(R.dimen.cell_outer_spacing)));
        recyclerView2.addItemDecoration(new DividerDecoration3(viewInflate.getContext()));
        InboxAdapter inboxAdapter = this.adapter;
        recyclerView2.setAdapter(inboxAdapter);
        return viewInflate;
    }

}
