/*
 * Drives a RecyclerView list of DraftListItem2 entries. For each item it picks a view type,
 * creates the matching holder for that type, and binds the item into it. getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree, because binding casts the holder to the
 * class that was created for the type chosen earlier. The single delegate receives both row clicks
 * and load-more requests.
 */
package app.compose

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.feed2.LoadMoreViewHolder
import draleza.DiffItemCallback

class ComposeHomeAdapter(private val delegate: ComposeHomeListener): ListAdapter<DraftListItem2, RecyclerView.ViewHolder>(DiffItemCallback<DraftListItem2>()) {

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        // DraftItem and DraftWithLabel share ITEM, while TaskItem gets its own POST value even
        // though it uses the same holder class.
        return when(item) {
            is DraftListItem2.DraftItem -> ViewType.ITEM
            is DraftListItem2.DraftWithLabel -> ViewType.ITEM
            is DraftListItem2.TaskItem -> ViewType.POST
            is DraftListItem2.LoadMoreItem -> ViewType.LOAD_MORE
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Each cast holds only because getItemViewType sent that item kind to the holder class
        // built for it; changing one mapping without the other throws ClassCastException.
        when(item) {
            is DraftListItem2.DraftItem -> (holder as ComposeItemViewHolder).bindDraftItem(item, delegate)
            is DraftListItem2.DraftWithLabel -> (holder as ComposeItemViewHolder).bindItem(item, delegate)
            is DraftListItem2.TaskItem -> (holder as ComposeItemViewHolder).bindPostItem(item, delegate)
            is DraftListItem2.LoadMoreItem -> (holder as LoadMoreViewHolder).bind()
        }
    }

    interface ComposeHomeListener: ComposeItemViewHolder.ItemListener, LoadMoreViewHolder.LoadMoreListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType) {
            ViewType.ITEM, ViewType.POST -> ComposeItemViewHolder.Factory.create(inflater, parent)
            ViewType.LOAD_MORE -> LoadMoreViewHolder.create(inflater, parent, delegate)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    private object ViewType {
        const val ITEM = 0
        const val POST = 1
        const val LOAD_MORE = 2
    }

}
