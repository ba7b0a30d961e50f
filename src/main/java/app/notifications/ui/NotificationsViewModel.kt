/*
 * Loads the bell notifications for the active organization and turns them into list items joined
 * with their thread, user, group and user list from the model caches. A fetch replaces the held
 * list, registers every referenced id with the cache subscriptions, then builds items from
 * whatever the caches hold. Each later cache update rebuilds the items, so rows fill in as models
 * arrive. refresh() must be called for cache, settings-stream and org-change updates to take
 * effect. Settings and org changes refetch without marking anything seen.
 */
package app.notifications.ui

import app.api.BaseResponseCallback
import app.api.DataStreamRegistry
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.cache.ModelCache
import app.core.OrgStore
import app.ui.list.CacheSubscriptions
import app.ui.list.ListViewModel
import com.zentelor.android.data.models.Notification
import com.zentelor.android.data.models.NotificationType
import com.zentelor.android.ui.recyclerview.LoadState
import org.koin.core.component.inject

internal class NotificationsViewModel : ListViewModel<NotificationListItem>() {

    private val api: ThreadsAPI by inject()
    private val repository: DataStreamRegistry by inject()
    private val userSession: OrgStore by inject()

    /**
     * Holds the last fetched result. Each fetch replaces it wholesale and never appends to it.
     */
    private val notifications: MutableList<Notification> = mutableListOf()

    private val bulkLoader = CacheSubscriptions(
            ModelCache.UserCache.instance,
            ModelCache.GroupCache.instance,
            ModelCache.ThreadCache.instance,
            ModelCache.UserListCache.instance
    )

    init {
        setState(LoadState.NOT_LOADED)
    }

    /**
     * Footer rule: any list of 30 or more gets a load-more row, so 45 held notifications still
     * show it.
     */
    private val isFullPage: Boolean
        get() = notifications.size >= 30

    private fun fetchPage(limit: Int, reason: RefreshReason) {
        setState(LoadState.LOADING)
        val orgId = userSession.getActiveOrgId()
        // With no active org, the request asks for aggregated notifications, and the same
        // orgId/aggregate pair is reused for the mark-seen calls below.
        val aggregate = orgId == null
        api.getNMostRecentNotifications(limit, false, orgId, aggregate)
                .enqueue(object : BaseResponseCallback<List<Notification>>() {
                    override fun onResult(result: Result<List<Notification>>) {
                        if (result is Result.Success) {
                            setState(LoadState.LOADED)
                            // A null value falls through to an empty list at setNotifications.
                            val notifications = result.value?.filter {
                                !(it.type == NotificationType.LIKED_YOUR_CONTENT &&
                                        it.createdTimeMs >= 1614895200000L) // like notifications from this time on are left out
                            }
                            setNotifications(notifications ?: listOf())
                            // Only a page view marks the bell as seen and clears like
                            // notifications; background refreshes leave both untouched.
                            if (reason == RefreshReason.PAGE_VIEW) {
                                api.markAllNotificationsAsSeenInBell(orgId, aggregate)
                                        .enqueue(StandardResponseCallback())
                                api.clearLikeNotifications(orgId, aggregate).enqueue(StandardResponseCallback())
                            }
                        } else if (result is Result.Error || result is Result.Failure) {
                            setState(LoadState.FAILED)
                        }
                    }
                })
    }

    private fun reload(reason: RefreshReason) {
        fetchPage(30, reason)
    }

    private fun setNotifications(notifications: List<Notification>) {
        this.notifications.clear()
        this.notifications.addAll(notifications)
        // Ids are registered before fetchItems so that uncached models get requested;
        // dispatchPending sends those requests.
        bulkLoader.run {
            setUserUids(notifications.map { it.actorId })
            setGroupUids(notifications.mapNotNull { it.groupId })
            setThreadUids(notifications.mapNotNull { it.threadId })
            setUserListUids(notifications.mapNotNull { it.userListId })
            dispatchPending()
        }
        fetchItems()
    }

    override fun fetchItems() {
        val items = mutableListOf<NotificationListItem>()
        items += notifications.map {
            // Lookups happen at build time, so a model not yet cached is picked up when the bulk
            // loader's update triggers fetchItems again.
            val thread = if (it.threadId != null) ModelCache.ThreadCache.instance.getById(it.threadId) else null
            val user = ModelCache.UserCache.instance.getById(it.actorId)
            val group = if (it.groupId != null) ModelCache.GroupCache.instance.getById(it.groupId) else null
            val userList = if (it.userListId != null) ModelCache.UserListCache.instance.getById(it.userListId) else null
            NotificationListItem.NotificationEntry(
                notification = it,
                thread = thread,
                user = user,
                group = group,
                userList = userList
            )
        }
        if (isFullPage) {
            items += NotificationListItem.LoadMoreItem
        }
        setItems(items)
    }

    override fun refresh() {
        // Each observer is registered with this view model as owner, and the companion helpers
        // receive it explicitly.
        bulkLoader.updates.addObserver(this) { onBulkLoaded(this, it) }
        repository.notificationsStream.onUpdate.addObserver(this) { onSettingsUpdated(this, it) }
        userSession.orgIdUpdates.addObserver(this) { onSessionChanged(this, it) }
    }

    fun markAsRead(uid: String) {
        api.markNotificationsAsRead(listOf(uid)).enqueue(StandardResponseCallback())
    }

    override fun load() {
        super.load()
        fetchPage(30, RefreshReason.PAGE_VIEW)
    }

    /**
     * Refetches everything with a larger limit instead of using an offset. With 30 held, the limit
     * is 60, and the result replaces the whole list.
     */
    override fun loadMore() {
        val limit = notifications.size + 30
        fetchPage(limit, RefreshReason.PAGE_VIEW)
    }

    override fun onCleared() {
        super.onCleared()
        // The bulk loader is disposed both here and in releaseResources.
        bulkLoader.dispose()
    }

    override fun releaseResources() {
        bulkLoader.dispose()
    }

    companion object {
        private fun onBulkLoaded(vm: NotificationsViewModel, event: CacheSubscriptions.UpdateEvent<*>) = vm.fetchItems()
        private fun onSettingsUpdated(vm: NotificationsViewModel, map: Map<String, Any?>) =
                vm.reload(RefreshReason.BACKGROUND_REFRESH)
        private fun onSessionChanged(vm: NotificationsViewModel, s: String) =
                vm.reload(RefreshReason.BACKGROUND_REFRESH)
    }
}
