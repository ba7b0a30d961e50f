/*
 * Shows a profile popup menu with five fixed actions, anchored to sourceView and hosted by host.
 * show creates a single PopupPresenter on first use. Its getHostController builds a new
 * DropdownMenuController from a Bundle holding the item list and the PROFILE_DROPDOWN screen type.
 * The ProfileItem enum constants serve both as the menu entries and as their own Parcelables, and
 * they are written to the parcel by name alone.
 */
package com.zentelor.android.features.profile

import app.analytics.ScreenType
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import ui.base.BaseController
import com.zentelor.android.R
import com.zentelor.android.ui.controller.presenter.PopupPresenter
import app.dropdown.DropdownItem
import app.dropdown.DropdownMenuController
import org.koin.core.component.KoinComponent
import draleza.DiffableItem

class ProfileDialogHelper(
    private val host: BaseController,
    private val sourceView: View,
) : KoinComponent {
    private var popup: PopupPresenter? = null

    private fun buildMenu(): BaseController {
        val args =
            Bundle().apply {
                putParcelableArrayList("DropdownMenuController.ARG_ITEMS", getItems())
                // Passes the screen type to the menu under its page-type key, next to the items.
                putParcelable("DropdownMenuController.ARG_PAGE_TYPE", ScreenType.PROFILE_DROPDOWN)
            }
        return DropdownMenuController(args).apply {
            targetController = host
        }
    }

    fun dismiss() {
        popup?.onActivated()
    }

    fun show() {
        // Reuses the first presenter on later calls, and each time it asks for a host controller
        // it builds a new menu through buildMenu.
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

    /**
     * The lazy list is built once, on the first buildMenu, and every menu built afterwards gets
     * that same ArrayList instance.
     */
    private val items =
        lazy {
            arrayListOf<DropdownItem>(
                ProfileItem.EDIT_PROFILE,
                ProfileItem.NOTIFICATION_SETTINGS,
                ProfileItem.ACCOUNT_SETTINGS,
                ProfileItem.SEND_FEEDBACK,
                ProfileItem.LOG_OUT,
            )
        }

    private fun getItems() = items.value

    /**
     * The defaults make an entry non-destructive, unchecked and dismissible; of the constants
     * below, only LOG_OUT passes true for destructive.
     */
    enum class ProfileItem(
        private val iconRes: Int,
        private val titleRes: Int,
        private val isDestructive: Boolean = false,
        private val checked: Boolean = false,
        private val dismissible: Boolean = true,
    ) : DropdownItem,
        Parcelable {
        EDIT_PROFILE(R.drawable.ic_edit_heavy, R.string.edit_profile),
        NOTIFICATION_SETTINGS(R.drawable.ic_bell, R.string.settings_notification_settings),
        ACCOUNT_SETTINGS(
            R.drawable.ic_settings,
            R.string.settings_account_emails,
        ),
        SEND_FEEDBACK(
            R.drawable.ic_feedback, R.string.settings_send_feedback
        ),
        LOG_OUT(R.drawable.ic_leave_heavy, R.string.logout, true),
        ;

        override fun getIconRes(): Int = iconRes

        override fun getTitleRes(): Int = titleRes

        override fun isDestructive(): Boolean = isDestructive

        override fun isChecked(): Boolean = checked

        override fun isDismissible(): Boolean = dismissible

        /**
         * Enum constants are singletons, so this is true only for the same constant.
         */
        override fun isItemTheSame(otherItem: DiffableItem): Boolean = otherItem === this

        /**
         * Compares icon, title and the destructive flag, and ignores checked and dismissible.
         */
        override fun areContentsTheSame(otherItem: DiffableItem): Boolean =
            otherItem is ProfileItem &&
                (
                    otherItem.getIconRes() == getIconRes() &&
                        otherItem.getTitleRes() == getTitleRes() &&
                        otherItem.isDestructive() == isDestructive()
                )

        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            // Writes only the constant's name, because on reading the constant itself brings back
            // its icon, title and flags, so those fields never need to be parceled.
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR =
                object : Parcelable.Creator<ProfileItem> {
                    // valueOf throws IllegalArgumentException for an unknown name, and !! throws
                    // if the string is null.
                    override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

                    override fun newArray(size: Int) = arrayOfNulls<ProfileItem>(size)
                }

            fun fromItem(dropdownItem: DropdownItem): ProfileItem? = (dropdownItem as? ProfileItem)
        }
    }
}
