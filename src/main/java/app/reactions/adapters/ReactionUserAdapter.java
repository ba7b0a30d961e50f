/*
 * A RecyclerView ListAdapter that shows NewRequestItem.NewItem entries in NewRequestViewHolder
 * rows and uses DiffItemCallback to work out list changes. Each holder is made by the holder's
 * factory and bound to its item and to the listener given to the constructor.
 */
package app.reactions.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;

import draleza.DiffItemCallback;

public final class ReactionUserAdapter
    extends ListAdapter<NewRequestItem.NewItem, NewRequestViewHolder> {

    private final NewRequestViewHolder.NewRequestListener delegate;

    public ReactionUserAdapter(NewRequestViewHolder.NewRequestListener delegate) {
        super(new DiffItemCallback<>());
        this.delegate = delegate;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has a distinct view type, so a holder is only reused at the position it
        // was made for. onCreateViewHolder ignores the type.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it moves with the index rather than with the item.
        return position;
    }

    @NonNull
    @Override
    public NewRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return NewRequestViewHolder.NewRequestViewHolderFactory.create(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull NewRequestViewHolder holder, int position) {
        NewRequestItem.NewItem item = getItem(position);
        if (holder != null) {
            holder.bind(item, delegate);
        }
    }
}
