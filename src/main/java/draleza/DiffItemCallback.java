package draleza;

import androidx.recyclerview.widget.h_2;

/**
 * Both checks are asked of the old item, so the old item's type decides how it compares to the new
 * one.
 */
public final class DiffItemCallback<T extends DiffableItem> extends h_2.d_2<T> {

    @Override
    public boolean a(T oldItem, T newItem) {
        return oldItem.areContentsTheSame(newItem);
    }

    @Override
    public boolean b(T oldItem, T newItem) {
        return oldItem.isItemTheSame(newItem);
    }

}
