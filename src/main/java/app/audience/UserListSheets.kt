/*
 * Both sheets take the list's member ids and name; one only shows the members, and the other adds
 * them after a dialog.
 */
package app.audience

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.analytics.ScreenType
import app.peoplelist.PeopleListController
import com.zentelor.android.R
import com.zentelor.android.data.models.UserList
import ui.base.BaseController

/**
 * Sheets the audience picker opens for a user list: its members, or a confirmation before all of
 * them are added.
 */
object UserListSheets {

    interface Callback {
        fun onConfirm()
    }

    fun show(context: Context, userList: UserList, hostController: BaseController) {
        // Opens the people list of the members under the list's name, with the list icon, marked
        // as coming from the audience picker.
        PeopleListController.launch(
            hostController,
            context,
            userList.memberIDs,
            userList.name,
            R.drawable.ic_unordered_list,
            ScreenType.AUDIENCE_PICKER
        )
    }

    /**
     * Only the add button reaches the callback; cancel has no listener and just dismisses the
     * dialog, so a declined list is not reported.
     */
    fun showAndAdd(context: Context, userList: UserList, callback: Callback) {
        AlertDialog.Builder(context)
            .setTitle(userList.name)
            .setMessage(context.resources.getString(R.string.group_member_count, userList.memberIDs.size))
            .setPositiveButton(R.string.add) { _, _ -> callback.onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
