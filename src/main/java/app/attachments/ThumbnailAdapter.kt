/*
 * Feeds the thumbnail grid from a flat list of header and attachment items, picking a view holder
 * for each item kind and binding it. Changes between submitted lists are diffed with
 * DiffItemCallback.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class ThumbnailAdapter(
    private val delegate: ThumbnailDelegate,
) : ListAdapter<ListItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    /**
     * The when has no else branch, so it compiles only while these two cases cover every ListItem.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is ListItem.SeparatorItem -> VIEW_TYPE_HEADER
        is ListItem.AttachmentListItem -> VIEW_TYPE_ATTACHMENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> AttachmentHeaderViewHolder.create(inflater, parent)
            VIEW_TYPE_ATTACHMENT -> AttachmentThumbnailViewHolder.create(inflater, parent, delegate)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item is ListItem.AttachmentListItem) {
            (holder as? AttachmentThumbnailViewHolder)?.bind(item.attachmentId, item.file)
        } else if (item is ListItem.SeparatorItem) {
            (holder as? AttachmentHeaderViewHolder)?.bindTitle(item.title, item.index)
        }
    }

    interface ThumbnailDelegate : AttachmentThumbnailViewHolder.Callback

    companion object {
        /**
         * Public because the controller's span lookup compares against it to give headers the full
         * row width.
         */
        const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ATTACHMENT = 1
    }
}
