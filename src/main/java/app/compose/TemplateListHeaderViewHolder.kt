/*
 * Holds a header row for a template list. The title view is looked up once at creation, and each
 * bind sets its text from a string resource; the companion inflates the row layout without
 * attaching it, so the RecyclerView attaches it.
 */
package app.compose

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R

class TemplateListHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {

    private val titleView: TextView = itemView.findViewById(ResourceIds.title_textView)

    fun bindTitle(titleRes: Int) {
        titleView.text = itemView.context.getString(titleRes)
    }

    companion object TemplateListHeaderFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): TemplateListHeaderViewHolder {
            return TemplateListHeaderViewHolder(inflater.inflate(R.layout.item_template_list_header_row, parent, false))
        }
    }

}
