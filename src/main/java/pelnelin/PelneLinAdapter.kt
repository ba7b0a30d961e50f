/*
 * Shows PelneLinItem lists through a ListAdapter diffed by DiffItemCallback. setItems submits the
 * list, each row is created by OrgViewHolder.create, and OrgItem rows bind with the adapter's
 * listener.
 */
package pelnelin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import draleza.DiffItemCallback

/**
 * Org rows of the org switcher sheet. A tap on a row reaches the listener.
 */
class PelneLinAdapter(private val listener: OrgViewHolder.OrgRowListener) :
    ListAdapter<PelneLinItem, OrgViewHolder>(DiffItemCallback<PelneLinItem>()) {

    fun setItems(items: List<PelneLinItem>) {
        submitList(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrgViewHolder =
        OrgViewHolder.create(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: OrgViewHolder, position: Int) {
        // Items of any other type stay unbound.
        when (val item = getItem(position)) {
            is PelneLinItem.OrgItem -> holder.bind(item, listener)
        }
    }
}
