/*
 * Binds one group row: the title, an optional description, the member count and the unread thread
 * count, and makes the whole row open the group. The child views are looked up once when the
 * holder is built. bind resets each view's text or visibility so that a reused row shows only the
 * current item.
 */
package app.groups2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import app.resources.ResourceIds
import app.text.spans.SpannableBuilder
import app.viewutil.getForegroundColor

class GroupRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  interface GroupRowListener {
    fun openGroup(groupId: String)
  }

  /**
   * These lookups run once per holder, and the fields are reused on every bind.
   */
  private val titleView = itemView.findViewById<TextView>(ResourceIds.group_title)
  private val descriptionView = itemView.findViewById<TextView>(ResourceIds.group_description)
  private val membersView = itemView.findViewById<TextView>(ResourceIds.group_members)
  private val threadCountView = itemView.findViewById<TextView>(ResourceIds.thread_count)

  fun bind(data: GroupListItem.GroupItem, delegate: GroupRowListener) {
    titleView.setText(data.title)
    if (!TextUtils.isEmpty(data.description)) {
      descriptionView.setText(data.description)
      descriptionView.visibility = View.VISIBLE
    } else {
      descriptionView.visibility = View.GONE
    }
    // The count serves as both the plural quantity and the format argument, so 1 picks the
    // singular form and 5 the plural form, and both show the number.
    if (data.membersCount != null) {
      membersView.text = itemView.context.resources.getQuantityString(
          R.plurals.member_count, data.membersCount, data.membersCount
      )
      membersView.visibility = View.VISIBLE
    } else {
      membersView.visibility = View.GONE
    }
    // Null and zero both hide the line, so only positive counts are shown.
    if (data.unreadCount != null && data.unreadCount > 0) {
      val text = itemView.context.resources.getQuantityString(
          R.plurals.unread_thread_count, data.unreadCount, data.unreadCount
      )
      // For 3 unread threads, the string "3" and the primary color go to SpannableBuilder, and the
      // result is set as spannable text.
      val span = SpannableBuilder(text)
      threadCountView.setText(
          span.build(data.unreadCount.toString(), itemView.context.getForegroundColor(R.color.iris_primary)),
          TextView.BufferType.SPANNABLE
      )
      threadCountView.visibility = View.VISIBLE
    } else {
      threadCountView.visibility = View.GONE
    }
    // The listener is replaced on every bind, so a recycled row opens the group it now shows.
    itemView.setOnClickListener { delegate.openGroup(data.uid) }
  }

  companion object {
    fun create(inflater: LayoutInflater, parent: ViewGroup): GroupRowViewHolder {
      val itemView = inflater.inflate(R.layout.item_group_row, parent, false)
      return GroupRowViewHolder(itemView)
    }
  }
}
