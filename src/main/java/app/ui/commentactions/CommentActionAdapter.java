/*
 * Lists comment action rows in a RecyclerView, using SimpleDiffCallback to diff each submitted
 * list against the previous one. Each row inflates the action sheet row layout and is bound with
 * the shared delegate, so row selections reach whoever built the adapter.
 */
package app.ui.commentactions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;

import com.zentelor.android.R;

import kotlin.jvm.internal.Intrinsics;

import app.adapter.SimpleDiffCallback;

import pelvilor.ListItem;
import pelvilor.ListItemViewHolder;

public final class CommentActionAdapter
        extends ListAdapter<ListItem, ListItemViewHolder> {
    private final ListItemViewHolder.Delegate delegate;

    public CommentActionAdapter(ListItemViewHolder.Delegate delegate) {
        super(new SimpleDiffCallback<>());
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_sheet_row, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater");
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ListItem item = getItem(position);
        if (holder != null) {
            Intrinsics.checkNotNullExpressionValue(item, "item");
            // Passing the delegate on every bind keeps recycled holders reporting to the same
            // receiver.
            holder.bind(item, delegate);
        }
    }
}
