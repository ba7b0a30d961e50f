/*
 * Shows a confirm dialog for a user list, and only OK calls the callback.
 */
package audience

import android.app.AlertDialog
import android.content.Context
import com.zentelor.android.R
import com.zentelor.android.data.models.UserList

/**
 * Asks before a user list is mentioned, since the mention reaches every member of the list.
 */
object AudienceDialog {

    interface Callback {
        fun onInserted()
    }

    @JvmStatic
    fun show(context: Context, userList: UserList, callback: Callback) {
        val memberCount = context.getString(R.string.group_member_count, userList.memberIDs.size)
        // A null or blank description leaves only the count; otherwise the description comes
        // first, then a blank line, then the count.
        val message = userList.description?.takeIf { it.isNotBlank() }?.let { "$it\n\n$memberCount" } ?: memberCount
        // Cancel has a null listener, so it only dismisses the dialog and never calls onInserted.
        AlertDialog.Builder(context)
            .setTitle(userList.name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onInserted() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
