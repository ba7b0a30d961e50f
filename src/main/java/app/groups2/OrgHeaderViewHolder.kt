/*
 * Binds an org header row: a title and an add button whose click reports the item's org name and
 * id to the listener given at bind time. create inflates the row layout without attaching it to
 * the parent.
 */
package app.groups2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class OrgHeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

  interface ItemActionListener {
    fun onItemAction(orgName: String, orgId: String?)
  }

  private val titleTextView: TextView
  private val addButton: ImageButton

  init {
    titleTextView = view.findViewById<TextView>(app.resources.ResourceIds.title_textView)
    addButton = view.findViewById<ImageButton>(app.resources.ResourceIds.add_button)
  }

  fun bind(item: GroupListItem.OrgItem, delegate: ItemActionListener) {
    // A non-null memberCount is used as a string resource id, and its text replaces the org name.
    titleTextView.text =
      if (item.memberCount != null) view.context.getString(item.memberCount)
      else item.orgName
    // The add button is shown only for items marked archived.
    addButton.visibility = if (item.archived) View.VISIBLE else View.GONE
    // The listener is replaced on every bind, so a recycled holder reports its latest item.
    addButton.setOnClickListener {
      delegate.onItemAction(item.orgName, item.orgId)
    }
  }

  companion object {
    fun create(inflater: LayoutInflater, parent: ViewGroup) : OrgHeaderViewHolder {
      val view = inflater.inflate(R.layout.item_section_org_header_row, parent, false)
      return OrgHeaderViewHolder(view)
    }
  }
}
