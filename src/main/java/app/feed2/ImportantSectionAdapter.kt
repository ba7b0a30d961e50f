/*
 * Adapter for the inner carousel that renders only user items as thread rows bound with the
 * router. Any other item type throws as soon as its view type is requested, so the list given to
 * submitList must hold only user items.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class ImportantSectionAdapter(
    private val delegate: HomeScreenRouter
) : ListAdapter<FeedItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is FeedItem.UserItem -> UPDATE
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Non-user items would skip binding here, but getItemViewType has already thrown for them.
        when (item) {
            is FeedItem.UserItem -> {
                (holder as? ThreadRowViewHolder)?.bindUpdate(item, delegate)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // The single view type always maps to a thread row holder.
            UPDATE -> ThreadRowViewHolder.create(inflater, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    companion object {
        private const val UPDATE = 0
    }
}
