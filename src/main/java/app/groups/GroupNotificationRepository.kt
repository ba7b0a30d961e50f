/*
 * Holds one group's notification setting, starting from THREADS and replaced by the server's value
 * when the read started at construction answers. saveSetting changes the value and publishes it to
 * notificationChanges before the request is sent. A read's answer is used only if no save happened
 * since the read began, which saveCount tracks.
 */
package app.groups

import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.core.WeakObserverList
import com.zentelor.android.data.models.GroupNotificationSetting
import com.zentelor.android.data.models.GroupNotificationValue
import org.koin.java.KoinJavaComponent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A group's notification setting for the viewer, read with getUserNotificationSetting and saved
 * with updateUserNotificationSetting (type "group", uid = the group id). Changes are published on
 * [notificationChanges].
 */
class GroupNotificationRepository @JvmOverloads constructor(
    private val groupId: String,
    private val api: ThreadsAPI = KoinJavaComponent.get(ThreadsAPI::class.java),
) {

    val notificationChanges = WeakObserverList<GroupNotificationValue>()

    var setting: GroupNotificationSetting = GroupNotificationSetting.THREADS
        private set

    /**
     * Number of saves so far; each read compares it with the count at its start.
     */
    private var saveCount = 0

    init {
        fetchSetting()
    }

    fun fetchSetting() {
        val savesAtStart = saveCount
        api.getUserNotificationSetting(NOTIFICATION_TYPE, groupId).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Example: a read starts at count 0, the user saves (count 1), and the read then
                // answers; its answer is dropped, so the older server value cannot replace the
                // user's choice.
                if (saveCount != savesAtStart) return
                // A body sent as a quoted JSON string matches the same way as a bare one; a
                // missing body leaves the setting unchanged.
                val value = response.body()?.trim()?.trim('"') ?: return
                val fetched = GroupNotificationSetting.values().firstOrNull { it.jsonValue() == value } ?: return
                // Observers hear only of a value that differs from the current one.
                if (fetched != setting) {
                    setting = fetched
                    notificationChanges.notifyObservers(GroupNotificationValue(groupId, fetched))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {}
        })
    }

    fun saveSetting(newSetting: GroupNotificationSetting) {
        saveCount++
        setting = newSetting
        notificationChanges.notifyObservers(GroupNotificationValue(groupId, newSetting))
        api.updateUserNotificationSetting(NOTIFICATION_TYPE, newSetting.jsonValue(), groupId)
            .enqueue(StandardResponseCallback())
    }

    companion object {
        const val NOTIFICATION_TYPE = "group"
    }
}
