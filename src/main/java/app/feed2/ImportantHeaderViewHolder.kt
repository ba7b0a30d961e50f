/*
 * Shows a header row with a count, a title and an optional action button, and forwards button taps
 * to the Listener supplied at creation. create inflates the row layout and wraps it in a holder.
 * bind then fills the views from a FeedItem.ActionItem each time the holder is used or reused.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class ImportantHeaderViewHolder(
    view: View,
    private val delegate: Listener
) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up once at construction, so bind does not search the view tree on every reuse.
     */
    private val countView = view.findViewById<TextView>(ResourceIds.importantHeaderCount)

    private val titleView = view.findViewById<TextView>(ResourceIds.importantHeaderTitle)
    private val actionButton = view.findViewById<Button>(ResourceIds.importantHeaderAction)

    interface Listener {
        fun onHeaderAction(actionType: FeedItem.ActionItem.ActionType)
    }

    fun bind(item: FeedItem.ActionItem) {
        countView.text = item.count.toString()
        actionButton.apply {
            // A count of zero or below hides the button. For example, count 3 with SEE_ALL shows
            // the see-all label, and a tap reports SEE_ALL. Both branches set visibility, so a
            // recycled row that was hidden earlier becomes visible again.
            if(item.count > 0) {
                text = context.getString(
                    when(item.action) {
                        FeedItem.ActionItem.ActionType.SEE_ALL -> R.string.see_all
                        FeedItem.ActionItem.ActionType.DISMISS -> R.string.dismiss_all
                    }
                )
                setOnClickListener {
                    delegate.onHeaderAction(item.action)
                }
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        titleView.apply {
            text = context.getString(item.titleRes)
        }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Listener): ImportantHeaderViewHolder {
            val view = inflater.inflate(R.layout.item_important_header_row, parent, false)
            return ImportantHeaderViewHolder(view, delegate)
        }
    }
}
