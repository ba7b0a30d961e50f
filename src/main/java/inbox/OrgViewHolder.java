/*
 * Delegate for FeedItem.FooterItem rows. The base class inflates item_load_more_row. bindModel
 * ignores the item and only calls bind(), which receives nothing from it.
 */
package inbox;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import app.feed2.FeedItem;
import app.feed2.LoadMoreViewHolder;

/**
 * Renders the footer row (FeedItem.FooterItem) that loads the next page when tapped.
 */
public final class OrgViewHolder extends ItemViewDelegate<FeedItem.FooterItem, LoadMoreViewHolder> {
    private final LoadMoreViewHolder.LoadMoreListener listener;

    public OrgViewHolder(LoadMoreViewHolder.LoadMoreListener listener) {
        super(FeedItem.FooterItem.class);
        this.listener = listener;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.item_load_more_row;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view) {
        // The listener goes into the holder's constructor once, not into each bind as in the inbox
        // delegates.
        return new LoadMoreViewHolder(view, listener);
    }

    @Override
    public void bindModel(FeedItem.FooterItem item, LoadMoreViewHolder viewHolder) {
        viewHolder.bind();
    }
}
