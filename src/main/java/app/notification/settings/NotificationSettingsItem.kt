/*
 * Models the rows of the notification settings list as a sealed set, each answering the two
 * DiffableItem checks. isItemTheSame decides whether two items are the same row, and
 * areContentsTheSame decides whether that row must be redrawn. Header, footer and switch items
 * count any instance of their own class as the same row, so in a list each behaves as a single
 * slot whose fields can change.
 */
package app.notification.settings

import android.content.Context
import androidx.annotation.StringRes
import com.zentelor.android.data.models.ChannelNotificationSetting
import draleza.DiffableItem

sealed class NotificationSettingsItem : DiffableItem {

    class HeaderItem(@StringRes val titleRes: Int) : NotificationSettingsItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is HeaderItem -> titleRes == otherItem.titleRes
            else -> false
        }

        /**
         * True for any HeaderItem, so a new titleRes is treated as a content change of the same
         * row.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is HeaderItem -> true
            else -> false
        }
    }

    class FooterItem(@StringRes private val footerRes: Int, typeString: String) : NotificationSettingsItem() {

        /**
         * Stored as a private property so areContentsTheSame can read another footer's value.
         */
        private val typeString = typeString

        /**
         * footerRes is a format string, and typeString fills its argument.
         */
        fun getFooterText(context: Context): String = context.getString(footerRes, typeString)

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is FooterItem -> footerRes == otherItem.footerRes && typeString == otherItem.typeString
            else -> false
        }

        override fun isItemTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is FooterItem -> true
            else -> false
        }
    }

    class ChannelItem(
        val type: NotificationMethod,
        val setting: ChannelNotificationSetting,
        val enabled: Boolean
    ) : NotificationSettingsItem() {

        /**
         * Compares by reference, so a setting object that is equal in value but distinct counts as
         * changed.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is ChannelItem -> otherItem.type === type
                    && otherItem.setting === setting
                    && otherItem.enabled == enabled
            else -> false
        }

        /**
         * enabled is left out, so toggling it redraws the same row instead of replacing it.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is ChannelItem -> otherItem.type === type
                    && otherItem.setting === setting
            else -> false
        }
    }

    class SwitchItem(
        val enabled: Boolean,
        @StringRes val labelRes: Int
    ) : NotificationSettingsItem() {

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is SwitchItem -> enabled == otherItem.enabled && labelRes == otherItem.labelRes
            else -> false
        }

        /**
         * Any SwitchItem matches, so changes to enabled or labelRes update the one switch row in
         * place.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = when (otherItem) {
            is SwitchItem -> true
            else -> false
        }
    }
}
