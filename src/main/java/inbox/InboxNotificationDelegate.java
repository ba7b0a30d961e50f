/*
 * Rows for FeedItem.CommentItem are built in three steps. The base class inflates
 * item_notification_row. newViewHolder wraps it in an InboxNotificationViewHolder. Each bind
 * passes the item along with the listener given at construction, so every notification row reports
 * to that one listener.
 */
package inbox;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import app.feed2.FeedItem;

/**
 * Renders unread notifications (FeedItem.CommentItem) with the notification row layout.
 */
public final class InboxNotificationDelegate extends ItemViewDelegate<FeedItem.CommentItem, InboxNotificationViewHolder> {
    private final InboxNotificationViewHolder.InboxActionListener listener;

    public InboxNotificationDelegate(InboxNotificationViewHolder.InboxActionListener listener) {
        super(FeedItem.CommentItem.class);
        this.listener = listener;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.item_notification_row;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view) {
        return new InboxNotificationViewHolder(view);
    }

    @Override
    public void bindModel(FeedItem.CommentItem item, InboxNotificationViewHolder viewHolder) {
        // The listener goes in on each bind because newViewHolder receives only the view.
        viewHolder.bind(item, listener);
    }
}
