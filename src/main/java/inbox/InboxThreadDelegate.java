/*
 * Rows for FeedItem.ThreadItem are built the same way. The base class inflates item_thread_row,
 * newViewHolder wraps it in an InboxThreadViewHolder, and bindModel forwards each item with the
 * shared InboxActionListener. The thread row calls only that listener's onOpenThread.
 */
package inbox;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import app.feed2.FeedItem;

/**
 * Renders the threads of the inbox feed (FeedItem.ThreadItem).
 */
public final class InboxThreadDelegate extends ItemViewDelegate<FeedItem.ThreadItem, InboxThreadViewHolder> {
    private final InboxNotificationViewHolder.InboxActionListener listener;

    public InboxThreadDelegate(InboxNotificationViewHolder.InboxActionListener listener) {
        super(FeedItem.ThreadItem.class);
        this.listener = listener;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.item_thread_row;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view) {
        return new InboxThreadViewHolder(view);
    }

    @Override
    public void bindModel(FeedItem.ThreadItem item, InboxThreadViewHolder viewHolder) {
        viewHolder.bind(item, listener);
    }
}
