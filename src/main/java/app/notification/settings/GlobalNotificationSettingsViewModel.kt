/*
 * Builds a list with a do-not-disturb switch first, then a header and its option rows for each
 * method. Viewer updates set the pause end, and the first viewer also starts one read per method.
 * Reads and the ChannelSettings handlers write into dndEndSeconds and the channels map, and
 * publish rebuilds the whole list from them. A channel change is shown at once and saved; if the
 * save fails it is rolled back and read again.
 */
package app.notification.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.cache.ViewerRepository
import app.core.DndDuration
import app.core.DndUtils
import com.zentelor.android.R
import com.zentelor.android.data.models.ChannelNotificationSetting
import com.zentelor.android.data.models.NotificationSettingType
import com.zentelor.android.data.models.User
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The viewer's do-not-disturb switch and the push, email and Slack settings (types "dnd", "push",
 * "email", "slack", uid = the viewer's id). The channel settings are read once the viewer is known;
 * do-not-disturb follows the viewer's end time as the viewer stream delivers it.
 */
class GlobalNotificationSettingsViewModel : ViewModel(), KoinComponent {

    private val api: ThreadsAPI by inject()
    private val viewerRepository: ViewerRepository by inject()

    private val itemsData = MutableLiveData<List<NotificationSettingsItem>>()
    val items: LiveData<List<NotificationSettingsItem>> get() = itemsData

    val channelSettings = ChannelSettings()

    /**
     * Stays null until a viewer is seen; reads and saves do nothing before then.
     */
    private var viewerId: String? = null
    /**
     * Epoch seconds at which the pause ends; 0 shows the switch off.
     */
    private var dndEndSeconds = 0
    /**
     * A method with no entry has no option row marked.
     */
    private val channels = mutableMapOf<NotificationMethod, ChannelNotificationSetting>()
    /**
     * Saves per method; a read drops its answer if this count changed after the read began.
     */
    private val saveCounts = mutableMapOf<NotificationMethod, Int>()

    init {
        viewerRepository.updates.addObserver(this) { onViewer(it) }
        // publish runs even with no cached viewer, so the list appears with the switch off and no
        // option marked.
        viewerRepository.getViewer()?.let { onViewer(it) }
        publish()
    }

    private fun onViewer(viewer: User) {
        dndEndSeconds = DndUtils.INSTANCE.getDndEndSeconds(viewer)
        // Channels are read only for the first viewer; later updates refresh the pause end alone.
        if (viewerId == null) {
            viewerId = viewer.uid
            NotificationMethod.values().forEach { fetchChannel(it) }
        }
        publish()
    }

    /**
     * Relies on NotificationSettingType having a constant named like each method; valueOf throws
     * IllegalArgumentException for any name it lacks.
     */
    private fun typeKey(method: NotificationMethod): String = NotificationSettingType.valueOf(method.name).key

    private fun fetchChannel(method: NotificationMethod) {
        val uid = viewerId ?: return
        val savesAtStart = saveCounts[method] ?: 0
        api.getUserNotificationSetting(typeKey(method), uid).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if ((saveCounts[method] ?: 0) != savesAtStart) return
                val value = response.body()?.trim()?.trim('"') ?: return
                // A value that matches no setting is shown as ALL.
                channels[method] = ChannelNotificationSetting.values().firstOrNull { it.jsonValue() == value } ?: ChannelNotificationSetting.ALL
                publish()
            }

            override fun onFailure(call: Call<String>, t: Throwable) {}
        })
    }

    private fun nowSeconds(): Int = (System.currentTimeMillis() / 1000).toInt()

    private fun publish() {
        val items = mutableListOf<NotificationSettingsItem>()
        // Uses integer division, so the switch is on only while at least a whole minute remains.
        // Example: 90 s left gives 1 (on), 59 s gives 0 (off), and an end in the past gives a
        // negative number (off).
        items += NotificationSettingsItem.SwitchItem((dndEndSeconds - nowSeconds()) / 60 > 0, dndEndSeconds)
        NotificationMethod.values().forEach { method ->
            items += NotificationSettingsItem.HeaderItem(
                when (method) {
                    NotificationMethod.PUSH -> R.string.settings_global_notifications_push
                    NotificationMethod.EMAIL -> R.string.settings_global_notifications_email
                    NotificationMethod.SLACK -> R.string.settings_global_notifications_slack
                }
            )
            val options = if (method == NotificationMethod.PUSH) ChannelNotificationSetting.settingsForPush
                else ChannelNotificationSetting.settingsForEmailSlack
            options.forEach { items += NotificationSettingsItem.ChannelItem(method, it, it == channels[method]) }
        }
        // Assigns value directly, so publish must run on the main thread.
        itemsData.value = items
    }

    private fun save(type: String, value: String, onFailure: () -> Unit) {
        val uid = viewerId ?: return
        api.updateUserNotificationSetting(type, value, uid).enqueue(object : StandardResponseCallback() {
            override fun onResult(result: Result<Unit>) {
                if (result !is Result.Success) onFailure()
            }
        })
    }

    private fun saveChannel(method: NotificationMethod, setting: ChannelNotificationSetting) {
        // Counting up before anything else makes a read already in flight for this method drop its
        // answer.
        saveCounts[method] = (saveCounts[method] ?: 0) + 1
        val previous = channels[method]
        channels[method] = setting
        publish()
        save(typeKey(method), setting.jsonValue()) {
            // The new read records the raised count, so its answer applies unless another save
            // follows.
            if (previous != null) channels[method] = previous else channels.remove(method)
            publish()
            fetchChannel(method)
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewerRepository.updates.removeObserver(this)
    }

    inner class ChannelSettings {
        fun onPushSettingChanged(setting: ChannelNotificationSetting) = saveChannel(NotificationMethod.PUSH, setting)

        fun onEmailSettingChanged(setting: ChannelNotificationSetting) = saveChannel(NotificationMethod.EMAIL, setting)

        fun onSlackSettingChanged(setting: ChannelNotificationSetting) = saveChannel(NotificationMethod.SLACK, setting)

        /**
         * Pauses notifications for the chosen duration (sent in seconds; UNTIL_MONDAY runs to Monday
         * 9:00) and NONE ends the pause. The switch shows the new end at once; if the server refuses
         * it, the viewer's end time is shown again.
         */
        fun onDurationSelected(duration: DndDuration) {
            // Example: one hour sends 3600 and sets the end to now + 3600, so the switch shows on
            // at once.
            val seconds = duration.seconds ?: DndUtils.INSTANCE.minutesUntilNextWeek() * 60
            dndEndSeconds = nowSeconds() + seconds
            publish()
            // On failure, the cached viewer's end time is restored; viewerId is already set, so no
            // channel reads start again. With no cached viewer, the chosen end stays shown.
            save(NotificationSettingType.DO_NOT_DISTURB.key, seconds.toString()) { viewerRepository.getViewer()?.let { onViewer(it) } }
        }
    }
}
