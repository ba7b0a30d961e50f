/*
 * Shows every group setting with the repository's current one marked, and republishes whenever the
 * repository reports a change. select only saves; the list follows from that report.
 */
package app.notification.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.groups.GroupNotificationRepository
import com.zentelor.android.data.models.GroupNotificationSetting

/**
 * One row per GroupNotificationSetting, the one in force marked. The setting is read and saved
 * through GroupNotificationRepository.
 */
class GroupNotificationSettingsViewModel(groupId: String) : ViewModel() {

    /**
     * Constructing the repository starts the read of the stored setting.
     */
    private val repository = GroupNotificationRepository(groupId)

    private val itemsData = MutableLiveData<List<SettingItem>>()
    val items: LiveData<List<SettingItem>> get() = itemsData

    val groupSettings = GroupSettings()

    init {
        repository.notificationChanges.addObserver(this) { publish(it.setting) }
        // Until that read answers, the repository's default value is marked.
        publish(repository.setting)
    }

    private fun publish(selected: GroupNotificationSetting) {
        itemsData.value = GroupNotificationSetting.values().map { SettingItem.GroupItem(it, it == selected) }
    }

    override fun onCleared() {
        super.onCleared()
        // The observer was added with this as its key.
        repository.notificationChanges.removeObserver(this)
    }

    inner class GroupSettings {
        fun select(setting: GroupNotificationSetting) {
            repository.saveSetting(setting)
        }
    }
}
