package swipe

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedItem
import inbox.InboxAdapter

/**
 * Lets the rows of an InboxAdapter be swiped when their item class has a delegate; other rows do
 * not move. After a delegate has handled a swipe, onSwipe runs.
 */
class SwipeTouchCallback(
    recyclerView: RecyclerView,
    private val adapter: InboxAdapter,
    private val delegates: Map<Class<*>, NotificationSwipeDelegate>,
    dragDirs: Int,
    private val swipeDirs: Int,
    private val onSwipe: () -> Unit,
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    private fun itemAt(viewHolder: RecyclerView.ViewHolder): FeedItem? {
        val position = viewHolder.adapterPosition
        return if (position == RecyclerView.NO_POSITION) null else adapter.getItemAt(position)
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val item = itemAt(viewHolder) ?: return 0
        return if (delegates.containsKey(item.javaClass)) swipeDirs else 0
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val item = itemAt(viewHolder) ?: return
        val delegate = delegates[item.javaClass] ?: return
        delegate.onSwiped(item, direction)
        onSwipe()
    }
}
