/*
 * Feeds GroupListItem values into a RecyclerView through ListAdapter, which diffs each new list
 * against the previous one with DiffItemCallback. getItemViewType maps each item subclass to an
 * int, and onCreateViewHolder maps that int back to a holder. onBindViewHolder then hands the
 * item, and for group and org rows the shared GroupListContract, to the matching holder.
 */
package app.groups2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback
import app.ui.drawable.GettingStartedViewHolder

class GroupListAdapter(private val delegate: GroupListContract)
  : ListAdapter<GroupListItem, RecyclerView.ViewHolder>(DiffItemCallback()) {

  /**
   * These numbers must match the branches in onCreateViewHolder. The when needs no else branch
   * because GroupListItem is sealed.
   */
  override fun getItemViewType(position: Int): Int {
    return when (getItem(position)) {
      is GroupListItem.GroupItem -> 0
      is GroupListItem.OrgItem -> 1
      is GroupListItem.HeaderItem -> 2
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when(val item = getItem(position)) {
      is GroupListItem.GroupItem -> {
        // A holder of the wrong type is skipped silently, which leaves the row unbound rather than
        // throwing.
        if (holder is GroupRowViewHolder) {
          holder.bind(item, delegate)
        }
      }
      is GroupListItem.OrgItem -> {
        if (holder is OrgHeaderViewHolder) {
          holder.bind(item, delegate)
        }
      }
      is GroupListItem.HeaderItem -> {
        if (holder is GettingStartedViewHolder) {
          holder.bind(item.titleRes, item.iconRes, item.actionRes, item.badgeCount)
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when(viewType) {
      0 -> GroupRowViewHolder.create(inflater, parent)
      1 -> OrgHeaderViewHolder.create(inflater, parent)
      // Header holders receive the delegate when they are created, while group and org rows
      // receive it on each bind.
      2 -> GettingStartedViewHolder.create(inflater, parent, delegate)
      else -> throw IllegalStateException("Unsupported view type")
    }
  }

  companion object {}
}
