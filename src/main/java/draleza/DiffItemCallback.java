/*
 * Adapts DiffableItem to DiffUtil by delegating both comparisons to the old item's own methods, so
 * each item type decides how it matches the new one.
 */
package draleza;

import androidx.recyclerview.widget.DiffUtil;

public final class DiffItemCallback<T extends DiffableItem> extends DiffUtil.ItemCallback<T> {

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        return oldItem.areContentsTheSame(newItem);
    }

    @Override
    public boolean areItemsTheSame(T oldItem, T newItem) {
        return oldItem.isItemTheSame(newItem);
    }

}
