package app.notifications.ui

import app.api.BaseResponseCallback
import app.api.DataStreamRegistry
import app.api.Result
import app.api.ThreadsAPI
import app.core.OrgStore
import app.core.WeakObserverList
import com.zentelor.android.data.models.NotificationsCounts
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The unseen notification counts of the current org. They are fetched on refreshCounts and again
 * whenever the socket reports a badge-count change, and each new value goes to the observers.
 */
class NotificationCountsRepository : KoinComponent {
    private val api: ThreadsAPI by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get() }
    private val orgStore: OrgStore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get() }

    private val counts = WeakObserverList<NotificationsCounts>()

    init {
        get<DataStreamRegistry>().badgeCountStream.onUpdate.addObserver(this) { refreshCounts() }
    }

    fun getCounts(): WeakObserverList<NotificationsCounts> = counts

    fun refreshCounts() {
        api.getUnseenNotificationsCounts(orgStore.getCurrentOrgId())
            .enqueue(object : BaseResponseCallback<NotificationsCounts>() {
                override fun onResult(result: Result<NotificationsCounts>) {
                    (result as? Result.Success)?.value?.let { counts.notifyObservers(it) }
                }
            })
    }
}
