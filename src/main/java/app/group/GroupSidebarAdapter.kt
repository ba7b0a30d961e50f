/*
 * Renders the group sidebar as a RecyclerView of mixed GroupListItem rows. getItemViewType maps
 * each item subtype to a number, onCreateViewHolder turns that number into a holder, and
 * onBindViewHolder casts the holder back by the item's subtype, so the three mappings must stay in
 * step. Clicks flow out through the single SidebarActionListener given to the constructor.
 * Pinned-thread and template holders receive it when created, the member-count row receives it at
 * bind time, and drawer actions reach it through a bind-time lambda.
 */
package app.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.drawer.DrawerActionViewHolder
import app.group.GroupListItem.ContextHeaderItem
import app.group.GroupListItem.DrawerActionItem
import app.group.GroupListItem.MemberCountItem
import app.group.GroupListItem.GroupMemberSectionItem
import app.group.GroupListItem.PinnedThreadItem
import app.group.GroupListItem.TemplateItem
import draleza.DrawerSectionHeaderViewHolder
import draleza.PositionedListAdapter

class GroupSidebarAdapter(
    private val delegate: SidebarActionListener
) : PositionedListAdapter<GroupListItem, RecyclerView.ViewHolder>() {

    /**
     * Gathers the click callbacks of every row type into one interface, so a single object
     * (GroupSidebarController) handles clicks from all rows.
     */
    interface SidebarActionListener :
        PinnedThreadRowHolder.PinnedThreadClickListener,
        MemberViewHolder.MemberClickListener,
        TemplateRowHolder.TemplateClickListener {
        fun onActionSelected(action: GroupAction)

    }

    /**
     * Numbers 0 to 5 are the view types that onCreateViewHolder switches on. An item of any other
     * subtype throws here instead of being bound.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is ContextHeaderItem -> 0
            is PinnedThreadItem -> 1
            is DrawerActionItem -> 2
            is GroupMemberSectionItem -> 3
            is MemberCountItem -> 4
            is TemplateItem -> 5
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> DrawerSectionHeaderViewHolder.create(inflater, parent)
            // Member rows and the member-count row share one holder class and layout; bindMember
            // or bindMore then decides which widgets show.
            3, 4 -> MemberViewHolder.create(inflater, parent)
            1 -> PinnedThreadRowHolder.create(inflater, parent, delegate)
            2 -> DrawerActionViewHolder.create(inflater, parent)
            5 -> TemplateRowHolder.create(inflater, parent, delegate)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on getItemViewType having chosen the matching holder for the same
        // position; a mismatch throws ClassCastException.
        when (val item = getItem(position)) {
            is ContextHeaderItem -> {
                (holder as DrawerSectionHeaderViewHolder).bind(item)
            }

            is PinnedThreadItem -> {
                (holder as PinnedThreadRowHolder).bind(item)
            }

            is DrawerActionItem -> {
                (holder as DrawerActionViewHolder).apply {
                    // The click lambda receives the clicked view and routes it through
                    // onItemClicked, which forwards only the row's groupAction to the delegate.
                    bindConversationItem(item) {
                        onItemClicked(item, it)
                    }
                }
            }

            is GroupMemberSectionItem -> {
                (holder as MemberViewHolder).bindMember(item)
            }

            is MemberCountItem -> {
                (holder as MemberViewHolder).bindMore(item, delegate)
            }

            is TemplateItem -> {
                (holder as TemplateRowHolder).bind(item)
            }
        }
    }

    private fun onItemClicked(item: DrawerActionItem, view: View) {
        delegate.onActionSelected(item.groupAction)
    }
}
