package pelvilor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds a ListItem to an action-sheet row, whose view is a TextView showing the item's title. A
 * tap on the row reports the item to the delegate.
 */
public final class ListItemViewHolder extends RecyclerView.ViewHolder {

    public interface Delegate {
        void onItemSelected(ListItem item);
    }

    public ListItemViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(ListItem item, Delegate delegate) {
        ((TextView) itemView).setText(item.getTitleRes());
        itemView.setOnClickListener(v -> delegate.onItemSelected(item));
    }
}
