package swipe

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import app.api.DefaultResponseCallback
import app.api.ThreadsAPI
import app.cache.NotificationStore
import app.feed2.FeedItem
import com.zentelor.android.R
import com.zentelor.android.data.models.FollowUp

/**
 * Swipe actions on an unread-notification row (FeedItem.CommentItem). Either direction clears the
 * thread's notifications (marked read on the server); a swipe to the right also marks the thread for
 * follow up.
 */
class NotificationSwipeDelegate(
    private val store: NotificationStore,
    private val api: ThreadsAPI,
    private val context: Context,
) {

    fun onSwiped(item: FeedItem, direction: Int) {
        val threadId = (item as? FeedItem.CommentItem)?.threadId ?: return
        if (direction == ItemTouchHelper.RIGHT) {
            api.createFollowUp(threadId).enqueue(DefaultResponseCallback<FollowUp>())
            Toast.makeText(context, R.string.added_to_follow_up, Toast.LENGTH_SHORT).show()
        }
        store.markThreadLocallyRead(threadId)
    }
}
