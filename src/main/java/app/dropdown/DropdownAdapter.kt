/*
 * Shows DropdownItem rows, diffs each submitted list with DiffItemCallback, and binds each row
 * through a DropdownItemViewHolder.
 */
package app.dropdown

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import draleza.DiffItemCallback

/**
 * May be null. Every view holder receives this same listener.
 */
class DropdownAdapter(private val listener: DropdownItemViewHolder.ItemClickListener?) :
    ListAdapter<DropdownItem, DropdownItemViewHolder>(DiffItemCallback<DropdownItem>()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DropdownItemViewHolder =
        DropdownItemViewHolder.create(LayoutInflater.from(parent.context), parent, listener)

    override fun onBindViewHolder(holder: DropdownItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
