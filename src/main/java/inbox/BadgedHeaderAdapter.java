/*
 * Turns title items into clickable badged header rows. It supplies the row layout and wraps each
 * inflated view in a BadgedHeaderViewHolder. On bind it fills the holder from the item and makes a
 * tap anywhere on the row call the callback given at construction, with the bound item.
 */
package inbox;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import app.feed2.FeedItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BadgedHeaderAdapter extends ItemViewDelegate<FeedItem.TitleItem, BadgedHeaderViewHolder> {
    private final Function1<FeedItem.TitleItem, Unit> onHeaderClick;

    public BadgedHeaderAdapter(Function1<FeedItem.TitleItem, Unit> onHeaderClick) {
        super(FeedItem.TitleItem.class);
        this.onHeaderClick = onHeaderClick;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.item_badged_header_row;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view) {
        return new BadgedHeaderViewHolder(view);
    }

    @Override
    public void bindModel(FeedItem.TitleItem titleItem, BadgedHeaderViewHolder badgedHeaderViewHolder) {
        badgedHeaderViewHolder.bind(titleItem);
        // The listener is set again on every bind, so a recycled row reports the item it shows
        // now, not one it showed before.
        badgedHeaderViewHolder.itemView.setOnClickListener(view -> onHeaderClick.invoke(titleItem));
    }
}
