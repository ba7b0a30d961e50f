/*
 * Keeps the value shown apart from the last value the server confirmed, either by a read or by a
 * successful save. toggle shows the new value and saves it; a refused save starts a new read, and
 * a failed read falls back to the confirmed value. A save count makes a read started before a
 * later toggle drop its answer.
 */
package app.notification.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import com.zentelor.android.data.models.NotificationSettingType
import com.zentelor.android.data.models.ThreadNotificationSetting
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The viewer's notification setting for one thread (type "thread", uid = the thread id), one row
 * per ThreadNotificationSetting. No row is marked until the server has answered.
 */
class ThreadNotificationSettingsViewModel(private val threadId: String) : ViewModel(), KoinComponent {

    private val api: ThreadsAPI by inject()

    private val itemsData = MutableLiveData<List<SettingItem>>()
    val items: LiveData<List<SettingItem>> get() = itemsData

    val settings = ThreadSettings()

    /**
     * The value marked in the list.
     */
    private var setting: ThreadNotificationSetting? = null

    /**
     * Stays null until the server has confirmed a value.
     */
    private var storedSetting: ThreadNotificationSetting? = null

    private var saveCount = 0

    init {
        publish()
        fetchSetting()
    }

    private fun fetchSetting() {
        val savesAtStart = saveCount
        api.getUserNotificationSetting(NotificationSettingType.THREAD.key, threadId).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (saveCount != savesAtStart) return
                val value = response.body()?.trim()?.trim('"') ?: return
                // A value that matches no setting is shown and stored as ALL; a missing body
                // changes nothing.
                setting = ThreadNotificationSetting.values().firstOrNull { it.jsonValue() == value } ?: ThreadNotificationSetting.ALL
                storedSetting = setting
                publish()
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (saveCount != savesAtStart) return
                // Example: a toggle is refused and the read it starts fails too, so the last
                // confirmed value is marked again, or no row if none was ever confirmed.
                setting = storedSetting
                publish()
            }
        })
    }

    private fun publish() {
        itemsData.value = ThreadNotificationSetting.values().map { SettingItem.ThreadItem(it, it == setting) }
    }

    inner class ThreadSettings {
        /**
         * Selects the setting at once; if the server refuses it, the stored one is read back.
         */
        fun toggle(newSetting: ThreadNotificationSetting) {
            // Raising the count first makes any read in flight drop its answer.
            saveCount++
            setting = newSetting
            publish()
            api.updateUserNotificationSetting(NotificationSettingType.THREAD.key, newSetting.jsonValue(), threadId)
                .enqueue(object : StandardResponseCallback() {
                    override fun onResult(result: Result<Unit>) {
                        // The read started here records the raised count, so its answer applies
                        // unless another toggle follows.
                        if (result !is Result.Success) fetchSetting() else storedSetting = newSetting
                    }
                })
        }
    }
}
