/*
 * Rows are diffed by setting. Two rows are the same item when they hold the same setting of the
 * same kind, and their contents match only when isEnabled matches too.
 */
package app.notification.settings

import com.zentelor.android.data.models.GroupNotificationSetting
import com.zentelor.android.data.models.ThreadNotificationSetting
import draleza.DiffableItem

/**
 * One option row of the group or thread notification settings; isEnabled marks the option in force.
 */
sealed class SettingItem : DiffableItem {

    class GroupItem(val setting: GroupNotificationSetting, val isEnabled: Boolean) : SettingItem() {

        /**
         * When only isEnabled flips, the row is rebound rather than replaced.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is GroupItem && otherItem.setting == setting && otherItem.isEnabled == isEnabled

        /**
         * A group row and a thread row are never the same item.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is GroupItem && otherItem.setting == setting
    }

    class ThreadItem(val setting: ThreadNotificationSetting, val isEnabled: Boolean) : SettingItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is ThreadItem && otherItem.setting == setting && otherItem.isEnabled == isEnabled

        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is ThreadItem && otherItem.setting == setting
    }
}
