package app.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/**
 * Diffs items by equals alone: an item equal to an old one is the same row with the same
 * contents, and anything else is a new row.
 */
public final class SimpleDiffCallback<T> extends DiffUtil.ItemCallback<T> {
    @Override
    public boolean areItemsTheSame(T oldItem, T newItem) {
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        return Objects.equals(oldItem, newItem);
    }
}
