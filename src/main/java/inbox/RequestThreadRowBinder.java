/*
 * Binds request rows to ThreadViewHolder views inflated from item_request_thread_row. Each bind
 * passes the shared action listener to the holder, so actions on any row reach the same
 * RequestActionListener.
 */
package inbox;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import app.feed2.FeedItem.RequestRowItem;

public final class RequestThreadRowBinder extends ItemViewDelegate<RequestRowItem, ThreadViewHolder> {

    private final RequestActionListener delegate;

    public RequestThreadRowBinder(@NonNull RequestActionListener delegate) {
        // The model class given to super identifies which items this delegate handles.
        super(RequestRowItem.class);
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder newViewHolder(@NonNull View view) {
        return new ThreadViewHolder(view);
    }

    @Override
    public void bind(@NonNull RequestRowItem model, @NonNull ThreadViewHolder viewHolder) {
        // The holder receives the listener on every bind, so a recycled view is always wired to
        // this binder's listener.
        viewHolder.bind(model, delegate);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.item_request_thread_row;
    }
}
