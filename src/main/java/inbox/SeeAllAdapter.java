/*
 * Turns the empty item into a see-all row. It supplies the see-all layout and wraps each inflated
 * view in a SeeAllViewHolder. On every bind it sets the callback given at construction as the
 * row's click handler, and the item itself supplies nothing to the row.
 */
package inbox;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelor.android.R;

import app.feed2.FeedItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SeeAllAdapter extends ItemViewDelegate<FeedItem.EmptyItem, SeeAllViewHolder> {
    private final Function0<Unit> onSeeAll;

    public SeeAllAdapter(Function0<Unit> function0) {
        super(FeedItem.EmptyItem.class);
        this.onSeeAll = function0;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.item_inbox_see_all;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view) {
        return new SeeAllViewHolder(view);
    }

    @Override
    public void bindModel(FeedItem.EmptyItem emptyItem, SeeAllViewHolder seeAllViewHolder) {
        seeAllViewHolder.bindClickListener(this.onSeeAll);
    }

}
