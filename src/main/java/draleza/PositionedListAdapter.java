/*
 * ListAdapter base that diffs DiffableItem rows through their own comparison methods and lets
 * callers read a row as a PositionedItem.
 */
package draleza;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

public abstract class PositionedListAdapter<T extends DiffableItem, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH> {

    public PositionedListAdapter() {
        super(new DiffItemCallback<>());
    }

    public final PositionedItem getPositionedItem(int position) {
        DiffableItem item = getItem(position);
        if (item instanceof PositionedItem) {
            return (PositionedItem) item;
        }
        // Returns null when the row at this position does not implement PositionedItem.
        return null;
    }

}
