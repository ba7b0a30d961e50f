/*
 * Maps each drawer item subtype to its own view type, creates the matching view holder, and binds
 * the item's fields into it. getItemViewType decides which holder onCreateViewHolder builds.
 * onBindViewHolder then casts the holder back by item type, so the two mappings must stay in step.
 * The delegate is handed to the see-more, thumbnail and see-all holders when they are created.
 * Action rows instead get a click listener on every bind that forwards the tapped action.
 */
package app.drawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import draleza.DrawerSectionHeaderViewHolder
import draleza.PositionedListAdapter

/**
 * RecyclerView adapter for the thread details drawer.
 *
 * View type is determined entirely by the concrete item subtype.
 */
class ThreadItemAdapter(private val delegate: Delegate) :
    PositionedListAdapter<DrawerItem, RecyclerView.ViewHolder>() {

    /**
     * All header subtypes share VIEW_TYPE_HEADER and a single header holder.
     */
    companion object {
        private const val VIEW_TYPE_THREAD = 1
        private const val VIEW_TYPE_ACTION = 2
        private const val VIEW_TYPE_AUDIENCE = 3
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ATTACHMENT = 4
        private const val VIEW_TYPE_ATTACHMENT_SEE_ALL = 5
    }

    // -------------------------------------------------------------------------
    // Delegate
    // -------------------------------------------------------------------------

    interface Delegate
        : AudienceSeeMoreViewHolder.Delegate,
          AttachmentThumbnailViewHolder.Delegate,
          ThreadAttachmentsSeeAllViewHolder.Delegate {
        /**
         * Invoked when a thread action is selected by tapping it
         */
        fun onActionSelected(action: ThreadAction)
    }

    /**
     * Attached only to ThreadActionItem rows, so the cast holds; the clicked view is unused.
     */
    private fun onActionClicked(item: DrawerItem, view: View) {
        // Action item delegate methods
        delegate.onActionSelected((item as DrawerItem.ThreadActionItem).threadAction)
    }

    // -------------------------------------------------------------------------
    // RecyclerView.Adapter
    // -------------------------------------------------------------------------

    /**
     * Returns the view type for a given item based on its concrete type.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is DrawerItem.ThreadItem -> VIEW_TYPE_THREAD
        is DrawerItem.ThreadActionItem -> VIEW_TYPE_ACTION
        is DrawerItem.AudienceItem -> VIEW_TYPE_AUDIENCE
        is DrawerItem.DrawerHeaderItem -> VIEW_TYPE_HEADER
        is DrawerItem.AttachmentItem -> VIEW_TYPE_ATTACHMENT
        is DrawerItem.AttachmentCountItem -> VIEW_TYPE_ATTACHMENT_SEE_ALL
    }


    /**
     * Each branch casts the holder to the type onCreateViewHolder built for that item's view type,
     * so a mismatch fails with a ClassCastException. getItemViewType has no else branch, so a new
     * DrawerItem subtype will not compile until it is mapped there.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item) {
            is DrawerItem.ThreadItem -> (holder as AudienceMemberViewHolder).bind(
                avatarUrl = item.avatarUrl,
                name = item.title,
                seenState = item.seenState,
                willFollowUp = item.isPinned,
            )

            is DrawerItem.DrawerHeaderItem -> {
                holder as DrawerSectionHeaderViewHolder
                holder.bind(item)
            }

            is DrawerItem.ThreadActionItem -> (holder as DrawerActionViewHolder).bindDrawerItem(
                item,
                clickListener = { this.onActionClicked(item, it) })

            is DrawerItem.AudienceItem -> (holder as AudienceSeeMoreViewHolder).bind(
                item.count,
                item.audienceType
            )

            is DrawerItem.AttachmentItem -> (holder as AttachmentThumbnailViewHolder).bind(
                item.attachment.uid,
                item.attachment.file()
            )

            is DrawerItem.AttachmentCountItem -> (holder as ThreadAttachmentsSeeAllViewHolder).bind(
                item.attachmentCount
            )
        }
    }

    /**
     * The else branch is reached only for a view type missing from this list; getItemViewType
     * returns none.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_THREAD -> AudienceMemberViewHolder.Factory.create(inflater, parent)
            VIEW_TYPE_ACTION -> DrawerActionViewHolder.Factory.create(inflater, parent)
            VIEW_TYPE_AUDIENCE -> AudienceSeeMoreViewHolder.Factory.create(
                inflater,
                parent,
                delegate
            )

            VIEW_TYPE_HEADER -> DrawerSectionHeaderViewHolder.create(inflater, parent)
            VIEW_TYPE_ATTACHMENT -> AttachmentThumbnailViewHolder.Factory.create(
                inflater,
                parent,
                delegate
            )

            VIEW_TYPE_ATTACHMENT_SEE_ALL -> ThreadAttachmentsSeeAllViewHolder.Factory.create(
                inflater,
                parent,
                delegate
            )

            else -> error("Unsupported view type")
        }
    }

}
