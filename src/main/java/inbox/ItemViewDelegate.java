/*
 * Base for one row delegate per model class. A subclass gives its model class, layout and holder.
 * The base inflates the layout and hands the view to newViewHolder. Binding runs bind then
 * bindModel, whose default is empty, so subclasses override bindModel.
 */
package inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the rows of one model class for InboxAdapter. The layout id doubles as the
 * adapter's view type.
 */
public abstract class ItemViewDelegate<M, VH extends RecyclerView.ViewHolder> {
    private final Class<M> modelClass;

    public ItemViewDelegate(Class<M> modelClass) {
        this.modelClass = modelClass;
    }

    public final Class<M> getModelClass() {
        return modelClass;
    }

    public abstract int getLayoutResource();

    public abstract RecyclerView.ViewHolder newViewHolder(View view);

    public final int getItemLayoutId() {
        return getLayoutResource();
    }

    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false);
        return newViewHolder(view);
    }

    public void bind(M model, VH viewHolder) {
        bindModel(model, viewHolder);
    }

    public void bindModel(M model, VH viewHolder) {
    }
}
