/*
 * Inner adapter for the template tiles, where each FeedItem2.TemplateItem maps to view type 0 and
 * a DefaultTemplateViewHolder sharing one delegate.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import draleza.DiffItemCallback

class DefaultTemplatesAdapter(
    private val delegate: DefaultTemplateViewHolder.TemplateSelectionListener
) : ListAdapter<FeedItem2, RecyclerView.ViewHolder>(DiffItemCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            0 -> DefaultTemplateViewHolder.create(inflater, parent, delegate)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // The as? cast and the empty else branch skip binding when the holder or item type does
        // not match.
        when (item) {
            is FeedItem2.TemplateItem -> (holder as? DefaultTemplateViewHolder)?.bind(item)
            else -> {}
        }
    }

    /**
     * Any other FeedItem2 kind throws here, before onCreateViewHolder or bind sees it, so the
     * submitted list must hold only TemplateItem entries.
     */
    override fun getItemViewType(position: Int): Int {
        return when(getItem(position)) {
            is FeedItem2.TemplateItem -> 0
            else -> throw IllegalStateException("Unsupported view type")
        }
    }
}
