/*
 * Feeds a RecyclerView with a flat list that mixes section headers and user rows. ListAdapter
 * diffs each submitted list through DiffItemCallback. getItemViewType maps each item's subtype to
 * a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder casts it back
 * to fill it. The two constants are the only link between these three methods, so a new item
 * subtype needs a constant and a branch in each.
 */
package app.ui.audience

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.drawer.AudienceMemberViewHolder
import draleza.DiffItemCallback
import draleza.DrawerSectionHeaderViewHolder

class AudienceAdapter :
    ListAdapter<AudienceListItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed class, so the compiler forces every new subtype
        // to be handled here.
        return when (getItem(position)) {
            is AudienceListItem.SectionItem -> TYPE_SECTION
            is AudienceListItem.UserItem -> TYPE_USER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // The casts rely on onCreateViewHolder having built the holder for this item's view type;
        // any mismatch throws ClassCastException.
        when (item) {
            is AudienceListItem.SectionItem -> {
                // The header title comes from the section type and its count, for example a title
                // built for a count of 3, using the item view's context for resources.
                val context = holder.itemView.context

                (holder as DrawerSectionHeaderViewHolder).setText(
                    item.sectionType.getTitle(
                        context = context,
                        count = item.count
                    )
                )
            }

            is AudienceListItem.UserItem -> {
                (holder as AudienceMemberViewHolder).bind(
                    avatarUrl = item.avatarUrl,
                    name = item.name,
                    seenState = item.seenState,
                    willFollowUp = item.isPinned
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than the two constants throws, which only happens if getItemViewType
        // and this method disagree.
        return when (viewType) {
            TYPE_USER -> {
                AudienceMemberViewHolder.create(
                    inflater = inflater,
                    parent = parent
                )
            }

            TYPE_SECTION -> {
                DrawerSectionHeaderViewHolder.create(
                    inflater = inflater,
                    parent = parent
                )
            }

            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    companion object {

        private const val TYPE_SECTION = 0

        private const val TYPE_USER = 1
    }
}
