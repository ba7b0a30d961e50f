/*
 * Shows recently viewed items in a RecyclerView with a single row type, diffing new lists through
 * DiffItemCallback and handing the listener to each row when it is bound.
 */
package app.recentlyviewed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class RecentlyViewedAdapter(
    private val delegate: ItemListener,
) : ListAdapter<RecentlyViewedItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    interface ItemListener : RecentlyViewedViewHolder.Delegate

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        when (holder) {
            is RecentlyViewedViewHolder -> holder.bind(getItem(position), delegate)
            else -> {
                // nothing
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LayoutInflater.from(parent.context).let { layoutInflater ->
            when (viewType) {
                // Type 0 is the only value getItemViewType returns, so the exception is reached
                // only if that method changes.
                0 -> RecentlyViewedViewHolder.create(layoutInflater, parent)
                else -> throw IllegalStateException("Unsupported view type")
            }
        }

    override fun getItemViewType(position: Int) = 0
}
