package app.ui.audience

import android.content.Context
import com.zentelor.android.R

/**
 * The sections of a thread's audience: the members of the thread's group, and the people added
 * to the thread directly. The name is passed between controllers as a string (valueOf).
 */
enum class AudienceType {
    MEMBER,
    DIRECTLY_ADDED;

    fun getTitle(context: Context, count: Int): CharSequence = when (this) {
        MEMBER -> context.resources.getQuantityString(R.plurals.context_bar_header_members, count, count)
        DIRECTLY_ADDED -> context.getString(R.string.directly_added, count)
    }
}
