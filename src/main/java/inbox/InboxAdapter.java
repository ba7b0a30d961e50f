/*
 * Renders a mixed list of feed items in a RecyclerView by handing each row to a delegate chosen
 * from the item's runtime class. The constructor takes a class-to-delegate map and builds a second
 * index keyed by each delegate's layout id, which doubles as the RecyclerView view type.
 * getItemViewType maps an item to that id, and onCreateViewHolder and onBindViewHolder map the id
 * back to the same delegate. List diffing is delegated to the DiffItemCallback passed to
 * ListAdapter.
 */
package inbox;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.feed2.FeedItem;

import kotlin.collections.MapsKt;

import draleza.DiffItemCallback;

public final class InboxAdapter extends ListAdapter<FeedItem, RecyclerView.ViewHolder> {

    /**
     * Lookup used by getItemViewType; keys must match an item's exact runtime class, since a
     * subclass finds no entry.
     */
    private final Map<Class<? extends Object>, ItemViewDelegate<Object, RecyclerView.ViewHolder>> binderByViewClass;
    /**
     * Reverse index from layout id to delegate; if two delegates share a layout id, the one
     * iterated later replaces the earlier.
     */
    private final Map<Integer, ItemViewDelegate<Object, RecyclerView.ViewHolder>> binderByViewType;

    public InboxAdapter(@NonNull Map<Class<? extends Object>, ? extends ItemViewDelegate<Object, ? super RecyclerView.ViewHolder>> viewClassToViewBinderMap) {
        super(new DiffItemCallback<>());
        binderByViewClass = (Map) viewClassToViewBinderMap;
        // Sized through mapCapacity so the map holds one entry per delegate without rehashing;
        // LinkedHashMap keeps the source map's iteration order.
        Map<Integer, ItemViewDelegate<Object, RecyclerView.ViewHolder>> byViewType = new LinkedHashMap<>(MapsKt.mapCapacity(viewClassToViewBinderMap.size()));
        for (Map.Entry<Class<? extends Object>, ? extends ItemViewDelegate<Object, ? super RecyclerView.ViewHolder>> entry : viewClassToViewBinderMap.entrySet()) {
            byViewType.put(entry.getValue().getItemLayoutId(), (ItemViewDelegate) entry.getValue());
        }
        binderByViewType = byViewType;
    }

    /**
     * Shared by creation and binding, so a view type that no delegate registered fails loudly
     * instead of producing a null holder.
     */
    private ItemViewDelegate<Object, RecyclerView.ViewHolder> getBinderForViewType(int viewType) {
        ItemViewDelegate<Object, RecyclerView.ViewHolder> binder = binderByViewType.get(viewType);
        if (binder == null) {
            throw new IllegalStateException("Unknown view type: " + viewType);
        }
        return binder;
    }

    @NonNull
    public FeedItem getItemAt(int position) {
        return super.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        // MapsKt.getValue throws NoSuchElementException when the item's class has no delegate, so
        // every item class placed in the list must be a key of the constructor map.
        return MapsKt.getValue(binderByViewClass, getItem(position).getClass()).getItemLayoutId();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Resolves the view type again from the position rather than reading it from the holder,
        // so bind uses the delegate that currently matches this item.
        getBinderForViewType(getItemViewType(position)).bind(getItem(position), holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return getBinderForViewType(viewType).createViewHolder(parent);
    }
}
