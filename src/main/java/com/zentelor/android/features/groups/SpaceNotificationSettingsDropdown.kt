/*
 * Shows a popup dropdown that lists every GroupNotificationSetting, anchored to sourceView, with
 * the current setting checked. show records the current setting and creates a single
 * PopupPresenter on first use. That presenter's getHostController calls buildMenu, which builds a
 * new DropdownMenuController from a Bundle of items, so the check mark follows whatever
 * selectedSetting holds at that moment. The items reach the menu as Parcelables, so
 * SpaceNotificationSettingsItem writes and reads its four fields in one fixed order.
 */
package com.zentelor.android.features.groups

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import ui.base.BaseController
import com.zentelor.android.data.models.GroupNotificationSetting
import com.zentelor.android.ui.controller.presenter.PopupPresenter
import app.dropdown.DropdownItem
import app.dropdown.DropdownMenuController
import org.koin.core.component.KoinComponent
import draleza.DiffableItem

class SpaceNotificationSettingsDropdown(
    private val host: BaseController,
    private val sourceView: View,
) : KoinComponent {
    private var popup: PopupPresenter? = null

    /**
     * Makes one item per enum constant, in declaration order, and checks only the constant equal
     * to selectedSetting; for example, if show(THREADS) was called, only the THREADS row is
     * checked.
     */
    private fun buildMenu(): BaseController {
        val items =
            GroupNotificationSetting.values().map { setting ->
                SpaceNotificationSettingsItem(
                    setting = setting,
                    checked = setting == selectedSetting,
                )
            }
        val args =
            Bundle().apply {
                putParcelableArrayList("DropdownMenuController.ARG_ITEMS", ArrayList(items))
            }
        return DropdownMenuController(args).apply {
            targetController = host
        }
    }

    fun dismiss() {
        popup?.onActivated()
    }

    /**
     * Defaults to THREADS until show is called, and only buildMenu reads it.
     */
    private var selectedSetting: GroupNotificationSetting = GroupNotificationSetting.THREADS

    fun show(currentSetting: GroupNotificationSetting) {
        // Set before the presenter is touched, so the menu built from it reflects this call's
        // setting.
        selectedSetting = currentSetting
        // The elvis operator keeps the first presenter for later calls, and its override still
        // calls buildMenu, so a reused presenter reads the latest selectedSetting.
        popup =
            popup ?: object : PopupPresenter(
                host,
                sourceView,
                PopupPresenter.PopupSize.WRAP_CONTENT,
                true,
                true,
            ) {
                override fun getHostController(): BaseController = buildMenu()
            }
        popup?.onDeactivated()
    }

    class SpaceNotificationSettingsItem(
        val setting: GroupNotificationSetting,
        private val checked: Boolean,
        private val destructive: Boolean = false,
        private val dismissible: Boolean = false,
    ) : DropdownItem {
        override fun getIconRes(): Int = setting.iconRes()

        override fun getTitleRes(): Int = setting.getShortDescriptionRes()

        override fun isDestructive(): Boolean = destructive

        override fun isDismissible(): Boolean = dismissible

        override fun isChecked(): Boolean = checked

        /**
         * Both this check and areContentsTheSame compare only setting, so a change in checked
         * alone is not seen as a content change.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean =
            otherItem is SpaceNotificationSettingsItem && otherItem.setting == setting

        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is SpaceNotificationSettingsItem && otherItem.setting == setting

        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            // The write order is name, then checked, destructive and dismissible as ints, and
            // createFromParcel reads them back in exactly this order.
            dest.writeString(setting.name)
            dest.writeInt(if (checked) 1 else 0)
            dest.writeInt(if (destructive) 1 else 0)
            dest.writeInt(if (dismissible) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<SpaceNotificationSettingsItem> {
                    override fun createFromParcel(parcel: Parcel) =
                        SpaceNotificationSettingsItem(
                            GroupNotificationSetting.valueOf(parcel.readString()!!),
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                            parcel.readInt() != 0,
                        )

                    override fun newArray(size: Int) = arrayOfNulls<SpaceNotificationSettingsItem>(size)
                }

            /**
             * Returns null for a DropdownItem of any other type.
             */
            fun fromItem(dropdownItem: DropdownItem): SpaceNotificationSettingsItem? = (dropdownItem as? SpaceNotificationSettingsItem)
        }
    }
}
