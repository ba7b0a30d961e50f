/*
 * Feeds version rows into a RecyclerView through a ListAdapter built with DiffItemCallback. Each
 * item maps to a view type, 0 for the header and 1 for a version row, and that type decides which
 * holder is created. Binding casts the item and the holder back to the matching kinds. The
 * listener reaches each version row holder at creation, so row actions go back to the adapter's
 * owner.
 */
package app.galvalix

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class VersionListAdapter(
        private val listener: VersionListListener
) :
        ListAdapter<VersionListItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_MODAL_ITEM = 1
    }

    /**
     * The interface adds no members, so an implementer only handles the row-level
     * VersionActionListener callbacks.
     */
    interface VersionListListener:
            VersionRowHolder.VersionActionListener

    override fun getItemViewType(position: Int): Int {
        // The when over the sealed type is exhaustive, so every item gets one of the two types
        // without an else branch.
        return when (getItem(position)) {
            is VersionListItem.VersionHeaderItem -> VIEW_TYPE_HEADER
            is VersionListItem.VersionItem -> VIEW_TYPE_MODAL_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Types come only from getItemViewType, so the else branch throws for any value other than
        // those two.
        return when (viewType) {
            VIEW_TYPE_HEADER -> ModalSheetHeaderViewHolder.create(inflater, parent)
            VIEW_TYPE_MODAL_ITEM -> VersionRowHolder.create(inflater, parent, listener)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe casts leave a holder of the wrong kind unbound instead of crashing.
        when (getItem(position)) {
            is VersionListItem.VersionItem -> (holder as? VersionRowHolder)?.bind(getItem(position) as VersionListItem.VersionItem)
            is VersionListItem.VersionHeaderItem -> (holder as? ModalSheetHeaderViewHolder)?.bind(getItem(position) as VersionListItem.VersionHeaderItem)
        }
    }

}
