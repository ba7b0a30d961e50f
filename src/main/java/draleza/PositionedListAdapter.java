package draleza;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.q_2;

public abstract class PositionedListAdapter<T extends DiffableItem, VH extends RecyclerView.d0_2> extends q_2<T, VH> {

    public PositionedListAdapter() {
        super(new DiffItemCallback<>());
    }

    /**
     * Returns null when the row at this position is not a PositionedItem, as with a LoadStateItem.
     */
    public final PositionedItem getPositionedItem(int position) {
        DiffableItem item = z(position);
        if (item instanceof PositionedItem) {
            return (PositionedItem) item;
        }
        return null;
    }

}
