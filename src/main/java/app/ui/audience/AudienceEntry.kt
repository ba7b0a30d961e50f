package app.ui.audience

import com.zentelor.android.data.models.ThreadSeenState

/**
 * One person in a thread's audience as a row shows them: how far they have read the thread and
 * whether they will follow up on it.
 */
interface AudienceEntry {
    val seenState: ThreadSeenState
    val isPinned: Boolean
}
